/*
 * Receives the reply to an app version update from MainActivity. The activity's loading flag is
 * cleared before anything else, so it is reset on both error and success, and each outcome is
 * logged at error level.
 */
package app.academy.core

import com.norvirex.academy.MainActivity
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class UpdateVersionCallback(private val activity: MainActivity) : CallbackAdapter() {
    override fun onApiResponse(err: ErrorResponse?, result: BaseResponse?) {
        activity.loading = false
        if (err != null) {
            Logger.e("update-app-version err $err")
            return
        }
        val response = result?.data as JsonObject
        Logger.e("update-app-version succ $response")
    }
}
