/*
 * Handles the server reply to an academy removal made from MainActivity. On error it shows the
 * message as a toast and closes the progress dialog. On success it drops the row at the stored
 * position, reloads academies if the list is now empty, shows the server's message in a bottom
 * banner and closes the dialog.
 */
package app.academy.core

import app.common.AppUtils
import com.norvirex.academy.MainActivity
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.orhanobut.logger.Logger
import com.andrognito.flashbar.Flashbar

class RemoveAcademyCallback(private val activity: MainActivity, private val position: Int) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, result: BaseResponse?) {
        if (err != null) {
            Logger.d("err $err")
            AppUtils.showToast(activity, err.message, 1, false)
            AppUtils.dismissDialog(activity.progressDialog)
            return
        }
        Logger.d("removeAcademy " + result!!.data.toString())
        val adapter = activity.academyAdapter
        // position must still match the adapter index captured when the removal was confirmed.
        adapter!!.data.removeAt(position)
        if (adapter.data.size > 0) {
            adapter.notifyItemRemoved(position)
        } else {
            // Once the list is empty it is fully refreshed instead of animating a single removal.
            adapter.notifyDataSetChanged()
        }

        // Check if removed last academy
        if (adapter.data.size == 0) {
            activity.loadAcademies()
        }

        val json = result.jsonObject
        AppUtils.showBanner(
            activity, Flashbar.Gravity.BOTTOM, 3000, json.optString("message"), "", 2,
            true, "", null, "", null
        )
        AppUtils.dismissDialog(activity.progressDialog)
    }
}
