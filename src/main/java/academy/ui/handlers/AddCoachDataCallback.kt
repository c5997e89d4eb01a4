/*
 * Receives the reply to a save-coach request from the coach or admin screen. It always closes the
 * loading dialog first and shows a long toast on error. On success it picks the id for the media
 * upload and hands off to activity.uploadCoachMedia. The activity's isAdmin, admin, coach and
 * mediaPath values decide the path, so they must be set before the reply arrives.
 */
package academy.ui.handlers

import android.app.Activity
import android.app.Dialog
import android.widget.Toast
import app.common.AppUtils
import com.orhanobut.logger.Logger
import com.norvirex.academy.activity.AddCoachActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse

/**
 * Handles the save-coach response. It uploads the chosen media, or finishes with RESULT_OK when no
 * media was picked.
 */
class AddCoachDataCallback(val activity: AddCoachActivityKt, val dialog: Dialog) : CallbackAdapter() {

    override fun onApiResponse(error: ErrorResponse?, jsonResponse: BaseResponse?) {
        AppUtils.dismissDialog(dialog)
        if (error != null) {
            Logger.d("addCoachData err ${error.message}")
            AppUtils.showToast(activity, error.message, Toast.LENGTH_LONG, false)
        } else {
            // Without an error, jsonResponse must be non-null, or the !! throws
            // NullPointerException.
            val response = jsonResponse!!.jsonObject

            Logger.d("addCoachData Response $response")

            // The response id is read from "user_id" for admins and from "id" otherwise.
            var id = response.optInt(if (activity.isAdmin) "user_id" else "id")

            // With media picked, a reply {"user_id": 42} for a new admin uploads under 42, while
            // editing an admin whose userId is 7 uploads under 7 whatever the reply holds.
            if (!AppUtils.isEmpty(activity.mediaPath)) {
                if (activity.isAdmin) {
                    // If the activity already holds an admin with a positive userId, that id is
                    // used in place of the response id.
                    if (activity.admin != null && activity.admin!!.userId ?: -1 > 0) {
                        id = activity.admin!!.userId!!
                    }
                    // uploadCoachMedia receives the chosen id, and the screen is not finished
                    // here.
                    activity.uploadCoachMedia(id)
                } else {
                    // Same rule for a coach: a positive coachId overrides the response id.
                    if (activity.coach != null && activity.coach!!.coachId ?: -1 > 0) {
                        id = activity.coach!!.coachId!!
                    }
                    activity.uploadCoachMedia(id)
                }
            } else {
                // Without media there is nothing more to send, so the screen closes with
                // RESULT_OK.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        }
    }
}
