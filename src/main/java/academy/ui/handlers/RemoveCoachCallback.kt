/*
 * Handles the server reply to removing a coach on the coaches-or-admins screen, following the same
 * steps as the admin removal handler. Errors are logged and toasted. On success the row at
 * position is removed from the shared adapter, the list is animated or redrawn, coaches are
 * reloaded when it becomes empty, and the reply's message is shown in a three-second bottom
 * banner.
 */
package academy.ui.handlers

import app.common.AppUtils
import com.andrognito.flashbar.Flashbar
import com.norvirex.academy.activity.CoachesOrAdminActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.orhanobut.logger.Logger

/**
 * Removes the row at position once the server confirms the delete.
 */
class RemoveCoachCallback(val coachesActivity: CoachesOrAdminActivityKt, val position: Int) : CallbackAdapter() {

    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        if (errorResponse != null) {
            Logger.d("err $errorResponse")
            AppUtils.showToast(coachesActivity, errorResponse.message, 1, false)
            // progressDialog is dismissed on both paths, after the toast or banner is shown.
            AppUtils.dismissDialog(coachesActivity.progressDialog)
        } else {
            // Success requires a non-null baseResponse, or the !! throws.
            Logger.d("removeAcademy " + baseResponse!!.data.toString())

            // The adapter must be non-null and position must lie within data, or removeAt throws
            // IndexOutOfBoundsException.
            coachesActivity.adapter!!.data.removeAt(position)
            // The removal animation runs only while rows remain. Removing the last row redraws the
            // whole list.
            if (coachesActivity.adapter!!.data.size > 0) {
                coachesActivity.adapter!!.notifyItemRemoved(position)
            }
            else {
                coachesActivity.adapter!!.notifyDataSetChanged()
            }
            // An emptied list is fetched again through loadCoaches.
            if(coachesActivity.adapter!!.data.size == 0) {
                coachesActivity.loadCoaches()
            }

            val jsonObject = baseResponse.jsonObject
            AppUtils.showBanner(coachesActivity, Flashbar.Gravity.BOTTOM, 3000L, jsonObject.optString("message"), "", 2, true, "", null, "", null)
            AppUtils.dismissDialog(coachesActivity.progressDialog)
        }
    }
}
