/*
 * Handles the reply to an OTP verification request on the verification screen. Before either
 * outcome is handled, the progress dialog is dismissed and the error label is hidden. One error
 * code gets its own handling, and any other error calls setTimerState with true. On success, the
 * resend timer is restarted so that a ResendTimerTask fires after the activity's resendDelay. The
 * code field is also filled from the reply.
 */
package app.login.auth

import android.app.ProgressDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.common.AppUtils
import com.norvirex.academy.R
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.login.VerificationActivity
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger
import java.util.Timer

class VerifyOtpCallback(private val activity: VerificationActivity, private val dialog: ProgressDialog) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
        AppUtils.dismissDialog(dialog)
        activity.findViewById<TextView>(R.id.tvError).apply {
            // The label is hidden first so that a message from an earlier attempt does not stay on
            // screen.
            visibility = View.GONE
            if (error != null) {
                when (error.code) {
                    // this error code disables resending and shows the server's message
                    17004 -> {
                        activity.findViewById<Button>(R.id.btnResend).isEnabled = false
                        visibility = View.VISIBLE
                        text = error.message
                    }
                    else -> VerificationActivity.setTimerState(activity, true)
                }
                return
            }

            // Success sets the state to false, while the other errors above set it to true.
            VerificationActivity.setTimerState(activity, false)
            with(activity) {
                // The old timer is cancelled and replaced because a cancelled java.util.Timer
                // cannot schedule again. resendTimer must already be set, or the !! throws.
                resendTimer!!.cancel()
                resendTimer = Timer()
                // Timer.schedule reads resendDelay as a delay in milliseconds, and the task runs
                // once.
                resendTimer!!.schedule(ResendTimerTask(activity), resendDelay)

                Logger.d("verify otp response: %s", response)

                // A null response, or data that is not an object, makes this cast throw.
                val code = (response?.data as JsonObject).get("message")
                // prefill the five-digit code found in the server message
                AppUtils.findMatch(code.asString, "\\d{5}")?.let { matched ->
                    activity.findViewById<EditText>(R.id.etCode).setText(matched)
                }
            }
        }

    }
}
