package app.academy.core.videoui

import android.content.Intent
import android.view.View

import com.norvirex.academy.R
import com.norvirex.academy.videoanalysis.VideoClipActivity
import com.norvirex.academy.videoanalysis.VideoStreamingActivity

import g.g.a.a.a.b
import s.b.d.f
import s.b.e.m0

/**
 * Item clicks for the clip list. The menu icon opens a popup, and any other item click streams the
 * clip.
 */
class VideoClipClickListener(
    private val activity: VideoClipActivity
) : g.g.a.a.a.f.a() {

    override fun g(adapter: b<*, *>, view: View, position: Int) {
        if (view.id == R.id.ivMenu) {
            val selectedClip = activity.clipDataList[position]
            val popup = m0(activity, view)
            val inflater: f = f(popup.a)
            inflater.inflate(R.menu.video_option_menu, popup.b)
            // The shared video menu is reused, so download and analyze are hidden here.
            popup.b.findItem(R.id.action_download).isVisible = false
            popup.b.findItem(R.id.action_delete).isVisible = true
            popup.b.findItem(R.id.action_analyze).isVisible = false
            popup.d = VideoClipMenuListener(activity, selectedClip, position)
            popup.show() //showing popup menu
        }
    }

    /**
     * position indexes clipDataList directly, so it must follow the adapter's list order.
     */
    override fun i(adapter: b<*, *>, view: View, position: Int) {
        val clip = activity.clipDataList[position]
        val intent = Intent(activity, VideoStreamingActivity::class.java)
        // The streaming screen gets the clip's path under the extra_video_url key.
        intent.putExtra("extra_video_url", clip.clipPath)
        activity.startActivity(intent)
    }
}
