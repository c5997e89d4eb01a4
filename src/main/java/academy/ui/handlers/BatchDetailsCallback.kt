/*
 * Fills the add-batch form from a batch-details API response: the name, the start and end times,
 * and then either the coaches as chips or the groups as a list. The loading dialog passed in is
 * dismissed on both error and success. On error, the form is left as it was apart from a log line.
 */
package academy.ui.handlers

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.academy.adapter.GroupAdapter
import app.common.AppUtils
import com.orhanobut.logger.Logger
import com.norvirex.academy.R
import com.norvirex.academy.activity.AddBatchActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.Coach
import com.norvirex.academy.model.Group
import com.norvirex.android.chips.ChipsView
import com.norvirex.android.view.EditText
import com.google.gson.Gson
import org.json.JSONException

class BatchDetailsCallback(val activity: AddBatchActivityKt, val dialog: Dialog) : CallbackAdapter() {

    override fun onApiResponse(error: ErrorResponse?, jsonResponse: BaseResponse?) {
        if (error != null) {
            Logger.d("getBatchDetails err $error")
            AppUtils.dismissDialog(dialog)
        } else {
            AppUtils.dismissDialog(dialog)
            val json = jsonResponse?.jsonObject
            Logger.d("getBatchDetails JSON $json")
            try {
                AppUtils.dismissDialog(dialog)
                val gson: Gson = Gson()
                activity.findViewById<EditText>(R.id.edtName).setText(json?.optString("name"))
                // Times arrive as HH:mm:ss and are shown as HH:mm, so 09:30:00 is displayed as
                // 09:30.
                activity.findViewById<TextView>(R.id.tvStartTime).setText(AppUtils.formatDate(json?.optString("from_timing"), "HH:mm:ss", "HH:mm"))
                activity.findViewById<TextView>(R.id.tvEndTime).setText(AppUtils.formatDate(json?.optString("to_timing"), "HH:mm:ss", "HH:mm"))
                val coaches = json?.optJSONArray("coaches")
                val groups = json?.optJSONArray("batch_group")
                // Coaches win. When the coaches array has at least one entry, the groups array is
                // not read, so a response that has both shows only the coach chips.
                if (coaches != null && coaches.length() > 0) {
                    for (i in 0 until coaches.length()) {
                        // Each entry is turned back into a string so that Gson can map it onto
                        // Coach.
                        val coach = gson.fromJson(coaches.optJSONObject(i).toString(), Coach::class.java)
                        activity.findViewById<ChipsView>(R.id.chipsInput).addChip(coach)
                    }
                } else if (groups != null && groups.length() > 0) {
                    for (i in 0 until groups.length()) {
                        val group = gson.fromJson(groups.optJSONObject(i).toString(), Group::class.java)
                        // Groups are appended to the activity's list, which is not cleared first.
                        // If that list is null, the add is skipped.
                        activity.groups?.add(group)
                        // The adapter is created on the first group and bound to the RecyclerView.
                        // Each later group only calls notifyDataSetChanged on the existing
                        // adapter.
                        if (activity.groupAdapter == null) {
                            activity.groupAdapter = GroupAdapter(R.layout.raw_group_item, activity.groups!!)
                            activity.findViewById<RecyclerView>(R.id.rvGroups).adapter = activity.groupAdapter
                        } else {
                            activity.groupAdapter!!.notifyDataSetChanged()
                        }
                        // Once the list holds any group, the group section is shown and the
                        // add-group and coach sections are hidden. A null list counts as -1 and
                        // leaves visibility unchanged.
                        if ((activity.groups?.size ?: -1) > 0) {
                            activity.findViewById<LinearLayout>(R.id.lnrGroupView).visibility = View.VISIBLE
                            activity.findViewById<LinearLayout>(R.id.lnrAddGroupView).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.lnrCoachView).visibility = View.GONE
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
