/*
 * Handles the coach attendance submission response: it closes the progress dialog, shows an error
 * toast on failure, and otherwise shows the server message in a bottom banner for 3000 ms.
 */
package app.academy.students

import android.app.Dialog
import com.andrognito.flashbar.Flashbar
import app.common.AppUtils
import com.orhanobut.logger.Logger
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse

internal class CoachAttendanceCallback(
    private val fragment: CoachListFragment,
    private val dialog: Dialog
) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, br: BaseResponse?) {
        // Dismissed before the error check, so the dialog closes in both cases.
        AppUtils.dismissDialog(dialog)
        if (error != null) {
            Logger.d("coachAttendance err " + error.message)
            AppUtils.showToast(fragment.activity, error.message, 1, false)
            return
        }
        // On success the response must be present, since br is forced non-null here.
        val response = br!!.jsonObject
        Logger.d("coachAttendance Response $response")
        // The server message sits in the argument after the empty string, the reverse of
        // CoachListRemoveCallback. Nothing reloads afterwards.
        AppUtils.showBanner(
            fragment.activity,
            Flashbar.Gravity.BOTTOM,
            3000L,
            "",
            response.optString("message"),
            2,
            true,
            "",
            null,
            "",
            null
        )
    }
}
