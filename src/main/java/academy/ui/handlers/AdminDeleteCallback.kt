/*
 * Receives the reply to removing an admin from the add-coach screen. It closes the activity's own
 * progressDialog rather than a dialog passed in. On error, it shows the server message as a toast.
 */
package academy.ui.handlers

import android.app.Activity
import app.common.AppUtils
import com.norvirex.academy.activity.AddCoachActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.orhanobut.logger.Logger

/**
 * Handles the removal reply. The dialog closes on both paths, and only success returns RESULT_OK
 * and finishes.
 */
class AdminDeleteCallback(private val activity: AddCoachActivityKt) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
        if (error != null) {
            Logger.d("err $error")
            AppUtils.showToast(activity, error.message, 1, false)
            // On error the screen stays open after the toast.
            AppUtils.dismissDialog(activity.progressDialog)
            return
        }
        // A success reply without a response throws at this !! before the dialog is closed.
        Logger.d("removeAcademy ${response!!.data.toString()}")
        AppUtils.dismissDialog(activity.progressDialog)
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
