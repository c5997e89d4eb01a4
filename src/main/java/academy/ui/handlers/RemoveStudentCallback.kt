/*
 * Handles the server reply to removing a student from the student-profile screen. Success hands
 * RESULT_OK back to the screen's opener and closes the screen.
 */
package academy.ui.handlers

import app.common.AppUtils
import com.norvirex.academy.activity.StudentProfileActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.orhanobut.logger.Logger
import android.app.Activity

class RemoveStudentCallback(
        val activity: StudentProfileActivityKt
) : CallbackAdapter() {

    /**
     * An error keeps the profile open and shows a toast; success closes the screen. Both paths
     * dismiss the progress dialog.
     */
    override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
        if (error != null) {
            Logger.d("err " + error.message)
            AppUtils.showToast(activity, error.message, 1, false)
            AppUtils.dismissDialog(activity.progressDialog)
        } else {
            // A null baseResponse with no error throws at the !!.
            Logger.d("removeAcademy " + baseResponse!!.data.toString())
            // The result is set before finish, so the opener receives RESULT_OK rather than the
            // default canceled result.
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
            AppUtils.dismissDialog(activity.progressDialog)
        }
    }
}
