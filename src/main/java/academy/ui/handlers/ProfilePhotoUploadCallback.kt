/*
 * Completes the profile flow once the photo upload responds. The progress dialog is closed in
 * every case, and an error shows the server message. On success, the returned photo url is stored
 * on the user and saved, the cached true_profile data and saved image path are cleared, and the
 * activity moves to the main screen.
 */
package academy.ui.handlers

import android.widget.Toast
import app.common.AppUtils
import app.common.PrefKeys
import app.common.PreferenceStore
import com.orhanobut.logger.Logger
import com.norvirex.academy.NorviRex
import com.norvirex.academy.activity.CompleteProfileActivity
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.model.User
import com.google.gson.JsonObject

class ProfilePhotoUploadCallback(val activity: CompleteProfileActivity, val user: User) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, jsonResponse: BaseResponse?) {
        AppUtils.dismissDialog(activity.progressDialog)
        if (error != null) {
            AppUtils.showToast(activity, error.message, Toast.LENGTH_LONG, false)
        } else {
            NorviRex.getInstance().trueProfile = null
            PreferenceStore.getInstance(NorviRex.getInstance()).remove("true_profile")
            Logger.d("Upload response: %s" + jsonResponse)
            val json = jsonResponse?.data as JsonObject
            // The response data must be a JSON object that holds url, because the url value is
            // read without a presence check.
            user.photo = json.get("url").asString
            // The user given at construction is the one updated here, and it replaces the app's
            // stored user.
            NorviRex.getInstance().setUser(user.toJson())
            PreferenceStore.getInstance(activity).putValue(PrefKeys.profileImagePathKey, "")
            activity.finishToMain()
        }
    }
}
