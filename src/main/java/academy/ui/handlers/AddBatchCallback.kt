/*
 * Receives the result of the add-batch API call. The progress dialog is dismissed first on both
 * paths. An error is logged and shown as a toast, and the activity stays open so the user can try
 * again. On success the response is logged and the activity closes through
 * finishWithResult(false).
 */
package academy.ui.handlers

import android.app.Dialog
import app.common.AppUtils
import com.norvirex.academy.activity.AddBatchActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.orhanobut.logger.Logger

class AddBatchCallback(val addBatchActivity: AddBatchActivityKt, val dialog: Dialog) : CallbackAdapter() {

    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        AppUtils.dismissDialog(dialog)
        if (errorResponse != null) {
            Logger.d("addBatchData err " + errorResponse.message)
            AppUtils.showToast(addBatchActivity, errorResponse.message, 1, false)
            return
        }

        // The !! relies on a response being present whenever errorResponse is null.
        Logger.d("addBatchData Response " + baseResponse!!.jsonObject)
        addBatchActivity.finishWithResult(false)
    }
}
