/*
 * Runs the phone-number sign-up screen. It loads countries from the app database into a spinner
 * and keeps the code label and the phone field's length limits matched to the chosen country. It
 * pre-fills the number from the TrueSDK profile or, as a fallback, from the Google credential hint
 * picker. The buttons check the typed number against the current min and max lengths, then show a
 * confirmation dialog that either starts the sign-in request or passes the number to
 * SignInWithPinActivity. myStartActivity later reads isNewUser, phoneNumber, countryCode,
 * trueProfile and isPinSet from the activity to choose the next screen.
 */
package com.norvirex.academy.login

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.IntentSender
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Button
import android.widget.ScrollView

import com.crashlytics.android.Crashlytics
import com.norvirex.academy.NorviRex
import com.norvirex.academy.MainActivity
import com.norvirex.academy.R
import com.norvirex.academy.activity.CompleteProfileActivity
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.request.SigninRequest
import com.norvirex.academy.model.Country
import com.norvirex.android.spinner.MaterialSpinner
import com.norvirex.android.view.EditText
import com.norvirex.android.view.TextView
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient
import com.truecaller.android.sdk.ITrueCallback
import com.truecaller.android.sdk.TrueError
import com.truecaller.android.sdk.TrueProfile
import com.truecaller.android.sdk.TrueSDK
import com.truecaller.android.sdk.TrueSdkScope

import app.academy.core.BaseActivity
import app.login.auth.DismissClickListener
import app.login.auth.PrivacyPolicySpan
import app.login.auth.SignUpCallback
import app.login.auth.TermsOfServiceSpan
import app.login.auth.ToolbarSpinnerAdapter
import app.common.AppUtils

import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_sign_up.*

import retrofit2.Call

import io.fabric.sdk.android.Fabric

/**
 * The activity is its own click listener for the three buttons, and it also implements the
 * AdapterView item callbacks.
 */
