/*
 * Handles the reply to removing an academy. On error it shows a toast with the message and closes
 * the progress dialog. On success it logs the data, closes the dialog and reports a true result
 * through setAcademyResult.
 */
package academy.ui.handlers

import com.norvirex.academy.activity.AddAcademyActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import app.common.AppUtils
import com.orhanobut.logger.Logger

class RemoveAcademyCallback(private val activity: AddAcademyActivityKt) : CallbackAdapter() {

    override fun onApiResponse(error: ErrorResponse?, apiResponse: BaseResponse?) {

        if (error != null) {
            Logger.d("err $error")
            AppUtils.showToast(activity, error.message, 1, false)
            AppUtils.dismissDialog(activity.progressDialog)
            // The early return keeps setAcademyResult off the error path.
            return
        }

        Logger.d("removeAcademy " + apiResponse!!.data.toString())

        AppUtils.dismissDialog(activity.progressDialog)

        activity.setAcademyResult(true)
    }
}
