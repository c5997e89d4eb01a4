/*
 * Receives the add-student upload reply and closes the add-student screen when it succeeds. The
 * given dialog is hidden first on every path. An error is logged and toasted and returns early,
 * while success logs the data and finishes with RESULT_OK.
 */
package academy.ui.handlers

import android.app.Activity
import android.app.Dialog
import app.common.AppUtils
import com.norvirex.academy.activity.AddStudentActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

/**
 * Handles the add-student reply. Success finishes with RESULT_OK, while on error the screen stays
 * open with the message shown.
 */
class StudentMediaUploadCallback(private val activity: AddStudentActivityKt, private val dialog: Dialog) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
        AppUtils.dismissDialog(dialog)
        if (error != null) {
            Logger.d("err $error")
            AppUtils.showToast(activity, error.message, 1, false)
            return
        }

        // A null response, or data that is not a JsonObject, makes this cast throw.
        val data = response?.data as JsonObject
        Logger.d("JSON $data")
        // The data is only logged, and the result carries no payload back to the caller.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
