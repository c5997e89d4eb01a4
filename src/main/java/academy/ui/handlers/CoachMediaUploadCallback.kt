/*
 * Ends the add-coach flow once the coach's media upload replies. It first closes the progress
 * dialog passed in. It then toasts an error, or logs the returned object and finishes with
 * RESULT_OK.
 */
package academy.ui.handlers

import android.app.Activity
import android.app.Dialog
import com.norvirex.academy.activity.AddCoachActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import app.common.AppUtils
import com.orhanobut.logger.Logger
import com.google.gson.JsonObject

class CoachMediaUploadCallback(
    private val activity: AddCoachActivityKt,
    private val progressDialog: Dialog
) : CallbackAdapter() {

    /**
     * Any non-error reply closes the screen with RESULT_OK. An error keeps it open and shows the
     * message.
     */
    override fun onApiResponse(error: ErrorResponse?, apiResponse: BaseResponse?) {
        AppUtils.dismissDialog(progressDialog)
        if (error != null) {
            Logger.d("err $error")
            AppUtils.showToast(activity, error.message, 1, false)
            return
        }

        // data must be a JsonObject. A null or any other type throws on this cast.
        val jsonResponse = apiResponse?.data as JsonObject
        // The cast result is only logged; nothing in it affects the outcome.
        Logger.d("JSON $jsonResponse")
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
