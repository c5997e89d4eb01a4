/*
 * Receives the reply to a save-student request. After closing the save dialog, it toasts an error,
 * or finishes with RESULT_OK when photoPath is empty. Otherwise it wraps the photo file as a
 * multipart part and enqueues an upload_media call tagged STUDENT. That call uses the device's
 * Android id and the token read from accessToken2, and a new loading dialog goes to
 * StudentMediaUploadCallback.
 */
package academy.ui.handlers

import android.app.Activity
import android.app.Dialog
import app.common.AppUtils
import com.norvirex.academy.NorviRex
import com.norvirex.academy.activity.AddStudentActivityKt
import com.norvirex.academy.api.ApiCallManager
import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.request.ProgressRequestBody
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.orhanobut.logger.Logger
import java.io.File

/**
 * Handles the save-student response. When a photo path is set, it starts a media upload before the
 * screen closes.
 */
class AddStudentDataCallback(val addStudentActivity: AddStudentActivityKt, val dialog: Dialog) : CallbackAdapter() {

    override fun onApiResponse(errorResponse: ErrorResponse?, baseResponse: BaseResponse?) {
        // The dialog passed in is dismissed first, so it closes on both the error path and the
        // success path.
        AppUtils.dismissDialog(dialog)
        if (errorResponse != null) {
            Logger.d("addStudentData err " + errorResponse.message)
            AppUtils.showToast(addStudentActivity, errorResponse.message, 1, false)
            return
        }
        // A null baseResponse without an error throws at this !!.
        Logger.d("addStudentData Response " + baseResponse!!.jsonObject)
        // The id from the save response is the upload target unless the student already has a
        // positive id.
        var studentId = baseResponse.jsonObject.optInt("id")

        // With no photo to upload, the screen returns RESULT_OK right away.
        if (AppUtils.isEmpty(addStudentActivity.photoPath)) {
            addStudentActivity.setResult(Activity.RESULT_OK)
            addStudentActivity.finish()
        } else {
            // an already saved student uploads the photo under its own id
            if (addStudentActivity.student != null && (addStudentActivity.student?.studentId ?: -1) > 0) {
                // A new student saved with reply id 15 uploads under 15, while editing student 9
                // uploads under 9 whatever the reply holds.
                studentId = addStudentActivity.student!!.studentId!!
            }
            Logger.d("coach ID " + studentId)
            val body = ProgressRequestBody.createMultipartBodyPart(File(addStudentActivity.photoPath), null)
            // A new loading dialog covers the upload and is handed to StudentMediaUploadCallback.
            val dialog = AppUtils.showLoadingDialog(addStudentActivity, true)
            // The screen is not finished on this path; only the empty photoPath branch calls
            // finish.
            ApiCallManager.enqueue("upload_media", NorviRex.apiClient.uploadMedia(AppUtils.getAndroidId(addStudentActivity), NorviRex.getApp().accessToken2, "STUDENT", null, null, null, studentId, body), StudentMediaUploadCallback(addStudentActivity, dialog))
        }
    }
}
