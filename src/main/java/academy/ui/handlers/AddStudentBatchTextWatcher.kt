/*
 * Reopens the batch suggestion drop-down of the chipsBatches field after every change to the
 * watched text in the add-student screen; the other two callbacks do nothing.
 */
package academy.ui.handlers

import android.text.Editable
import android.text.TextWatcher
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddStudentActivityKt
import com.norvirex.android.chips.ChipsView

class AddStudentBatchTextWatcher(val addStudentActivity: AddStudentActivityKt) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        // The chip view is looked up again on every change rather than held.
        val dropdownText = addStudentActivity.findViewById<ChipsView>(R.id.chipsBatches).editText
        dropdownText.showDropDown()
    }
}
