package app.academy.core.videoui

import android.media.MediaPlayer
import com.norvirex.academy.videoanalysis.VideoStreamingActivity

/**
 * A callback to be invoked when the media source is ready for playback.
 */
class VideoStreamingPreparedListener(private val activity: VideoStreamingActivity) : MediaPlayer.OnPreparedListener {
    
    /**
     * Playback is ready, so the loading dialog is closed. progressDialog must be set before
     * preparation completes.
     */
    override fun onPrepared(mediaPlayer: MediaPlayer) {

        activity.progressDialog!!.dismiss()
    }
}
