/*
 * Receives the outcome of removing coaches and updates CoachListFragment directly through its
 * activity, progressDialog, isDeleteMode and loadCoaches. Errors show the server message as a
 * toast. A success shows the server's message in a bottom banner and then refreshes the list. The
 * progress dialog closes in both cases.
 */
package app.academy.students

import com.andrognito.flashbar.Flashbar
import app.common.AppUtils
import com.orhanobut.logger.Logger
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse

/**
 * Handles the coach removal response for CoachListFragment.
 */
internal class CoachListRemoveCallback(private val fragment: CoachListFragment) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
        // On error, delete mode and the selection are kept, and only the progress dialog closes.
        if (error != null) {
            Logger.d("err $error")
            AppUtils.showToast(fragment.activity, error.message, 1, false)
            AppUtils.dismissDialog(fragment.progressDialog)
            return
        }
        // Assumes baseResponse is non-null whenever error is null.
        Logger.d("removeAcademy " + baseResponse!!.data.toString())
        val response = baseResponse.jsonObject
        AppUtils.showBanner(
            fragment.activity,
            Flashbar.Gravity.BOTTOM,
            3000L,
            response.optString("message"),
            "",
            2,
            true,
            "",
            null,
            "",
            null
        )
        AppUtils.dismissDialog(fragment.progressDialog)
        // On success: leave delete mode, redraw the menu, then reload the list.
        fragment.isDeleteMode = false
        // The menu is redrawn after isDeleteMode is cleared, so it is rebuilt for normal mode;
        // when the fragment has no activity, the safe call skips the redraw.
        fragment.activity?.invalidateOptionsMenu()
        fragment.loadCoaches(null, null, true)
    }
}
