/*
 * Full-screen player for a video URL passed under extra_video_url. onCreate hides the action bar
 * and shows a cancelable Buffering dialog. It then attaches a MediaController to videoview and
 * sets its URI. Finally it requests focus, starts playback and registers
 * VideoStreamingPreparedListener with this activity.
 */
package com.norvirex.academy.videoanalysis

import android.app.ProgressDialog
import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import app.academy.core.videoui.VideoStreamingPreparedListener
import com.norvirex.academy.R
import androidx.appcompat.app.AppCompatActivity
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_video_streaming.*

class VideoStreamingActivity : AppCompatActivity() {
    var videoUrl: String? = null
    // Created in onCreate before the video is set up. It is public and lateinit, so code holding
    // the activity can use it only after that point.
    lateinit var progressDialog: ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_streaming)
        supportActionBar?.hide()
        videoUrl = intent.getStringExtra("extra_video_url")
        Logger.d(videoUrl)

        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Buffering...")
        progressDialog.isIndeterminate = false
        progressDialog.setCancelable(true)
        progressDialog.show()

        try {
            val mediaController = MediaController(this)
            mediaController.setAnchorView(videoview)
            val videoUri: Uri = Uri.parse(videoUrl)
            videoview.setMediaController(mediaController)
            videoview.setVideoURI(videoUri)
        } catch (e: Exception) {
            Logger.e("Error", e.message)
            e.printStackTrace()
            progressDialog.dismiss()
        }

        videoview.requestFocus()
        videoview.start()
        videoview.setOnPreparedListener(VideoStreamingPreparedListener(this))
    }

}
