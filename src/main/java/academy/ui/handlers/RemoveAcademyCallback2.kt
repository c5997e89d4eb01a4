package academy.ui.handlers

import com.norvirex.academy.activity.AddAcademyActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import app.common.AppUtils
import app.logging.Logger

class RemoveAcademyCallback2(private val activity: AddAcademyActivityKt) : CallbackAdapter() {

    /**
     * Both paths dismiss the dialog. Success reports the result with true, while
     * AddAcademyCallback reports false.
     */
    override fun onApiResponse(er: ErrorResponse?, apiResponse: BaseResponse?) {

        if (er != null) {
            Logger.log("err $er")
            AppUtils.showToast(activity, er.message, 1, false)
            AppUtils.dismissDialog(activity.progressDialog)
            return
        }

        Logger.log("removeAcademy " + apiResponse!!.data.toString())

        AppUtils.dismissDialog(activity.progressDialog)

        activity.setAcademyResult(true)
    }
}
