/*
 * Ties the preview's MediaPlayer to its TextureView. When the surface appears, a player is built
 * on it from the activity's videoPath and stored in the activity only if preparation succeeds.
 * Size changes and frame updates are ignored.
 */
package app.academy.core.videoui;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.norvirex.academy.videoanalysis.PreviewVideoActivity;

import java.io.IOException;

/**
 * Creates the preview's player once the TextureView's surface exists. The player is prepared but
 * not started: the play button starts it.
 */
public class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
    private final PreviewVideoActivity activity;

    public VideoSurfaceListener(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(activity.videoPath);
            mediaPlayer.setSurface(new Surface(surfaceTexture));
            // prepare is synchronous, so this blocks the calling thread until the file is ready to
            // play.
            mediaPlayer.prepare();
            // The completion listener is attached only after prepare succeeds, and the player is
            // published to the activity last.
            mediaPlayer.setOnCompletionListener(activity.completionListener);
            activity.mediaPlayer = mediaPlayer;
        } catch (IOException | RuntimeException e) {
            Log.e(PreviewVideoActivity.TAG, "cannot play " + activity.videoPath, e);
            // Releases the failed player; activity.mediaPlayer keeps whatever it held before,
            // possibly null.
            mediaPlayer.release();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false leaves releasing the SurfaceTexture to the app rather than the
        // TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
