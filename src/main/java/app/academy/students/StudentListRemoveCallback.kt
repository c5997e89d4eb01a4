/*
 * Handles the reply to removing the selected students from the batch, sent by
 * StudentListFragment.confirmDeleteStudents. On success it shows the reply's "message" in a bottom
 * banner and closes the fragment's progress dialog. It then ends edit mode, rebuilds the menu and
 * reloads the list from the first page, so removed students disappear and the selection count
 * resets.
 */
package app.academy.students

import app.common.AppUtils
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.orhanobut.logger.Logger
import com.andrognito.flashbar.Flashbar

class StudentListRemoveCallback (private var fragment: StudentListFragment) : CallbackAdapter() {
    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        // On error only the dialog is dismissed; edit mode and the list stay as they were.
        errorResponse?.let {
            Logger.d("err $it")
            AppUtils.showToast(fragment.activity, it.message, 1, false)
            AppUtils.dismissDialog(fragment.progressDialog)
            return
        }
        // Once errorResponse is null, baseResponse is asserted non-null.
        Logger.d("removeAcademy ${baseResponse!!.data.toString()}")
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
        AppUtils.dismissDialog(fragment.progressDialog)
        // Edit mode ends and the menu is rebuilt before the student list reloads.
        fragment.isEditMode = false
        fragment.activity?.invalidateOptionsMenu()
        fragment.loadStudents(null, null, true)
    }
}
