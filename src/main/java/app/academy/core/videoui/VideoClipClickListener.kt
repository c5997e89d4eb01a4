/*
 * Routes taps on VideoClipActivity's clip list. A tap on a row's ivMenu opens a popup built from
 * video_option_menu, and a tap on the row itself starts VideoStreamingActivity with the clip's
 * clipPath. Both paths index activity.clips by adapter position, so that list must stay in step
 * with the adapter's data.
 */
package app.academy.core.videoui

import android.content.Intent
import android.view.View

import com.norvirex.academy.R
import com.norvirex.academy.videoanalysis.VideoClipActivity
import com.norvirex.academy.videoanalysis.VideoStreamingActivity

import com.chad.library.adapter.base.BaseQuickAdapter
import android.view.MenuInflater
import androidx.appcompat.widget.PopupMenu
import com.chad.library.adapter.base.listener.OnItemClickListener

class VideoClipClickListener(
    private val activity: VideoClipActivity
) : OnItemClickListener() {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.ivMenu) {
            val selectedClip = activity.clips[position]
            val popup = PopupMenu(activity, view)
            val inflater: MenuInflater = popup.menuInflater
            inflater.inflate(R.menu.video_option_menu, popup.menu)
            // The shared menu is trimmed for clips by hiding download and analyze and showing
            // delete, while share keeps the menu's own setting.
            popup.menu.findItem(R.id.action_download).isVisible = false
            popup.menu.findItem(R.id.action_delete).isVisible = true
            popup.menu.findItem(R.id.action_analyze).isVisible = false
            popup.setOnMenuItemClickListener(VideoClipMenuListener(activity, selectedClip, position))
            popup.show() //showing popup menu
        }
    }

    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val clip = activity.clips[position]
        val intent = Intent(activity, VideoStreamingActivity::class.java)
        intent.putExtra("extra_video_url", clip.clipPath)
        activity.startActivity(intent)
    }
}
