/*
 * Handles the reply to the batch filter request sent from StudentListFragment's filter menu. It
 * closes the loading dialog first and shows an error message as a toast. Otherwise it rebuilds the
 * fragment's groupFilters and coachFilters from the reply's "groups" and "coaches" arrays and
 * opens the filter screen with them. The menu reuses the lists once either is non-empty, so this
 * runs only until a fetch returns some entries.
 */
package app.academy.students

import android.app.Dialog
import app.common.AppUtils
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.FilterModel
import org.json.JSONException
import com.orhanobut.logger.Logger

/**
 * progressDialog is the dialog opened for this one request, not the fragment's own progressDialog
 * field.
 */
class StudentListFilterCallback(private var fragment: StudentListFragment, private var progressDialog: Dialog) : CallbackAdapter() {
    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        // Dismissed before branching, so the dialog closes on both error and success.
        AppUtils.dismissDialog(progressDialog)
        errorResponse?.let {
            Logger.d("getBatchFilterData err $it")
            AppUtils.showToast(fragment.activity, it.message, 1, false)
            return
        }
        try {
            val jsonObject = baseResponse?.jsonObject
            Logger.d("getBatchFilterData: $jsonObject")
            // Both lists are cleared before refilling so a repeated fetch does not duplicate
            // entries; a missing array leaves its list empty.
            fragment.groupFilters.clear()
            fragment.coachFilters.clear()
            val jsonArrayGroups = jsonObject?.optJSONArray("groups")
            val jsonArrayCoach = jsonObject?.optJSONArray("coaches")
            jsonArrayGroups?.let {
                for (i in 0 until (jsonArrayGroups.length())) {
                    // Ids and names are kept as strings, e.g. an element with group_id 4 and name
                    // "U12" gives FilterModel("4", "U12", false).
                    val jsonObjectGroup = jsonArrayGroups.optJSONObject(i)
                    // A missing key yields optString's default instead of an exception; every
                    // filter starts unselected.
                    val groupFilter = FilterModel(jsonObjectGroup.optString("group_id"), jsonObjectGroup.optString("name"), false)
                    fragment.groupFilters.add(groupFilter)
                }
            }
            jsonArrayCoach?.let {
                for (i in 0 until (jsonArrayCoach.length())) {
                    val jsonObjectCoach = jsonArrayCoach.optJSONObject(i)
                    val coachFilter = FilterModel(jsonObjectCoach.optString("coach_id"), jsonObjectCoach.optString("name"), false)
                    fragment.coachFilters.add(coachFilter)
                }
            }
            // The filter opens even when both arrays are absent, showing empty lists.
            fragment.openFilter()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
