/*
 * Handles the remove-student confirmation dialog. The positive button, when a student is set,
 * enqueues removeStudent for the fragment's academy (or -1), stores a loading dialog on
 * fragment.progressDialog and hands position to ContactStudentRemoveCallback. The negative button
 * only dismisses the dialog.
 */
package app.academy.students

import android.content.DialogInterface
import app.common.AppUtils
import com.norvirex.academy.NorviRex
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.model.Student

class StudentRemoveListener(val fragment: ContactFragment, val student: Student?, val position: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog.dismiss()
                // With a null student, the positive button just closes the dialog.
                if (student != null) {
                    var call = NorviRex.apiClient.removeStudent(AppUtils.getAndroidId(fragment.activity),
                        NorviRex.getApp().accessToken2,  student.studentId!!, fragment.academy?.academyId
                            ?: -1)

                    fragment.progressDialog = AppUtils.showLoadingDialog(fragment.activity, true)
                    ApiCallManager.enqueue("removeAcademy", call, ContactStudentRemoveCallback(fragment, position))
                }
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                dialog.dismiss()
            }
        }
    }
}
