/*
 * Handles the batch filter response for CoachListFragment. It closes the progress dialog, then
 * either shows the error as a toast or refills the fragment's group and coach filter lists from
 * the JSON and opens the filter.
 */
package app.academy.students

import android.app.Dialog
import app.common.AppUtils
import com.orhanobut.logger.Logger
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.FilterModel
import org.json.JSONException

internal class BatchFilterCallback(
    private val fragment: CoachListFragment,
    private val dialog: Dialog
) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
        // Dismissed before the error check, so the dialog closes on both failure and success.
        AppUtils.dismissDialog(dialog)
        if (error != null) {
            Logger.d("getBatchFilterData err $error")
            AppUtils.showToast(fragment.activity, error.message, 1, false)
            return
        }
        try {
            val response = baseResponse?.jsonObject
            Logger.d("getBatchFilterData: $response")
            // Both lists are cleared before parsing, so a new response replaces the earlier
            // filters instead of adding duplicates; a missing array leaves its list empty.
            fragment.groupFilters.clear()
            fragment.coachFilters.clear()
            val groups = response?.optJSONArray("groups")
            val coaches = response?.optJSONArray("coaches")
            if (groups != null) {
                for (i in 0 until groups.length()) {
                    val group = groups.optJSONObject(i)
                    // Each entry starts unselected; optString gives an empty string for a missing
                    // id or name.
                    fragment.groupFilters.add(
                        FilterModel(
                            group.optString("group_id"),
                            group.optString("name"),
                            false
                        )
                    )
                }
            }
            if (coaches != null) {
                for (i in 0 until coaches.length()) {
                    val coach = coaches.optJSONObject(i)
                    fragment.coachFilters.add(
                        FilterModel(
                            coach.optString("coach_id"),
                            coach.optString("name"),
                            false
                        )
                    )
                }
            }
            // openFilter runs only after both lists have been rebuilt.
            fragment.openFilter()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
