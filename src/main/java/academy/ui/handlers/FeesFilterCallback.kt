/*
 * Rebuilds the fees screen's filter lists from an API response. The dialog is dismissed first on
 * every response. On error, the server message is shown. On success, the batch, coach and fee
 * lists are cleared, refilled from their JSON arrays as unselected FilterModel entries and redrawn
 * through populateFilters.
 */
package academy.ui.handlers

import android.app.Dialog
import android.widget.Toast
import com.norvirex.academy.activity.FeesActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.FilterModel
import app.common.AppUtils
import com.orhanobut.logger.Logger
import org.json.JSONException

class FeesFilterCallback(val activity: FeesActivityKt, val dialog: Dialog) : CallbackAdapter() {

    override fun onApiResponse(error: ErrorResponse?, jsonResponse: BaseResponse?) {
        AppUtils.dismissDialog(dialog)
        if (error != null) {
            Logger.d("err $error")
            AppUtils.showToast(activity, error.message, Toast.LENGTH_LONG, false)
        } else {
            try {
                val responseJson = jsonResponse?.jsonObject
                Logger.d("getGroundsByCity: $responseJson")
                // All three lists are cleared before parsing, so a missing array leaves its list
                // empty rather than keeping earlier entries.
                activity.batchFilters.clear()
                activity.coachFilters.clear()
                activity.feeFilters.clear()
                val batches = responseJson?.optJSONArray("batches")
                val feesFilter = responseJson?.optJSONArray("fees_filter")
                val coaches = responseJson?.optJSONArray("coaches")
                if (batches != null) {
                    for (i in 0 until batches.length()) {
                        val batch = batches.optJSONObject(i)
                        // Each batch becomes a filter with batch_id as its id and name as its
                        // label, starting unselected. For example, two array entries give two
                        // batch filters.
                        val id: String = batch.optString("batch_id")
                        val name: String = batch.optString("name")
                        activity.batchFilters.add(FilterModel(id, name, false))
                    }
                }
                // Fee filters use the keys id and text; coaches use coach_id and name.
                if (feesFilter != null) {
                    for (i in 0 until feesFilter.length()) {
                        val fee = feesFilter.optJSONObject(i)
                        activity.feeFilters.add(FilterModel(fee.optString("id"), fee.optString("text"), false))
                    }
                }
                // Coaches follow the same pattern, and in every list the filter order matches the
                // array order in the response.
                if (coaches != null) {
                    for (i in 0 until coaches.length()) {
                        val coach = coaches.optJSONObject(i)
                        activity.coachFilters.add(FilterModel(coach.optString("coach_id"), coach.optString("name"), false))
                    }
                }
                // populateFilters runs even when no filters arrive, so the screen reflects the
                // cleared lists.
                activity.populateFilters()
            } catch (e: JSONException) {
                e.printStackTrace()
            } }
    }
}
