/*
 * Shows an AutoCompleteTextView's drop-down when it gains focus and closes it when focus leaves;
 * the cast throws for any other view.
 */
package academy.ui.handlers

import android.view.View
import android.widget.AutoCompleteTextView

class DropDownFocusListener : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            (v as AutoCompleteTextView).showDropDown()
        } else {
            (v as AutoCompleteTextView).dismissDropDown()
        }
    }
}
