/*
 * Handles the server's reply to a video delete request for VideoAnalysisActivity. The progress
 * dialog is dismissed first in every case. An error reloads the list, and success removes the row
 * at the position captured when the callback was built.
 */
package app.academy.core.videoui

import android.app.ProgressDialog

import com.norvirex.academy.api.CallbackAdapter
import com.norvirex.academy.api.response.BaseResponse
import com.norvirex.academy.api.response.ErrorResponse
import com.norvirex.academy.videoanalysis.VideoAnalysisActivity
import com.norvirex.academy.videoanalysis.VideoAnalysisActivity.Companion.reloadVideoList

import org.json.JSONException

import app.common.AppUtils
import com.orhanobut.logger.Logger

class DeleteVideoCallback(
    private val activity: VideoAnalysisActivity,
    private val progressDialog: ProgressDialog?,
    private val position: Int
) : CallbackAdapter() {
    override fun onApiResponse(error: ErrorResponse?, baseResponse: BaseResponse?) {
        AppUtils.dismissDialog(progressDialog)
        if (error != null) {
            Logger.d("Error get_s3_credentials", error.toString())
            // On failure the list is reloaded through reloadVideoList rather than left as shown.
            activity.reloadVideoList(null, null, false)
            return
        }
        Logger.d("Success get_s3_credentials: $baseResponse")
        try {
            val adapter = activity.videoAdapter!!
            // The size check skips removal when position is past the end of adapter.data.
            if (adapter.data.size > position) {
                adapter.data.removeAt(position)
                // notifyItemRemoved after removeAt updates just that row, so position must still
                // index the chosen video when the reply arrives.
                adapter.notifyItemRemoved(position)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
