/*
 * On the dialog's positive button, asks the activity to toggle the active state of its current
 * student, which may be null; other buttons do nothing and a null view throws.
 */
package academy.ui.handlers

import android.view.View
import com.norvirex.academy.R
import com.norvirex.academy.activity.StudentProfileActivityKt

class StudentProfileDialogClickListener : View.OnClickListener {

    private var activity: StudentProfileActivityKt? = null

    constructor(activity: StudentProfileActivityKt){
        this.activity = activity
    }
    override fun onClick(v: View?) {
        if (v!!.id == R.id.btnPositive) {
            activity?.toggleStudentActive(activity?.student)

        }
    }

}
