/*
 * Shows the outcome of an attendance request. The progress dialog closes first; an error then
 * produces a toast, and a success produces a bottom banner with the server's `message`.
 */
package app.academy.students

import android.app.Dialog
import app.common.AppUtils
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.orhanobut.logger.Logger
import com.andrognito.flashbar.Flashbar

class StudentAttendanceCallback(private var fragment: StudentListFragment, private var progressDialog: Dialog) : CallbackAdapter() {
    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        // Dismissing before the branch closes the dialog on both the error path and the success
        // path.
        AppUtils.dismissDialog(progressDialog)
        errorResponse?.let {
            Logger.d("studentAttendance err ${it.message}")
            AppUtils.showToast(fragment.activity, it.message, 1, false)
            return
        }

        // The `!!` assumes `baseResponse` is present whenever `errorResponse` is null.
        val jsonObject = baseResponse!!.jsonObject
        Logger.d("studentAttendance Response $jsonObject")
        AppUtils.showBanner(
            fragment.activity,
            Flashbar.Gravity.BOTTOM,
            3000,
            "",
            jsonObject.optString("message"),
            2,
            true,
            "",
            null,
            "",
            null
        )
    }
}
