/*
 * Screen that takes the code sent for the user's mobile number and sends it with that number as
 * the verify_otp call. onCreate reads the sign-in extras into fields, fills the message and the
 * optional code, and starts the resend timer. verify checks the length and enqueues the request.
 * OtpCheckCallback reads the same fields back when the answer arrives, stores the user and moves
 * on, and onDestroy cancels the timer.
 */
package com.norvirex.academy.login

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.academy.core.BaseActivity
import app.common.AppUtils
import app.login.auth.ResendTimerTask
import com.google.gson.JsonObject
import com.norvirex.academy.MainActivity
import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.activity.CompleteProfileActivity
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.request.VerifyOtpRequest
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.User
import academy.ui.handlers.VerificationResendClickListener
import java.util.Timer

/**
 * Checks the 5-digit code sent after sign-in (SignUpCallback starts it with phone_no, country_code,
 * new_user, is_set_pin and otp_from_api_response). Resend stays disabled while the resend timer runs.
 */
class VerificationActivity : BaseActivity() {
    @JvmField
    var phoneNumber = ""
    @JvmField
    var countryCode = ""
    var isNewUser = false
    var isPinSet = false
    var resendTimer: Timer? = null
    /**
     * Milliseconds before the resend timer task runs: 30000 is 30 seconds.
     */
    var resendDelay = 30000L
    /**
     * Kept on the activity so OtpCheckCallback can dismiss the dialog that verify opened.
     */
    var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification)
        // Missing extras become empty strings, so the message and the request never carry null.
        phoneNumber = intent.getStringExtra("phone_no") ?: ""
        countryCode = intent.getStringExtra("country_code") ?: ""
        isNewUser = intent.getBooleanExtra("new_user", false)
        isPinSet = intent.getBooleanExtra("is_set_pin", false)

        // The message shows the country code, a space, then the number.
        findViewById<TextView>(R.id.tvMessage).text = getString(R.string.msg_otp_sent, String.format("%s %s", countryCode, phoneNumber))
        // The field is filled in only when sign-in returned the code; otherwise it starts empty.
        intent.getStringExtra("otp_from_api_response")?.let { findViewById<EditText>(R.id.etCode).setText(it) }
        findViewById<Button>(R.id.btnResend).setOnClickListener(VerificationResendClickListener(0, this))
        findViewById<Button>(R.id.btnVerify).setOnClickListener { verify() }

        // A code was just sent, so resending waits for the timer.
        setTimerState(this, false)
        resendTimer = Timer()
        // java.util.Timer runs the task once, on its own background thread, after resendDelay.
        resendTimer!!.schedule(ResendTimerTask(this), resendDelay)
    }

    fun onResendClick() {
        VerificationResendClickListener(2, this).onClick(findViewById(R.id.btnResend))
    }

    fun verify() {
        val tvError = findViewById<TextView>(R.id.tvError)
        val etCode = findViewById<EditText>(R.id.etCode)
        val code = etCode.text.toString().trim()
        // Only exactly five characters go to the server: "1234" or "123456" shows the error and
        // sends nothing.
        if (code.length != 5) {
            tvError.visibility = View.VISIBLE
            tvError.text = getString(R.string.error_enter_otp)
            return
        }
        tvError.visibility = View.GONE
        AppUtils.hideKeyboard(this, etCode)
        progressDialog = AppUtils.showProgressDialog(this, getString(R.string.please_wait), false)
        // The value from AppUtils.getAndroidId goes as the first argument, beside the request
        // body; the answer arrives in OtpCheckCallback.
        ApiCallManager.enqueue("verify_otp",
                NorviRex.apiClient.verifyOtp(AppUtils.getAndroidId(this), VerifyOtpRequest(phoneNumber, countryCode, code)),
                OtpCheckCallback(this))
    }

    override fun onDestroy() {
        // Cancelling keeps a pending resend task from running after the activity is gone.
        resendTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Stores the verified user with its token, as SignUpCallback does for Truecaller, then opens
     * profile completion for a new user and the main screen for a known one. A wrong code shows the
     * server's message in tvError.
     */
    class OtpCheckCallback(private val activity: VerificationActivity) : CallbackAdapter() {
        override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
            // The dialog is dismissed first, so it closes on both the error path and the success
            // path.
            AppUtils.dismissDialog(activity.progressDialog)
            if (error != null) {
                val tvError = activity.findViewById<TextView>(R.id.tvError)
                tvError.visibility = View.VISIBLE
                tvError.text = error.message
                return
            }
            // With no error, response is taken as non-null and data as a JSON object; any other
            // shape throws here.
            val data = response!!.data as JsonObject
            // The token is copied into data before anything is stored, so both setUser and the
            // User row built from data carry it.
            data.addProperty("access_token", response.accessToken)
            NorviRex.getApp().setUser(data)
            NorviRex.getApp().database.bulkInsert("tbl_UserMaster", arrayOf(User.fromJson(data).contentValue))
            activity.resendTimer?.cancel()

            val intent: Intent
            if (activity.isNewUser) {
                intent = Intent(activity, CompleteProfileActivity::class.java)
                intent.putExtra("phone_no", activity.phoneNumber)
                intent.putExtra("country_code", activity.countryCode)
                intent.putExtra("new_user", true)
            } else {
                intent = Intent(activity, MainActivity::class.java)
                intent.putExtra("is_set_pin", activity.isPinSet)
            }
            // Clearing the task removes this screen and the ones before it from the back stack, so
            // Back cannot return to them.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
            activity.finish()
        }
    }

    companion object {
        /** true once the resend timer has run out (Resend can be tapped), false while it runs. */
        @JvmStatic
        fun setTimerState(activity: VerificationActivity, enabled: Boolean) {
            activity.findViewById<Button>(R.id.btnResend).isEnabled = enabled
        }
    }
}
