/*
 * Handles the reply to adding a student payment. On error it shows the server message in a
 * 3-second bottom banner. On success it lowers the activity's dueAmount by the entered fee, shows
 * the new amount and marks the result as OK. It then collapses the collect-fees panel and shows
 * the collect button again while money is still due.
 */
package academy.ui.handlers

import android.app.Dialog
import app.common.AppUtils
import app.common.CollapseAnimation
import com.andrognito.flashbar.Flashbar
import com.norvirex.academy.R
import com.norvirex.academy.activity.StudentProfileActivityKt
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.orhanobut.logger.Logger
import android.app.Activity
import kotlinx.android.synthetic.main.activity_student_profile.*

class AddPaymentCallback(
        val activity: StudentProfileActivityKt,
        val loadingDialog: Dialog) : CallbackAdapter() {

    override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
        // The loading dialog is closed before either branch, so it goes away on both error and
        // success.
        AppUtils.dismissDialog(loadingDialog)

        if (error != null) {
            Logger.d("addStudentPayment err " + error.message)
            AppUtils.showBanner(activity, Flashbar.Gravity.BOTTOM, 3000L, "", error.message, 1,
                    true, "", null, "", null)
        } else {
            val response = baseResponse!!.jsonObject
            Logger.d("addStudentPayment Response $response")

            val studentId = response.optInt("student_id")
            var dueAmt = activity.dueAmount!!
            // The fee field must hold an integer text, or toInt throws. For example, a due amount
            // of 5000 with 1500 entered becomes 3500 and is shown as the rupees string followed by
            // 3500.
            dueAmt -= activity.edtFeesAmount.text.toString().toInt()
            activity.dueAmount = dueAmt
            activity.tvDueAmount.text = activity.getString(R.string.rupees) + activity.dueAmount
            // The fee list that opened this profile reloads on an OK result.
            activity.setResult(Activity.RESULT_OK)

            // The panel's current measured height is handed to CollapseAnimation, which runs for
            // 500 ms.
            val height = activity.lnrCollectFeesView.measuredHeight
            val animation = CollapseAnimation(activity.lnrCollectFeesView, height)
            animation.duration = 500
            activity.lnrCollectFeesView.startAnimation(animation)

            // A null amount counts as 0. With 0 the button is left as it was, and with 3500 it
            // becomes visible.
            if ((activity.dueAmount ?: 0) > 0)
                activity.btnCollectFees.visibility = android.view.View.VISIBLE
        }
    }
}
