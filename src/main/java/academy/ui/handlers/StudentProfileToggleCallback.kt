/*
 * Handles the reply to toggling a student's active state. On error it shows a toast and closes the
 * progress dialog. On success it flips isActive, updates the remove button and marks the result as
 * OK. It then shows the server's message in a bottom banner.
 */
package academy.ui.handlers

import app.common.AppUtils
import com.andrognito.flashbar.Flashbar
import com.norvirex.academy.activity.StudentProfileActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.orhanobut.logger.Logger
import android.app.Activity

class StudentProfileToggleCallback(
    val activity: StudentProfileActivityKt) : CallbackAdapter() {

    override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
        if (error != null) {
            Logger.d("err " + error.message)
            AppUtils.showToast(activity, error.message, 1, false)
            AppUtils.dismissDialog(activity.progressDialog)
        } else {
            Logger.d("removeAcademy " + baseResponse!!.data.toString())
            val jsonObject = baseResponse.jsonObject
            AppUtils.dismissDialog(activity.progressDialog)
            // isActive must not be null here. A true value becomes false, and updateRemoveButton
            // then reflects the new state.
            activity.isActive = !activity.isActive!!
            activity.updateRemoveButton()
            // The student list that opened this profile reloads on an OK result.
            activity.setResult(Activity.RESULT_OK)
            AppUtils.showBanner(activity, Flashbar.Gravity.BOTTOM, 3000L, "",
                jsonObject.optString("message"), 2, true, "", null, "", null)
        }
    }
}
