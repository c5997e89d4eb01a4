/*
 * Confirms a student deletion: negative closes the dialog, while positive closes it, shows a
 * loading dialog and queues a remove-student call whose result goes to RemoveStudentCallback with
 * the row position.
 */
package app.academy.students

import android.content.DialogInterface
import com.norvirex.academy.NorviRex
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.model.Student
import app.common.AppUtils

class DeleteStudentListener(private val fragment: FeesListFragment, private val student: Student, private val position: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Any other button value, such as neutral, matches neither branch and leaves the dialog
        // open.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss()
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss()
            // Inside run, activity, academy and dialog refer to the fragment's members.
            fragment.run {
                if (student != null) {
                    // -1 is sent when no academy is selected
                    val call = NorviRex.apiClient.removeStudent(AppUtils.getAndroidId(activity), NorviRex.getApp().accessToken2, student.studentId!!, academy?.academyId
                            ?: -1)
                    this.dialog = AppUtils.showLoadingDialog(activity, true)
                    ApiCallManager.enqueue("removeAcademy", call, RemoveStudentCallback(this, position))
                }
            }
        }
    }
}
