/*
 * Plays a video once, fitted to the screen, with no controls. onCreate reads the path from "DATA"
 * and takes the shown size from the metadata, swapping width and height at 90 or 270 rotation. It
 * sizes the TextureView to fit the display, then creates and starts a MediaPlayer once the view's
 * surface texture is available. The player is released on back and in onDestroy.
 */
package com.norvirex.academy.videoanalysis;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvirex.academy.R;

import java.io.IOException;

public class VideoPreviewActivity extends AppCompatActivity {
    public TextureView previewSurface;
    public String videoPath = "";
    public int videoWidth = 0, videoHeight = 0, displayWidth, displayHeight, scaledWidth, scaledHeight;
    public MediaPlayer mediaPlayer;

    @Override
    public void onBackPressed() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        previewSurface = findViewById(R.id.videoPreview);
        // "DATA" is read as a plain file path, both for the metadata reader and for the player.
        videoPath = getIntent().getStringExtra("DATA");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // A missing rotation tag counts as 0; at 90 or 270 the stored width and height are swapped
        // to the shown orientation.
        int rotationCode = rotation == null ? 0 : Integer.parseInt(rotation);
        if (rotationCode == 90 || rotationCode == 270) {
            videoHeight = (Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            videoWidth = (Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        } else {
            videoWidth = (Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            videoHeight = (Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        }
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        displayHeight = displayMetrics.heightPixels;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;

        Log.d("video_width >> ", videoWidth + " video_height >> " + videoHeight);
        Log.d("display_width >> ", displayWidth + " display_height >> " + displayHeight);
        // Fit the video to the display width, or to the display height when it would be too tall
        double newWidth = displayWidth;
        // Example: on a 1080x2340 display, a 1280x720 clip gives 1080*720/1280 = 607.5, so the
        // view is 1080 by 607 after the int cast.
        double newHeight = newWidth * videoHeight / videoWidth;
        if (newHeight > displayHeight) {
            // When the width-based height is taller than the display, the height is used instead.
            // For example, 1080x1920 on a 1080x1800 display gives 1012x1800.
            newWidth = (double) videoWidth * displayHeight / videoHeight;
            newHeight = displayHeight;
        }

        scaledWidth = (int) newWidth;
        scaledHeight = (int) newHeight;
        Log.d("new size>>", "W = " + scaledWidth + " H = " + scaledHeight);
        previewSurface.getLayoutParams().width = scaledWidth;
        previewSurface.getLayoutParams().height = scaledHeight;

        previewSurface.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Wraps the texture so MediaPlayer can render into it.
                Surface surface = new Surface(surfaceTexture);
                try {
                    mediaPlayer = new MediaPlayer();
                    Log.d("VideoPath>>", videoPath);
                    mediaPlayer.setDataSource(videoPath);
                    mediaPlayer.setSurface(surface);
                    // prepare runs synchronously, so start below only runs once the player is
                    // ready.
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(completionListener);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.start();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning true lets the view release the SurfaceTexture when it is destroyed.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

    }

    /**
     * Does nothing at the end of playback, so the last frame stays on screen.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {

        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released if it was ever created.
        if (mediaPlayer != null)
            mediaPlayer.release();
    }
}
