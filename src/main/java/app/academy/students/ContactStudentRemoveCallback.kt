/*
 * Handles the reply to a request that removes one student from the list held by a ContactFragment.
 * On failure it logs the error, shows the server message as a toast and closes the fragment's
 * progress dialog. On success it drops the row at the captured position from studentAdapter's
 * data, notifies the adapter, reloads when nothing is left, shows the reply's "message" in a
 * bottom banner and then closes the dialog.
 */
package app.academy.students

import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import app.common.AppUtils
import com.orhanobut.logger.Logger
import com.andrognito.flashbar.Flashbar

/**
 * position must still index studentAdapter's data when the reply arrives, because removeAt throws
 * if the list has shrunk since the delete was confirmed.
 */
class ContactStudentRemoveCallback(private val fragment: ContactFragment, private val position: Int) : CallbackAdapter() {

    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        // On error the list is left as it is, and only the toast and dialog dismissal happen.
        if (errorResponse != null) {
            Logger.d("err $errorResponse")
            AppUtils.showToast(fragment.activity, errorResponse.message, 1, false)
            AppUtils.dismissDialog(fragment.progressDialog)
            return
        }

        // Once errorResponse is null, baseResponse is asserted non-null, so a reply carrying
        // neither would throw here.
        Logger.d("removeAcademy ${baseResponse!!.data}")
        fragment.run {
            studentAdapter!!.run {
                // The position is the one captured when the delete was confirmed.
                data.removeAt(position)
                // Once the list is empty, a full refresh replaces the single-item removal and the
                // contacts are reloaded.
                if (this.data.size > 0) {
                    notifyItemRemoved(position)
                } else {
                    notifyDataSetChanged()
                }
                if (this.data.size == 0) {
                    loadStudents(null,null, true)
                }
            }

        }

        val json = baseResponse.jsonObject
        AppUtils.showBanner(fragment.activity, Flashbar.Gravity.BOTTOM, 3000L,
            json.optString("message"), "", 2, true, "", null, "", null)

        // The loading dialog closes only after the list update and the banner.
        AppUtils.dismissDialog(fragment.progressDialog)

    }
}
