package academy.ui.handlers

import com.norvirex.academy.activity.AddAcademyActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import app.common.AppUtils
import com.orhanobut.logger.Logger

class RemoveAcademyCallback(private val activity: AddAcademyActivityKt) : CallbackAdapter() {

    /**
     * Both paths dismiss the dialog. Success reports the result with true, while
     * AddAcademyCallback reports false.
     */
    override fun onApiResponse(er: ErrorResponse?, apiResponse: BaseResponse?) {

        if (er != null) {
            Logger.d("err $er")
            AppUtils.showToast(activity, er.message, 1, false)
            AppUtils.dismissDialog(activity.progressDialog)
            return
        }

        Logger.d("removeAcademy " + apiResponse!!.data.toString())

        AppUtils.dismissDialog(activity.progressDialog)

        activity.setAcademyResult(true)
    }
}
