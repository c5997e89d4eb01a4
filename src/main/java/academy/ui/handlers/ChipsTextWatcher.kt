/*
 * Opens the suggestion dropdown of the activity's chipsInput field after every text edit, so
 * suggestions appear while the user types; the before-change and on-change callbacks do nothing.
 */
package academy.ui.handlers

import android.text.Editable
import android.text.TextWatcher
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddGroupActivityKt
import com.norvirex.android.chips.ChipsView

class ChipsTextWatcher(private val activity: AddGroupActivityKt) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        val chipsView = activity.findViewById<ChipsView>(R.id.chipsInput)
        chipsView.editText.showDropDown()
    }
}
