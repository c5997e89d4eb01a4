/*
 * Opens an AutoCompleteTextView's suggestion dropdown on focus and closes it on blur; the
 * unchecked cast means it must be attached only to that type.
 */
package academy.ui.handlers

import android.view.View
import android.widget.AutoCompleteTextView

class AutoCompleteFocusListener : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            (v as AutoCompleteTextView).showDropDown()
        } else {
            (v as AutoCompleteTextView).dismissDropDown()
        }
    }
}
