/*
 * Handles the server reply to a batch-delete request. On error it logs, shows the error message as
 * a long toast and closes the dialog. On success it logs the returned data, closes the dialog and
 * finishes AddBatchActivityKt with a true result.
 */
package academy.ui.handlers

import android.app.Dialog
import android.widget.Toast
import app.common.AppUtils
import com.norvirex.academy.activity.AddBatchActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.orhanobut.logger.Logger

class BatchDeleteCallback(val activity: AddBatchActivityKt, val dialog: Dialog) : CallbackAdapter() {

    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        if (errorResponse != null) {
            Logger.d("err $errorResponse")
            AppUtils.showToast(activity, errorResponse.message, Toast.LENGTH_LONG, false)
            AppUtils.dismissDialog(dialog)
            return
        }
        // baseResponse is taken as non-null whenever errorResponse is null, so a reply with
        // neither one throws here.
        Logger.d("removeBatch " + baseResponse!!.data.toString())
        AppUtils.dismissDialog(dialog)
        activity.finishWithResult(true)
    }
}
