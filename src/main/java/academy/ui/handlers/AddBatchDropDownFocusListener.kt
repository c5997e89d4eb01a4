package academy.ui.handlers

import android.view.View
import android.widget.AutoCompleteTextView

class AddBatchDropDownFocusListener : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // The suggestion list is shown exactly while the field has focus.
        if (hasFocus) {
            val dropDown = view as AutoCompleteTextView
            dropDown.showDropDown()
        } else {
            val dropDown = view as AutoCompleteTextView
            dropDown.dismissDropDown()
        }
    }
}
