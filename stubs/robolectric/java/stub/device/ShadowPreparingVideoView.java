package stub.device;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Stand-in for the device's playback behind VideoView: Robolectric's view, which never gets ready by itself. As on
 * a device, once the video it is given has loaded (it can be read, see ShadowMediaMetadataRetriever) it tells the
 * app's prepared listener.
 */
@Implements(VideoView.class)
public class ShadowPreparingVideoView extends ShadowVideoView {

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                new MediaMetadataRetriever().setDataSource(uri.toString());
            } catch (IllegalArgumentException unreadable) {
                return;
            }
            if (getOnPreparedListener() != null) {
                // The listener gets a new, unprepared MediaPlayer, not the view's own player as on
                // a device.
                getOnPreparedListener().onPrepared(new MediaPlayer());
            }
        });
    }
}
