/*
 * Handles the popup menu actions for one video row of VideoAnalysisActivity, holding the video and
 * the adapter position given at construction. Delete asks for confirmation, and only the positive
 * button passes the video and position to deleteVideoRecord. Download, share and analyze act at
 * once. Every branch returns true, so each click counts as handled, including unknown item ids.
 */
package app.academy.core.videoui

import android.content.DialogInterface
import android.view.MenuItem

import com.norvirex.academy.NorviRex
import com.norvirex.academy.R
import com.norvirex.academy.model.VideoAnalysisModelKt
import com.norvirex.academy.videoanalysis.VideoAnalysisActivity
import com.norvirex.academy.videoanalysis.VideoAnalysisActivity.Companion.downloadVideo

import app.common.AppUtils
import androidx.appcompat.widget.PopupMenu

class VideoAnalysisMenuListener(
    private val activity: VideoAnalysisActivity,
    private val video: VideoAnalysisModelKt?,
    private val position: Int
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete -> {
                // The listener is built before the dialog so both buttons share it, and any other
                // button id falls through with no action.
                val onClickListener = DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        DialogInterface.BUTTON_NEGATIVE -> {
                            dialog.dismiss()
                        }
                        DialogInterface.BUTTON_POSITIVE -> {
                            dialog.dismiss()
                            VideoAnalysisActivity.deleteVideoRecord(activity, video!!, position)
                        }
                    }
                }
                AppUtils.showAlertDialog(
                    activity,
                    activity.getString(R.string.mnu_title_delete),
                    activity.getString(R.string.alert_msg_confirmed_delete_video),
                    "YES",
                    "NO",
                    onClickListener,
                    true
                )
            }
            R.id.action_download -> {
                // The delete, download and analyze branches require a non-null video; only share
                // checks for null.
                activity.downloadVideo(video!!)
            }
            R.id.action_share -> {
                // Sharing is skipped silently when the video or its videoPath is missing or empty.
                if (video != null && !AppUtils.isEmpty(video.videoPath)) {
                    AppUtils.shareImage(
                        activity, "video/*", video.videoPath, "Share via",
                        activity.getString(R.string.share_video_text, video.videoDisplayName)
                    )
                }
            }
            R.id.action_analyze -> {
                val norviRex = NorviRex.getApp()
                val database = NorviRex.database
                // The record is re-read from the database by pkVideoId, so selectedVideo holds the
                // stored copy rather than the row's model. saveClipMapping runs only when that
                // lookup found one.
                val model = database.getVideoById(video!!.pkVideoId)

                activity.selectedVideo = model

                if (activity.selectedVideo != null) {
                    activity.saveClipMapping("")
                }
            }
        }
        return true
    }
}
