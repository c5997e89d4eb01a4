/*
 * Watches edits to the phone-number field of AddStudentActivityKt. Before each change, it copies
 * the field's current text into the activity's defaultCountryCode, so that property always holds
 * the text as it was just before the latest edit.
 */
package academy.ui.handlers

import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddStudentActivityKt
import com.norvirex.android.view.EditText

class PhoneNumberTextWatcher(val activity: AddStudentActivityKt) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        val phoneNumber: EditText = activity.findViewById(R.id.edtPhoneNumber)
        if (s.equals(phoneNumber.text.toString())) {
            Toast.makeText(activity, "text change", Toast.LENGTH_LONG).show()
        }

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        activity.defaultCountryCode = activity.findViewById<EditText>(R.id.edtPhoneNumber).text.toString()

    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
    }
}
