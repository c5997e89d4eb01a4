/*
 * Reopens the suggestion drop-down of the chipsInput field after every change to the watched text,
 * so suggestions follow typing; the other two callbacks do nothing.
 */
package academy.ui.handlers

import android.text.Editable
import android.text.TextWatcher
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddBatchActivityKt
import com.norvirex.android.chips.ChipsView

class AddBatchTextWatcher(val addBatchActivity: AddBatchActivityKt) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        // The chip view is looked up again on every change rather than held.
        val dropdownText = addBatchActivity.findViewById<ChipsView>(R.id.chipsInput).editText
        dropdownText.showDropDown()
    }
}
