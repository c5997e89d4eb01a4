/*
 * Handles the result of an instance ID request. On success it stores the push token in the shared
 * holder and sends it to the server; on failure it only logs. The token goes in the request body,
 * and the device's Android ID and the app's accessToken2 go as further call arguments.
 * PushTokenCallback receives the server reply and only logs it.
 */
package app.academy.core

import app.common.AppUtils
import com.norvirex.academy.NorviRex
import com.norvirex.academy.MainActivity
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.request.UpdatePushToken
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.gson.JsonObject
import kotlin.jvm.internal.Ref
import com.google.firebase.iid.InstanceIdResult
import com.orhanobut.logger.Logger

class PushTokenListener(val activity: MainActivity, val tokenHolder: Ref.ObjectRef<String?>) : OnCompleteListener<InstanceIdResult> {
    override fun onComplete(task: Task<InstanceIdResult>) {
        // On failure the holder is left untouched, so it keeps whatever value it had before.
        if (!task.isSuccessful) {
            Logger.d("getInstanceId failed" + task.exception)
            return
        }

        // Get new Instance ID token
        tokenHolder.element = task.result?.token

        // Log
        Logger.d("token >> " + tokenHolder.element)

        val updatePushToken = UpdatePushToken(tokenHolder.element)

        //api call
        ApiCallManager.enqueue("update_push_token", NorviRex.apiClient.updatePushToken(AppUtils.getAndroidId(activity), NorviRex.getApp().accessToken2, updatePushToken), PushTokenCallback())
    }

    class PushTokenCallback : CallbackAdapter() {
        override fun onApiResponse(
            errorResponse: ErrorResponse?,
            baseResponse: BaseResponse?
        ) {

            if (errorResponse != null) {
                Logger.e("update_push_token err $errorResponse")
                return
            }

            // The cast expects data to be a JSON object; null data or data of another type makes
            // it throw.
            val apiResponse = baseResponse?.data as JsonObject
            Logger.d("update_push_token succ $apiResponse")
        }
    }
}
