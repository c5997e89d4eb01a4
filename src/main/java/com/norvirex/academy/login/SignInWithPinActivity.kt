/*
 * Collects a four-digit PIN for a phone number passed in by the launching intent, then sends it as
 * a sign-in request. onCreate reads the "phone_no" and "country_code" extras into fields, routes
 * the buttons to onClick, and shows an offline view when no network is available. Pressing Done
 * checks the PIN, shows a progress dialog and queues the call under the tag "sign_in", handing the
 * activity and dialog to SignInWithPinCallback. onStop cancels that tag, and restartToMainActivity
 * opens MainActivity in a fresh task and finishes the caller.
 */
package com.norvirex.academy.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ScrollView
import app.academy.core.AnalyticsTracker
import app.academy.core.PinEntryActivity
import app.login.auth.SignInWithPinCallback
import app.common.AppUtils
import com.orhanobut.logger.Logger
import com.crashlytics.android.Crashlytics
import com.norvirex.academy.NorviRex
import com.norvirex.academy.MainActivity
import com.norvirex.academy.R
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.request.SigninPinRequest
import io.fabric.sdk.android.Fabric
import kotlinx.android.synthetic.main.activity_sign_in_pin.*

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
class SignInWithPinActivity : PinEntryActivity(), View.OnClickListener {

    // Set only from intent extras in onCreate. If an extra is absent the field stays null, and
    // null then goes into the request and into String.format, which prints it as "null".
    var phoneNo: String? = null
    var countryCode: String? = null

    // The show/hide button is visible only while the hidden field holds at least one character.
    override fun afterTextChanged(s: Editable) {
        if (mPinHiddenEditText.text!!.toString().isNotEmpty()) {
            btnShowPin.visibility = View.VISIBLE
        } else {
            btnShowPin.visibility = View.GONE
        }
    }

    // Completing the PIN only logs a message; nothing is sent until Done is pressed.
    override fun onPinComplete(pin: String) {
        Logger.e("PIN complete")

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnShowPin -> {
                // The current button label holds the toggle state, so the label and isMasked
                // always flip together.
                if (btnShowPin.text.toString() == getString(R.string.show_pin)) {

                    isMasked = true
                    btnShowPin.text = getString(R.string.hide_pin)
                } else {
                    isMasked = false
                    btnShowPin.text = getString(R.string.show_pin)
                }
            }

            R.id.btnDone -> {
                AppUtils.hideKeyboard(this@SignInWithPinActivity, mPinHiddenEditText)

                val pin = mPinHiddenEditText.text
                // Only an input of exactly four characters goes on: "123" or "12345" falls through
                // to the error toast.
                if (!AppUtils.isEmpty(pin!!.toString()) && pin.toString().length == 4) {
                    val progressMessage = getString(R.string.msg_verify_phone, String.format("%s %s", countryCode, phoneNo))
                    val dialog = AppUtils.showProgressDialog(this@SignInWithPinActivity, progressMessage, false)
                    val signInPinRequest = SigninPinRequest(phoneNo, countryCode, pin.toString())
                    // The tag "sign_in" must match the tag cancelled in onStop. The request also
                    // carries the device's Android ID.
                    ApiCallManager.enqueue("sign_in", NorviRex.apiClient.signinWithPin(AppUtils.getAndroidId(this), signInPinRequest), SignInWithPinCallback(this, dialog))
                } else {
                    AppUtils.showToast(this@SignInWithPinActivity, getString(R.string.error_set_pin_msg), 1, false)
                }
            }
            // Opens MainActivity on top of this screen without finishing it.
            R.id.btnForgot -> startActivity(Intent(this@SignInWithPinActivity, MainActivity::class.java))

            R.id.btnCancel -> finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsTracker.initialize(this)

        // Initialize Fabric with the Crashlytics kit.
        Fabric.with(this, Crashlytics())

        // This must come before the synthetic view references below, because they resolve against
        // this layout.
        setContentView(R.layout.activity_sign_in_pin)

        layoutNoInternet.visibility = View.GONE

        btnDone.setOnClickListener(this)
        btnShowPin.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
        btnForgot.setOnClickListener(this)

        // Each extra is read only when it is present.
        if (intent != null && intent.hasExtra("phone_no")) {
            phoneNo = intent.extras!!.getString("phone_no")
        }
        if (intent != null && intent.hasExtra("country_code")) {
            countryCode = intent.extras!!.getString("country_code")
        }

        findViews()
        setListeners()
        isMasked = false

        hiddenEditTextDoneListener()

        // Show the offline state when there is no network connection.
        if (!AppUtils.isNetworkAvailable(this)) {
            showNoInternetView(R.id.layoutNoInternet, R.id.layoutSignUp)
        }
        ivBack.visibility = View.VISIBLE

        // Scrolls to the bottom after one second, posted to the looper of the current (main)
        // thread.
        Handler().postDelayed({ scrollView.fullScroll(ScrollView.FOCUS_DOWN) }, 1000)
        ivBack.setOnClickListener { finish() }
    }

    // On the keyboard's Done action the keyboard is only hidden, and returning true consumes the
    // action. Any other action returns false so default handling still runs.
    private fun hiddenEditTextDoneListener() {
        // The soft keyboard's Done action may deliver a null KeyEvent.
        mPinHiddenEditText.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                AppUtils.hideKeyboard(this@SignInWithPinActivity, mPinHiddenEditText)
                return@setOnEditorActionListener true
            }
            false
        }
    }


    override fun onStop() {
        // A pending sign-in call is cancelled whenever the activity stops, including when it is
        // sent to the background mid-request.
        ApiCallManager.cancelCall("sign_in")
        super.onStop()
    }

    companion object {

        @JvmStatic
        fun restartToMainActivity(callerActivity: SignInWithPinActivity) {
            AppUtils.dismissDialog(null)
            val homeIntent = Intent(callerActivity, MainActivity::class.java)
            // CLEAR_TASK combined with NEW_TASK empties the existing task, so back navigation
            // cannot return to this screen.
            homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            callerActivity.startActivity(homeIntent)
            callerActivity.finish()

        }
    }
}
