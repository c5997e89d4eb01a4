/*
 * Chooses what ending a student's term does, based on the activity's dueAmount. Unless dueAmount
 * is exactly 0, and a null value counts as owing, a bottom banner shows the previous-due message.
 * Its OK action opens StudentProfileActivityKt for the same academy and student and closes this
 * screen. With no dues, a yes/no dialog asks before ending the current term.
 */
package academy.ui.handlers

import android.content.Intent
import android.view.View
import app.common.AppUtils
import com.andrognito.flashbar.Flashbar
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddStudentActivityKt
import com.norvirex.academy.activity.StudentProfileActivityKt

class StudentTermClickListener(val activity: AddStudentActivityKt) : View.OnClickListener {

    override fun onClick(view: View?) {
        // For example, a dueAmount of 150 or null shows the banner, and only 0 reaches the
        // confirmation dialog.
        if (activity.dueAmount == null || activity.dueAmount != 0) {
            AppUtils.showBanner(activity, Flashbar.Gravity.BOTTOM, 0, activity.getString(R.string.previous_due_msg), "", 1, false, "OK",
                    object : Flashbar.OnActionTapListener {
                        override fun onActionTapped(bar: Flashbar) {
                            // dismiss the banner before opening the student's profile
                            bar.dismiss()
                            val intent = Intent(activity, StudentProfileActivityKt::class.java)
                            intent.putExtra("extraAcademyDetails", activity.academy)
                            intent.putExtra("extraStudentDetails", activity.student)
                            activity.startActivity(intent)
                            AppUtils.setActivityTransition(activity, true)
                            // Finishing here removes the add-student screen from the back stack,
                            // so going back from the profile does not return to it.
                            activity.finish()
                        }
                    }, "", null)
        } else {
            // With no dues, ending the term still needs a yes/no confirmation, handled by
            // EndTermDialogListener.
            AppUtils.showAlertDialog(activity, activity.getString(R.string.end_current_term), activity.getString(R.string.end_current_term_msg),
                    activity.getString(R.string.btn_yes), activity.getString(R.string.no), EndTermDialogListener(activity), true)
        }
    }
}
