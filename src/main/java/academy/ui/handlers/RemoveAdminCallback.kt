/*
 * Handles the server reply to removing an admin on the coaches-or-admins screen. On error it logs,
 * shows the server's message as a toast and hides the progress dialog. On success it drops the row
 * at the given position from the activity's adapter, refreshes the list and reloads admins when
 * none remain. It then shows the reply's message in a bottom banner for three seconds.
 */
package academy.ui.handlers

import app.common.AppUtils
import com.andrognito.flashbar.Flashbar
import com.orhanobut.logger.Logger
import com.norvirex.academy.activity.CoachesOrAdminActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse

/**
 * position must still be the removed row's adapter index when the response arrives.
 */
class RemoveAdminCallback(private val activity : CoachesOrAdminActivityKt, private val position :Int) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
        // A null error counts as success, so response must then be non-null or the !! on the
        // success path throws.
        if (error != null) { //error
            Logger.d("err $error")
            AppUtils.showToast(activity, error.message, 1, false)
            AppUtils.dismissDialog(activity.progressDialog)
        } else {
            //success
            Logger.d("removeAcademy ${response!!.data.toString()}")
            val localAdminAdapter = activity.adapter
            // The row is removed locally only after the server confirms, so an error leaves the
            // list untouched.
            localAdminAdapter!!.data.removeAt(position)
            // While rows remain, only that row animates out. Removing the last row triggers a full
            // refresh, then loadAdmins(true) refetches from the server.
            if (localAdminAdapter.data.size > 0) {
                localAdminAdapter.notifyItemRemoved(position)
            } else {
                localAdminAdapter.notifyDataSetChanged()
            }
            if (localAdminAdapter.data.size == 0) {
                activity.loadAdmins(true)
            }

            // The banner's text comes from the raw JSON's message field, not from data.
            val jsonResponseObject = response.jsonObject
            AppUtils.showBanner(
                activity
                , Flashbar.Gravity.BOTTOM
                , 3000L
                , jsonResponseObject.optString("message")
                , ""
                , 2
                , true, "", null, "", null
            )
            // The progress dialog is dismissed on both paths, here after the banner is shown.
            AppUtils.dismissDialog(activity.progressDialog)
        }
    }
}
