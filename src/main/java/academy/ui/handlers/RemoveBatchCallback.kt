/*
 * Handles the reply to removing a batch. On error it shows a toast and closes the progress dialog.
 * On success it drops the row at the stored position, updates the list and shows the server
 * message in a banner.
 */
package academy.ui.handlers

import app.common.AppUtils
import com.andrognito.flashbar.Flashbar
import com.norvirex.academy.activity.AttendanceActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.orhanobut.logger.Logger

class RemoveBatchCallback(
        val activity: AttendanceActivityKt,
        val position: Int
) : CallbackAdapter() {

    override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
        if (error != null) {
            Logger.d("err " + error.message)
            AppUtils.showToast(activity, error.message, 1, false)
            AppUtils.dismissDialog(activity.progressDialog)
        } else {
            Logger.d("removeBatch " + baseResponse!!.data.toString())
            activity.batchAdapter!!.data.removeAt(position)
            // With 3 batches, removing position 1 leaves 2, so only that row is animated out.
            // Removing the last one empties the list, which gets a full refresh.
            if (activity.batchAdapter!!.data.size > 0) {
                activity.batchAdapter!!.notifyItemRemoved(position)
            } else {
                activity.batchAdapter!!.notifyDataSetChanged()
            }
            // An empty list triggers fetchBatches to load the batches again.
            if (activity.batchAdapter!!.data.size == 0) {
                activity.fetchBatches()
            }
            val jsonObject = baseResponse.jsonObject
            AppUtils.showBanner(activity, Flashbar.Gravity.BOTTOM, 3000L, jsonObject.optString("message"),
                    "", 2, true, "", null, "", null)

            AppUtils.dismissDialog(activity.progressDialog)
        }
    }
}
