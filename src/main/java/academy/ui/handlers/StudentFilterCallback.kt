/*
 * Handles the response that fills the students screen's filter lists. It dismisses the progress
 * dialog first, then either toasts the error or rebuilds batchFilters, feeFilters and coachFilters
 * from the batches, fees_filter and coaches arrays. Every entry is created unselected, and the
 * filter screen is opened afterwards.
 */
package academy.ui.handlers

import android.app.Dialog
import app.common.AppUtils
import com.orhanobut.logger.Logger
import com.norvirex.academy.activity.StudentsActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.FilterModel
import org.json.JSONException

class StudentFilterCallback(private val activity: StudentsActivityKt, private val dialog: Dialog) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
        // The dialog is dismissed before branching so it closes on both error and success.
        AppUtils.dismissDialog(dialog)
        if (error != null) { //error
            Logger.d("err $error")
            AppUtils.showToast(activity, error.message, 1, false)
        } else { //success
            try {
                val jsonResponseObject = response?.jsonObject
                Logger.d("getGroundsByCity: " + jsonResponseObject)
                // All three lists are cleared before parsing, so a repeated request replaces the
                // old entries instead of appending; a missing array leaves its list empty.
                activity.batchFilters.clear()
                activity.feeFilters.clear()
                activity.coachFilters.clear()
                val batchArray = jsonResponseObject?.optJSONArray("batches")
                val feeArray = jsonResponseObject?.optJSONArray("fees_filter")
                val coachArray = jsonResponseObject?.optJSONArray("coaches")
                if (batchArray != null) {
                    for (i in 0 until batchArray.length()) {
                        val id = batchArray.optJSONObject(i).optString("batch_id")
                        val name = batchArray.optJSONObject(i).optString("name")
                        val model = FilterModel(id, name, false)
                        activity.batchFilters.add(model)
                    }
                }
                if (feeArray != null) {
                    for (i in 0 until feeArray.length()) {
                        // Fee entries use the id and text keys, while batches and coaches use
                        // batch_id or coach_id together with name.
                        val id = feeArray.optJSONObject(i).optString("id")
                        val name = feeArray.optJSONObject(i).optString("text")
                        val model = FilterModel(id, name, false)
                        activity.feeFilters.add(model)
                    }
                }
                if (coachArray !=null) {
                    for (i in 0 until coachArray.length()) {
                        val id = coachArray.optJSONObject(i).optString("coach_id")
                        val name = coachArray.optJSONObject(i).optString("name")
                        val model = FilterModel(id, name, false)
                        activity.coachFilters.add(model)
                    }
                }
                // The filter screen opens only after all three lists are filled, and never on the
                // error path.
                activity.openFilterScreen()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
