package academy.ui.handlers

import android.app.Activity
import app.common.AppUtils
import com.norvirex.academy.activity.AddCoachActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import g.n.a.c

/**
 * Handles the removal reply. The dialog closes on both paths, and only success returns RESULT_OK
 * and finishes.
 */
class CoachRemoveCallback(private val activity: AddCoachActivityKt) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
        if (error != null) {
            c.b("err $error")
            AppUtils.showToast(activity, error.message, 1, false)
            // On error the screen stays open after the toast.
            AppUtils.dismissDialog(activity.progressDialog)
            return
        }
        c.b("removeAcademy ${response!!.data.toString()}")
        AppUtils.dismissDialog(activity.progressDialog)
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
