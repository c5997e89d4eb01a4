/*
 * Ties an AutoCompleteTextView's suggestion list to its focus. If this listener is attached to any
 * other view type, the cast throws ClassCastException.
 */
package academy.ui.handlers

import android.view.View
import android.widget.AutoCompleteTextView

class AddBatchDropDownFocusListener : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // The suggestion list is shown exactly while the field has focus.
        if (hasFocus) {
            (view as AutoCompleteTextView).showDropDown()
        } else {
            (view as AutoCompleteTextView).dismissDropDown()
        }
    }
}
