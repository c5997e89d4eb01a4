/*
 * When the phone-number field loses focus while it holds text, passes that text to
 * fetchStudentDetails on AddStudentActivityKt. Gaining focus, or losing it while the field is
 * empty, does nothing.
 */
package academy.ui.handlers

import android.view.View
import app.common.AppUtils
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddStudentActivityKt
import com.norvirex.android.view.EditText

class PhoneNumberFocusListener(val activity: AddStudentActivityKt) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            if (AppUtils.hasText(activity.findViewById<EditText>(R.id.edtPhoneNumber))) {
                val phoneNo = activity.findViewById<EditText>(R.id.edtPhoneNumber)
                activity.fetchStudentDetails(phoneNo.text.toString())
            }
        }
    }
}