class SignUpActivity : BaseActivity(), AdapterView.OnItemSelectedListener, View.OnClickListener {
    var progressDialog: ProgressDialog? = null
    var countries: ArrayList<Country>? = null
    var googleApiClient: GoogleApiClient? = null
    /**
     * Read by myStartActivity to choose CompleteProfileActivity over MainActivity.
     */
    var isNewUser = false
    var isTrueCallerEnabled = false
    var trueProfile: TrueProfile? = null
    /**
     * countryCodes and countryNames are parallel to countries, so spinner position i always refers
     * to countries[i].
     */
    var countryCodes: ArrayList<String>? = ArrayList()
    var countryNames: ArrayList<String>? = ArrayList()
    /**
     * Both limits start at 10 and keep those values if the country list is empty. Each country
     * selection and each hint match overwrites them, and validatePhoneNumber enforces them.
     */
    var maxPhoneLength = 10
    var minPhoneLength = 10
    /**
     * These fields are separate from the same-named locals in onActivityResult and signIn.
     * myStartActivity forwards these fields, not the locals, to CompleteProfileActivity.
     */
    var phoneNumber = ""
    var countryCode = ""
    /**
     * Forwarded to MainActivity as the "is_set_pin" extra.
     */
    var isPinSet = false
    var isCampaignStart = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_sign_up)

        // The no-internet layout starts hidden and is shown again below only when the network
        // check fails.
        findViewById<View>(R.id.layoutNoInternet).visibility = View.GONE

        findViewById<Button>(R.id.btnDone).setOnClickListener(this)
        findViewById<Button>(R.id.btnPin).setOnClickListener(this)
        findViewById<Button>(R.id.btnPhoneNumber).setOnClickListener(this)

        val dbHandler = NorviRex.getApp().database
        countries = dbHandler.getAllCountries()
        Logger.d("size   :::  " + countries?.size)
        // Builds the spinner's label list and the code list in database order, which keeps the
        // indexes aligned with countries.
        for (i in countries!!.indices) {
            countryNames?.add(countries!![i].countryName)
            countryCodes?.add(countries!![i].countryCode)
        }

        val adapter = ToolbarSpinnerAdapter(this@SignUpActivity, countryNames)
        findViewById<MaterialSpinner>(R.id.spCountryPicker).setItems(countryNames!!)
        // The selected position indexes straight into countryCodes and countries. For example, a
        // country with max 12 and min 9 caps typing at 12 characters and makes validation reject
        // anything shorter than 9.
        findViewById<MaterialSpinner>(R.id.spCountryPicker).setOnItemSelectedListener(object : MaterialSpinner.OnItemSelectedListener<Any> {

            override fun onItemSelected(view: MaterialSpinner?, position: Int, id: Long, item: Any?) {
                findViewById<TextView>(R.id.tvCountryCode).text = countryCodes?.get(position) ?: ""
                // Assigning a new filters array replaces any filter already on the phone field, so
                // only the length cap remains.
                val lengthFilters = arrayOfNulls<InputFilter>(1)
                maxPhoneLength = countries!![position].mobileMaxLength
                minPhoneLength = countries!![position].mobileMinLength

                lengthFilters[0] = InputFilter.LengthFilter(maxPhoneLength)
                findViewById<EditText>(R.id.etPhoneNumber).filters = lengthFilters
            }
        })

        // Seeds the label from the first country, matching the spinner's first item, before the
        // user picks anything.
        if ((countryCodes?.size ?: 0) > 0) {
            findViewById<TextView>(R.id.tvCountryCode).text = countryCodes?.get(0) ?: ""
        }

        // Applies the first country's limits, or the default 10/10 when the list is empty.
        val lengthFilters = arrayOfNulls<InputFilter>(1)
        if (countries!=null && countries!!.size>0) {
            maxPhoneLength = countries!![0].mobileMaxLength
            minPhoneLength = countries!![0].mobileMinLength
        }
        lengthFilters[0] = InputFilter.LengthFilter(maxPhoneLength)
        findViewById<EditText>(R.id.etPhoneNumber).filters = lengthFilters

        // The Done key hides the keyboard and consumes the event. Other actions return false so
        // the default handling still runs.
        findViewById<EditText>(R.id.etPhoneNumber).setOnEditorActionListener { textView, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                AppUtils.hideKeyboard(this@SignUpActivity, etPhoneNumber)
                return@setOnEditorActionListener true
            }
            false
        }

        if (!AppUtils.isNetworkAvailable(this@SignUpActivity)) {
            showNoInternetLayout(R.id.layoutNoInternet, R.id.layoutSignUp)
        }

        // Runs on every layout pass of the scroll view, such as when the keyboard opens or closes,
        // to re-pin the scroll position.
        findViewById<ScrollView>(R.id.scrollView).viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

        // Scrolls to the bottom once, one second after setup, so the buttons are in view.
        Handler().postDelayed({
            scrollView.fullScroll(View.FOCUS_DOWN)
        }, 1000)

        val termServiceClickableSpan: ClickableSpan = TermsOfServiceSpan(this)
        val privacyPolicyClickableSpan: ClickableSpan = PrivacyPolicySpan(this)
        val textView = findViewById<TextView>(R.id.tvTermOfService)
        // make the terms of service and privacy policy parts of the text clickable
        val links = arrayOf(getString(R.string.term_service), getString(R.string.privacy_policy))
        val clickableSpans = arrayOf(termServiceClickableSpan, privacyPolicyClickableSpan)
        // The span is built over the view's current text, so each link string is located in that
        // same text.
        val spannableString = SpannableString(textView.text)
        for (i in links.indices) {
            val clickableSpan = clickableSpans[i]
            val link = links[i]
            // indexOf finds the first occurrence, so only that occurrence of each phrase becomes
            // clickable.
            val startIndexOfLink = textView.text.toString().indexOf(link)
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpans.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText(spannableString, android.widget.TextView.BufferType.SPANNABLE)

        // The credentials client is connected here and disconnected in onDestroy. requestPhoneHint
        // needs it in order to build the picker intent.
        val builder = GoogleApiClient.Builder(this)
        builder.addApi(Auth.CREDENTIALS_API)
        googleApiClient = builder.build()
        googleApiClient!!.connect()
        // The numeric consent, title and footer options are passed to the SDK as given.
        // trueCallback receives the outcome.
        val trueScope = TrueSdkScope.Builder(this, trueCallback)
                .consentMode(4)
                .consentTitleOption(0)
                .footerType(2)
                .build()
        TrueSDK.init(trueScope)
        // When TrueSDK is usable, its result comes back through onActivityResult into
        // trueCallback. Otherwise the hint picker opens right away.
        if (TrueSDK.getInstance().isUsable) {
            TrueSDK.getInstance().getUserProfile(this)
        } else {
            requestPhoneHint()
        }
    }

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val resources = this@SignUpActivity.resources
        // getIdentifier returns 0 when the resource does not exist, which leaves that bar's height
        // at 0.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        var navigationBarHeight = 0
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        // get status bar height
        var statusBarHeight = 0
        val statusBarResourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (statusBarResourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(statusBarResourceId)
        }

        // calculate your view height
        val visibleFrame = Rect()

        val window = this@SignUpActivity.window
        window.decorView.getWindowVisibleDisplayFrame(visibleFrame)
        // The result is the height hidden beyond the system bars. For example, with root 1920,
        // navigation bar 126, status bar 63 and visible frame 1731, the result is 0, so the view
        // scrolls up. If the keyboard shrinks the frame to 1000, the result is 731, so it scrolls
        // down to keep the bottom controls visible.
        val viewHeight = scrollView.rootView.height - (navigationBarHeight + statusBarHeight + visibleFrame.height());
        if (viewHeight <= 0)
            scrollView.fullScroll(View.FOCUS_UP)
        else
            scrollView.fullScroll(View.FOCUS_DOWN)

    }

    private val trueCallback = object : ITrueCallback {
        override fun onFailureProfileShared(trueError: TrueError) {
            // Only the two error types checked below start the hint picker. Any other failure is
            // only logged, and the user types the number by hand.
            Logger.d("onFailureProfileShared: " + trueError.errorType)
            // fall back to the phone number hint picker
            if (trueError.errorType == 10 || trueError.errorType == 11) {
                requestPhoneHintFromActivity(this@SignUpActivity)
            }

        }

        // No OTP flow runs here, so this event is only logged.
        override fun onOtpRequired() {
            Logger.d("onOtpRequired: ")
        }

        override fun onSuccessProfileShared(trueProfile: TrueProfile) {
            val user = trueProfile
            Logger.d("Verified Successfully firstName: " + user.firstName)
            Logger.d("Verified Successfully email: " + user.email)
            Logger.d("Verified Successfully lastName: " + user.lastName)
            Logger.d("Verified Successfully phoneNumber: " + user.phoneNumber)
            Logger.d("Verified Successfully companyName: " + user.companyName)
            Logger.d("Verified Successfully city: " + user.city)
            Logger.d("Verified Successfully payload: " + user.payload)
            Logger.d("Verified Successfully countryCode: " + user.countryCode)
            Logger.d("Verified Successfully avatarUrl: " + user.avatarUrl)
            Logger.d("Verified Successfully url: " + user.url)

            // Stored so that myStartActivity can pass it on as "trueCallerData". signIn then sends
            // the profile rather than the typed number.
            this@SignUpActivity.trueProfile = trueProfile
            signIn(this@SignUpActivity, true, trueProfile)
        }
    }

    /**
     * The picker's result returns to onActivityResult under RESOLVE_HINT. If sending the intent
     * fails, the trace is printed and the form stays empty.
     */
    private fun requestPhoneHint() {
        try {
            val builder = HintRequest.Builder()
            builder.setPhoneNumberIdentifierSupported(true)
            val request = builder.build()

            val intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, request)
            startIntentSenderForResult(intent.intentSender, RESOLVE_HINT, null, 0, 0, 0)
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to TrueSDK when it is usable, whatever the request code,
        // before the hint result is checked.
        if (TrueSDK.getInstance().isUsable) {
            TrueSDK.getInstance().onActivityResultObtained(this, resultCode, data)
        }
        // A cancelled picker, or any other request code, leaves the form unchanged.
        if (requestCode == RESOLVE_HINT && resultCode == Activity.RESULT_OK) {
            val credential = data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
            // Strips spaces, dashes and parentheses. For example, "(012) 345-678" becomes
            // "012345678" before the prefix match.
            val rawPhoneNumber = credential!!.id.replace(" ", "").replace("-", "").replace("(", "").replace(")", "")
            var countryCode: String
            var phoneNumber = rawPhoneNumber
            val countryList = NorviRex.getApp().database.getAllCountries()
            // Countries are tried in database order, and the first code that prefixes the number
            // wins. If none matches, the whole number is kept and the spinner stays as it was.
            for (index in countryList.indices) {
                countryCode = countryList[index].countryCode
                if (rawPhoneNumber.startsWith(countryCode)) {
                    phoneNumber = rawPhoneNumber.replace(countryCode, "")
                    // The spinner, code label and length limits follow the number's country.
                    findViewById<MaterialSpinner>(R.id.spCountryPicker).selectedIndex = index
                    findViewById<TextView>(R.id.tvCountryCode).text = countryCode
                    maxPhoneLength = countryList[index].mobileMaxLength
                    minPhoneLength = countryList[index].mobileMinLength
                    findViewById<EditText>(R.id.etPhoneNumber).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxPhoneLength))
                    break
                }
            }
            // At most one leading zero is removed, so "0987" becomes "987".
            if (phoneNumber.startsWith("0"))
                phoneNumber = phoneNumber.substring(1, phoneNumber.length)
            // setText passes through the length filter just set, so a number longer than
            // maxPhoneLength is cut to that length.
            findViewById<EditText>(R.id.etPhoneNumber).setText(phoneNumber)
        }
    }

    override fun onClick(view: View) {
        // The PIN button confirms with type 1, the Done button with type 0, and the phone-number
        // button only explains why the number is needed. Both confirm paths validate first and
        // stop on any error.
        when (view.id) {
            R.id.btnPin -> {
                AppUtils.hideKeyboard(this@SignUpActivity, etPhoneNumber)
                if (!validatePhoneNumber())
                    return
                showConfirmDialog(1)
            }
            R.id.btnDone -> {
                AppUtils.hideKeyboard(this@SignUpActivity, etPhoneNumber)
                if (!validatePhoneNumber())
                    return
                showConfirmDialog(0)
            }
            R.id.btnPhoneNumber -> {
                AppUtils.showAlertDialog(this@SignUpActivity, "Why my phone number?", getString(R.string.why_need_user_number), "OK", "",
                        DismissClickListener, true)
            }
            else -> {

            }
        }
    }

    /**
     * Holds the same label, limit and filter logic as the spinner listener in onCreate, driven by
     * an AdapterView position.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        findViewById<TextView>(R.id.tvCountryCode).text = countryCodes?.get(position) ?: ""
        val lengthFilters = arrayOfNulls<InputFilter>(1)
        maxPhoneLength = countries!![position].mobileMaxLength
        minPhoneLength = countries!![position].mobileMinLength

        lengthFilters[0] = InputFilter.LengthFilter(maxPhoneLength)
        findViewById<EditText>(R.id.etPhoneNumber).filters = lengthFilters
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}

    /**
     * Ends the connection opened in onCreate before the activity is torn down.
     */
    override fun onDestroy() {
        googleApiClient?.disconnect()
        super.onDestroy()
    }

    public override fun onStop() {
        // Cancels any request that signIn queued under the same "sign_in" tag.
        ApiCallManager.cancelCall("sign_in")
        super.onStop()
    }

    /**
     * Shows the country code and number, separated by a space, for the user to confirm. The edit
     * option only closes the dialog, so the user can correct the field.
     */
    private fun showConfirmDialog(type: Int) {
        val dialogEditNumber = Dialog(this@SignUpActivity)

        dialogEditNumber.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogEditNumber.setContentView(R.layout.dialog_confirm_contact)
        val tvPhone = dialogEditNumber.findViewById<View>(R.id.txt_phone) as TextView

        tvPhone.text = String.format("%s %s", findViewById<TextView>(R.id.tvCountryCode).text.toString()
                , findViewById<EditText>(R.id.etPhoneNumber).text.toString())
        (dialogEditNumber.findViewById<View>(R.id.dialog_txt_edit) as TextView).setOnClickListener(DismissDialogListener(dialogEditNumber))
        (dialogEditNumber.findViewById<View>(R.id.dialog_txt_yes) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialogEditNumber.dismiss()
                // Type 0 signs in directly. Any other value passes the raw field texts to the PIN
                // screen instead.
                if (type == 0)
                    signIn(this@SignUpActivity, false, null)
                else {
                    val intent = Intent(this@SignUpActivity, SignInWithPinActivity::class.java)
                    intent.putExtra("phone_no", findViewById<EditText>(R.id.etPhoneNumber).text.toString())
                    intent.putExtra("country_code", findViewById<TextView>(R.id.tvCountryCode).text.toString())
                    startActivity(intent)

                }

            }
        })

        dialogEditNumber.show()
    }

    /**
     * The checks run in order (empty, length range, then country code) and stop at the first
     * failure. Every length is measured after trimming leading and trailing characters at or below
     * space.
     */
    private fun validatePhoneNumber(): Boolean {
        if (TextUtils.isEmpty(etPhoneNumber.text!!.toString().trim { it <= ' ' })) {
            etPhoneNumber.error = getString(R.string.error_please_enter_phone_number)
            etPhoneNumber.requestFocus()
            return false
        }

        // For example, with min and max both 10, "98765" has length 5, which is below 10, so the
        // field shows the invalid-number error and takes focus.
        if (etPhoneNumber.text!!.toString().trim { it <= ' ' }.length > maxPhoneLength ||
                etPhoneNumber.text!!.toString().trim { it <= ' ' }.length < minPhoneLength) {
            etPhoneNumber.error = getString(R.string.error_please_enter_valid__phone_number)
            etPhoneNumber.requestFocus()
            return false
        }

        // The label stays empty when no country was loaded, so this check blocks sign-in in that
        // case.
        val countryCode = findViewById<TextView>(R.id.tvCountryCode).text.toString()
        if (TextUtils.isEmpty(countryCode.trim { it <= ' ' })) {
            AppUtils.showToast(this@SignUpActivity, getString(R.string.error_country_code), 1, true)
            return false
        }
        return true
    }

    companion object {
        /**
         * The request code that marks hint-picker results in onActivityResult.
         */
        private const val RESOLVE_HINT = 101

        /**
         * Reads the code label and the phone field at call time. The TrueSDK path sends the
         * profile, and the other path sends a SigninRequest built from those fields. Both paths
         * include the device's Android id.
         */
        fun signIn(activity: SignUpActivity, isTrueCallerVerified: Boolean, trueProfile: TrueProfile?) {
            val countryCode = activity.findViewById<TextView>(R.id.tvCountryCode).text.toString()
            val mobileNo = activity.findViewById<EditText>(R.id.etPhoneNumber).text.toString()

            val strPhone = String.format("%s %s", countryCode, mobileNo)
            val progressDialog = AppUtils.showLoadingDialog(activity, true)
            val signinRequest = SigninRequest(mobileNo, countryCode)
            val call: Call<JsonObject>
            if (isTrueCallerVerified) {
                call = NorviRex.apiClient.signinTruecaller(AppUtils.getAndroidId(activity), trueProfile)
            } else {
                call = NorviRex.apiClient.signin(AppUtils.getAndroidId(activity), signinRequest)
            }
            // Queued under "sign_in", the tag onStop cancels. The loading dialog and the number
            // details go to SignUpCallback along with the activity.
            ApiCallManager.enqueue("sign_in", call, SignUpCallback(activity, progressDialog, isTrueCallerVerified, trueProfile, mobileNo, countryCode))
        }

        /**
         * Lets the TrueSDK failure handler reach the private requestPhoneHint through the
         * companion.
         */
        fun requestPhoneHintFromActivity(activity: SignUpActivity) {
            activity.requestPhoneHint()
        }

        /**
         * Dismisses the loading dialog first, then routes by isNewUser.
         */
        fun myStartActivity(activity: SignUpActivity, progressDialog: ProgressDialog?) {
            AppUtils.dismissDialog(progressDialog)
            if (activity.isNewUser) {
                val intent = Intent(activity, CompleteProfileActivity::class.java)
                intent.putExtra("phone_no", activity.phoneNumber)
                intent.putExtra("country_code", activity.countryCode)
                intent.putExtra("trueCallerData", activity.trueProfile)
                intent.putExtra("new_user", activity.isNewUser)
                // NEW_TASK together with CLEAR_TASK clears the existing task, so the user cannot
                // navigate back to sign-up.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent)
            } else {
                val intent = Intent(activity, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                // The main screen receives isPinSet, and the sign-up activity also finishes
                // itself.
                intent.putExtra("is_set_pin", activity.isPinSet)
                activity.startActivity(intent)
                activity.finish()
            }
        }
    }

}
