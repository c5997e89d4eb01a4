/*
 * Applies a batch-removal reply to the batches list. On success, it drops the entry at position
 * from the adapter data and notifies the adapter. It then reloads the batches when the list is
 * empty and shows the server message in a bottom banner. On error it shows a toast, and both paths
 * close activity.progressDialog last.
 */
package academy.ui.handlers

import com.norvirex.academy.activity.BatchesActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import app.common.AppUtils
import com.andrognito.flashbar.Flashbar
import com.orhanobut.logger.Logger

class BatchListRemoveCallback(
    private val activity: BatchesActivityKt, private val position: Int
) : CallbackAdapter() {

    /**
     * The batch is removed from the list only after the server reply succeeds.
     */
    override fun onApiResponse(error: ErrorResponse?, apiResponse: BaseResponse?) {
        if (error != null) {
            Logger.d("err $error")
            AppUtils.showToast(activity, error.message, 1, false)
            AppUtils.dismissDialog(activity.progressDialog)
            return
        }

        // A success reply without a response throws at !! and leaves the dialog open.
        Logger.d("removeBatch " + apiResponse!!.data.toString())

        // position must still be the index of the deleted batch when the reply arrives.
        activity.adapter!!.data.removeAt(position)

        // With three rows, removing position 1 leaves two and animates that row out. Removing the
        // only row leaves zero, so the list is refreshed and loadBatches runs.
        if (activity.adapter!!.data.size > 0) {
            // notifyItemRemoved animates the single row. An emptied list gets a full refresh
            // instead.
            activity.adapter!!.notifyItemRemoved(position)
        } else {
            activity.adapter!!.notifyDataSetChanged()
        }


        if (activity.adapter!!.data.size == 0) {
            // An emptied list triggers a fresh load of the batches.
            activity.loadBatches()
        }

        // The message is read with optString, so an absent key gives a default rather than
        // throwing.
        var jsonObject = apiResponse.jsonObject

        AppUtils.showBanner(
            activity, Flashbar.Gravity.BOTTOM, 3000, jsonObject.optString("message"), "", 2, true, "", null, "", null
        )
        // The dialog is dismissed on both the error and the success path.
        AppUtils.dismissDialog(activity.progressDialog)
    }
}
