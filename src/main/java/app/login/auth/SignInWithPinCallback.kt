/*
 * Completes a PIN sign-in. The progress dialog is dismissed first so that it closes on both
 * outcomes, and an error is logged and shown as a toast. On success, a login event goes to
 * analytics and the access token is copied into the returned user data. The user is then stored on
 * the app, the set-pin preference is saved as true and the app restarts into its main activity.
 */
package app.login.auth

import android.app.ProgressDialog
import app.academy.core.AnalyticsTracker
import app.common.AppUtils
import app.common.PreferenceStore
import com.norvirex.academy.NorviRex
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.login.SignInWithPinActivity
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class SignInWithPinCallback(private val activity: SignInWithPinActivity, private val progressDialog: ProgressDialog) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
        AppUtils.dismissDialog(progressDialog)

        if (error != null) {
            Logger.d("signinWithPin: %s", error)
            AppUtils.showToast(activity, error.message, 1, false)
            return
        }



        try {
            // Analytics failures are caught and printed, so they cannot stop the sign-in steps
            // that follow.
            AnalyticsTracker.getInstance(activity).logEvent("login", "item_name", "OTP", "value", "true")

        } catch (e: Exception) {
            e.printStackTrace()
        }


        Logger.d("signinWithPin: %s", response)

        (response?.data as JsonObject).addProperty("access_token", response.accessToken)
        NorviRex.getApp().setUser(response.data as JsonObject)

        // The store is dereferenced with !!, so a null instance throws before the restart.
        PreferenceStore.getInstance(activity)!!.putValue("pref_is_set_pin", true)

        SignInWithPinActivity.restartToMainActivity(activity)

    }
}
