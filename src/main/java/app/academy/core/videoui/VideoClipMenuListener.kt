/*
 * Handles popup menu actions for one clip of VideoClipActivity, using the clip and adapter
 * position captured when VideoClipClickListener built it. Delete waits for the positive button of
 * a confirmation dialog before calling VideoClipActivity.deleteClip, while download and share run
 * at once. Every click returns true, so the menu treats it as consumed.
 */
package app.academy.core.videoui

import android.content.DialogInterface
import android.view.MenuItem

import com.norvirex.academy.R
import com.norvirex.academy.model.VideoAnalysisClipModelKt
import com.norvirex.academy.videoanalysis.VideoClipActivity

import app.common.AppUtils
import androidx.appcompat.widget.PopupMenu

class VideoClipMenuListener(
    private val activity: VideoClipActivity,
    private val clip: VideoAnalysisClipModelKt?,
    private val position: Int
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete -> {
                // Only the two named buttons act: the negative one just closes the dialog, and any
                // other button id does nothing.
                val onClickListener = DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        DialogInterface.BUTTON_NEGATIVE -> {
                            dialog.dismiss()
                        }
                        DialogInterface.BUTTON_POSITIVE -> {
                            dialog.dismiss()
                            VideoClipActivity.deleteClip(activity, clip!!, position)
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
                // Download and delete require a non-null clip, while share first checks for null
                // and for an empty clipPath and otherwise does nothing.
                VideoClipActivity.downloadClip(activity, clip!!)
            }
            R.id.action_share -> {
                if (clip != null && !AppUtils.isEmpty(clip.clipPath)) {
                    AppUtils.shareImage(
                        activity, "video/*", clip.clipPath, "Share via",
                        activity.getString(R.string.share_video_text, clip.clipDisplayName)
                    )
                }
            }
        }
        return true
    }
}
