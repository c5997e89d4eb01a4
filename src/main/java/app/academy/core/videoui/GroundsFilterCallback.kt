package app.academy.core.videoui

import android.app.Dialog
import app.common.AppUtils
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.FilterModel
import com.norvirex.academy.videoanalysis.SelectPlayersActivity
import org.json.JSONException
import com.orhanobut.logger.Logger

/**
 * Fills the activity's batch, fee and coach filter lists from the response, then rebinds the
 * filters. The progress dialog is dismissed first for both errors and successes.
 */
class GroundsFilterCallback(private val activity: SelectPlayersActivity, private val dialog: Dialog?) : CallbackAdapter() {
    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        //hide progress bar
        AppUtils.dismissDialog(dialog)

        // On error the server message is shown as a toast. The filter lists keep their previous
        // contents.
        if (errorResponse != null) {
            Logger.d("err $errorResponse")
            AppUtils.showToast(activity, errorResponse.message, 1, false)
            return
        }
        try {
            val jsonArray = baseResponse?.jsonObject
            Logger.d("getGroundsByCity: $jsonArray")

            // The lists are cleared before refilling so repeated responses do not duplicate
            // entries. A missing array key leaves that list empty.
            activity.batches.clear()
            activity.feesFilters.clear()
            activity.coaches.clear()

            val batches = jsonArray?.optJSONArray("batches")
            val fees = jsonArray?.optJSONArray("fees_filter")

            val coaches = jsonArray?.optJSONArray("coaches")

            if (batches != null) {
                for (i in 0 until batches.length()) {
                    // Each entry becomes an unselected FilterModel of id and display name.
                    // optString does not throw on a missing field.
                    val batch_id: String = batches.optJSONObject(i).optString("batch_id")
                    val fileName: String = batches.optJSONObject(i).optString("name")
                    activity.batches.add(FilterModel(batch_id, fileName, false))
                }
            }

            if (fees != null) {
                for (i in 0 until fees.length()) {
                    // Fee filters use the "id" and "text" keys instead of "batch_id" and "name".
                    val batch_id: String = fees.optJSONObject(i).optString("id")
                    val fileName: String = fees.optJSONObject(i).optString("text")
                    activity.feesFilters.add(FilterModel(batch_id, fileName, false))
                }
            }
            if (coaches != null) {
                for (i in 0 until coaches.length()) {
                    // Coaches are keyed by "coach_id".
                    val batch_id: String = coaches.optJSONObject(i).optString("coach_id")
                    val fileName: String = coaches.optJSONObject(i).optString("name")
                    activity.coaches.add(FilterModel(batch_id, fileName, false))
                }
            }


            // Runs only after all three lists have been refilled.
            activity.bindFilters()

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
