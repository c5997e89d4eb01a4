/*
 * Handles the profile-completion API response. On error, it closes the progress dialog and shows
 * the server message. On success, it logs a sign-up analytics event, marks the PIN as set, copies
 * the returned name and city id into the cached user, clears the stored true_profile data and
 * starts the profile picture upload.
 */
package academy.ui.handlers

import android.widget.Toast
import app.academy.core.AnalyticsTracker
import app.common.AppUtils
import app.common.PreferenceStore
import com.orhanobut.logger.Logger
import com.norvirex.academy.NorviRex
import com.norvirex.academy.activity.CompleteProfileActivity
import com.norvirex.academy.api.ApiConstant
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.google.gson.JsonObject

class CompleteProfileCallback(val activity: CompleteProfileActivity) : CallbackAdapter() {

    override fun onApiResponse(error: ErrorResponse?, jsonResponse: BaseResponse?) {
        if (error != null) {
            AppUtils.dismissDialog(activity.progressDialog)
            AppUtils.showToast(activity, error.message, Toast.LENGTH_LONG, false)
        } else {
            // A failing analytics call is caught and printed, so it cannot stop the profile from
            // being saved.
            try {
                AnalyticsTracker.getInstance(activity).logEvent("sign_up", "item_name", "OTP", "value", "true")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            PreferenceStore.getInstance(activity).putValue("pref_is_set_pin", true)
            val user = NorviRex.getInstance().user
            Logger.d("response" + jsonResponse?.data.toString())
            val json = jsonResponse?.data as JsonObject
            // Only keys that are present in the response overwrite the user; a missing name or
            // city id keeps its old value.
            if (json.has("name")) user.name = json.get("name").asString
            if (json.has(ApiConstant.UpdateUserProfile.CITY_ID)) user.cityId = json.get(ApiConstant.UpdateUserProfile.CITY_ID).asInt
            // The updated user is saved before the true_profile data is cleared and the upload
            // begins.
            NorviRex.getInstance().setUser(user.toJson())
            NorviRex.getInstance().trueProfile = null
            PreferenceStore.getInstance(NorviRex.getInstance()).remove("true_profile")
            CompleteProfileActivity.uploadProfilePicture(activity)
        }
    }
}
