/*
 * On the dialog's positive button, sends a remove-student request built from the device id, the
 * access token, the student id and the academy id (-1 when absent). It stores a loading dialog on
 * the activity and enqueues the call with RemoveStudentCallback. With no student loaded, nothing
 * happens.
 */
package academy.ui.handlers

import android.view.View
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.activity.StudentProfileActivityKt
import com.norvirex.academy.api.ApiCallManager
import app.common.AppUtils

class RemoveStudentClickListener : View.OnClickListener {
    private var activity: StudentProfileActivityKt? = null
    constructor(activity: StudentProfileActivityKt){
        this.activity = activity
    }

    override fun onClick(v: View) {
        // positive button click
        if (v.id == R.id.btnPositive) {
            activity?.student?.let {
                val call = NorviRex.apiClient.removeStudent(
                    AppUtils.getAndroidId(activity),
                    NorviRex.getApp().accessToken2,
                    it.studentId!!,
                    activity?.academy?.academyId?:-1
                )
                // The loading dialog is shown after the call is built and before it is enqueued.
                activity?.progressDialog = AppUtils.showLoadingDialog(activity, true)
                ApiCallManager.enqueue("removeAcademy", call, RemoveStudentCallback(activity!!))
            }
        }
    }
}
