/*
 * Signs the user out on the device whenever the sign-out request returns: err and result are never
 * read, so errors are handled the same as success. It closes the progress dialog, clears stored
 * preferences and the cached user, then starts SignUpActivity as the root of a new task.
 */
package app.academy.core

import android.app.ProgressDialog
import android.content.Intent
import app.common.AppUtils
import app.common.PrefKeys
import app.common.PreferenceStore
import com.norvirex.academy.NorviRex
import com.norvirex.academy.MainActivity
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.login.SignUpActivity

class SignOutCallback(private val activity: MainActivity, private val progressDialog: ProgressDialog) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, result: BaseResponse?) {
        AppUtils.dismissDialog(progressDialog)

        PreferenceStore.getInstance(activity).clearAll()
        // These writes come after clearAll, so the profile image path and app version keys end up
        // reset and the sync time is removed.
        PreferenceStore.getInstance(activity).putValue(PrefKeys.profileImagePathKey, "")
        PreferenceStore.getInstance(activity).putValue("key_app_version", "")
        PreferenceStore.getInstance(activity).remove("sync_date_time")

        val instance = NorviRex.getApp()
        instance.user = null
        PreferenceStore.getInstance(instance).remove("current_user")

        val intent = Intent(activity, SignUpActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes MainActivity and every other activity in the
        // task, so Back cannot return to signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
    }
}
