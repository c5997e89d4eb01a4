/*
 * Handles the server reply to a sign-up request from SignUpActivity. After the dialog closes, an
 * error is logged and shown as a toast. Otherwise the new-user, campaign and pin flags are copied
 * from the reply onto the activity. With a Truecaller profile, the user is signed in at once: the
 * token is added, the user is stored on the app and in tbl_UserMaster, and the next screen starts.
 * Without one, the phone number, country code and flags are sent to VerificationActivity.
 */
package app.login.auth

import android.app.Dialog
import android.content.Intent
import app.common.AppUtils
import com.norvirex.academy.NorviRex
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.login.SignUpActivity
import com.norvirex.academy.login.VerificationActivity
import com.norvirex.academy.model.User
import com.google.gson.JsonObject
import com.truecaller.android.sdk.TrueProfile
import com.orhanobut.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class SignUpCallback(private val activity: SignUpActivity,
                     private val dialog: Dialog,
                     private val isTrueCaller: Boolean,
                     private val trueProfile: TrueProfile?,
                     private val phoneNo: String,
                     private val countryCode: String)
    : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, response: BaseResponse?) {
        AppUtils.dismissDialog(dialog)
        if (error != null) {
            Logger.d("sign in response: %s", error.code)
            AppUtils.showToast(activity, error.message, 1, false)
            return
        }

        Logger.d("sign in response: %s", response)
        // The cast throws if data is null or not an object. The same data is then parsed with
        // org.json, whose opt reads return false, 0 or an empty string for missing keys.
        val data = response?.data as JsonObject
        try {
            val json = JSONObject(data.toString())
            activity.isNewUser = json.optBoolean("is_new")
            // Only the value 1 counts as a started campaign; 0, a missing key or any other number
            // gives false.
            activity.isCampaignStart = json.optInt("is_campaign_start") == 1
            activity.isPinSet = json.optBoolean("is_pin")
            if (isTrueCaller) {
                val dataJson = response.data as JsonObject

                // dataJson and response.data are the same object, so the token is present for both
                // setUser and User.fromJson. As a result, the app user and the saved row both
                // carry it.
                dataJson.addProperty("access_token", response.accessToken)
                NorviRex.getApp().setUser(response.data as JsonObject)

                // In this branch the phone number and country code are taken from the reply, not
                // from the constructor values.
                activity.phoneNumber = json.optString("mobile")
                activity.countryCode = json.optString("country_code")
                NorviRex.getApp().trueProfile = trueProfile
                val user = User.fromJson(dataJson)
                NorviRex.getApp().database.bulkInsert("tbl_UserMaster", arrayOf(user.contentValue))

                SignUpActivity.myStartActivity(activity, activity.progressDialog)
            } else {
                val intent = Intent(activity, VerificationActivity::class.java)
                intent.putExtra("phone_no", phoneNo)
                intent.putExtra("country_code", countryCode)
                intent.putExtra("new_user", activity.isNewUser)
                intent.putExtra("is_set_pin", activity.isPinSet)
                // pass on the five-digit code found in the server message
                AppUtils.findMatch(data.get("message").asString, "\\d{5}")?.let {
                    intent.putExtra("otp_from_api_response", it)
                }

                activity.startActivity(intent)
            }
        } catch (e: JSONException) {
            // Only the JSONObject parse can throw this exception. After it is caught, the user
            // stays on the sign-up screen and no message is shown.
            e.printStackTrace()
        }

    }

}
