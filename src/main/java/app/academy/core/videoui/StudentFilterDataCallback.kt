/*
 * Turns the filter-options response for SelectPlayersActivity into three FilterModel lists that
 * the activity owns: batches, fee filters and coaches. Each list is read from its own JSON array
 * with its own id and name keys, and every entry starts unselected. The callback writes the
 * activity's lists directly and then calls bindFilters, so the activity must already have those
 * lists created.
 */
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
class StudentFilterDataCallback(private val activity: SelectPlayersActivity, private val dialog: Dialog?) : CallbackAdapter() {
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
            // A null baseResponse makes json null, so all three arrays are null; the lists end up
            // empty and bindFilters still runs.
            val json = baseResponse?.jsonObject
            Logger.d("getGroundsByCity: $json")

            // The lists are cleared before refilling so repeated responses do not duplicate
            // entries. A missing array key leaves that list empty.
            activity.batches.clear()
            activity.feesFilters.clear()
            activity.coaches.clear()

            // optJSONArray also gives null when the key holds something other than an array, which
            // the null checks below skip.
            val batches = json?.optJSONArray("batches")
            val fees = json?.optJSONArray("fees_filter")

            val coaches = json?.optJSONArray("coaches")

            if (batches != null) {
                // For example, [{"batch_id":"7","name":"U12"}] adds FilterModel("7", "U12",
                // false).
                for (i in 0 until batches.length()) {
                    // Each entry becomes an unselected FilterModel of id and display name.
                    // optString does not throw on a missing field.
                    val id: String = batches.optJSONObject(i).optString("batch_id")
                    val name: String = batches.optJSONObject(i).optString("name")
                    activity.batches.add(FilterModel(id, name, false))
                }
            }

            if (fees != null) {
                for (i in 0 until fees.length()) {
                    // Fee filters use the "id" and "text" keys instead of "batch_id" and "name".
                    val id: String = fees.optJSONObject(i).optString("id")
                    val name: String = fees.optJSONObject(i).optString("text")
                    activity.feesFilters.add(FilterModel(id, name, false))
                }
            }
            if (coaches != null) {
                for (i in 0 until coaches.length()) {
                    // Coaches are keyed by "coach_id".
                    val id: String = coaches.optJSONObject(i).optString("coach_id")
                    val name: String = coaches.optJSONObject(i).optString("name")
                    activity.coaches.add(FilterModel(id, name, false))
                }
            }


            // Runs only after all three lists have been refilled.
            activity.bindFilters()

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
