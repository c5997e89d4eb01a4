/*
 * Handles the server reply to a remove request made from the fees list. An error is logged and
 * toasted, the progress dialog is closed, and the row is kept. On success the row at `position` is
 * dropped from `feesAdapter`, the server message is shown in a bottom banner, and the dialog is
 * closed last.
 */
package app.academy.students

import app.common.AppUtils
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.orhanobut.logger.Logger
import com.andrognito.flashbar.Flashbar

class RemoveStudentCallback(val fragment: FeesListFragment, val position: Int) : CallbackAdapter() {
    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        errorResponse?.let {
            Logger.d("err $it")
            AppUtils.showToast(fragment.activity, it.message, 1, false)
            AppUtils.dismissDialog(fragment.dialog)
            return
        }

        // The `!!` assumes a reply with no error always carries a body; a null one throws here.
        Logger.d("removeAcademy ${baseResponse!!.data.toString()}")
        fragment.feesAdapter!!.let { adapter ->
            adapter.data.removeAt(position)
            // Example: with three rows and position 2, one row remains after `removeAt`, so only
            // that row is animated out. With one row and position 0, the size becomes 0, so the
            // whole list is redrawn.
            if (adapter.data.size > 0) {
                adapter.notifyItemRemoved(position)
            } else {
                adapter.notifyDataSetChanged()
            }
            // Reload once the last student has been removed
            if (adapter.data.size == 0) {
                fragment.loadFees(null, null, true)

            }
        }
        val jsonObject = baseResponse.jsonObject
        AppUtils.showBanner(
            fragment.activity,
            Flashbar.Gravity.BOTTOM,
            3000,
            jsonObject.optString("message"),
            "",
            2,
            true,
            "",
            null,
            "",
            null
        )
        AppUtils.dismissDialog(fragment.dialog)

    }
}
