package stub.device;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/**
 * Stand-in for the device's media player behind MediaPlayer: Robolectric's player, which needs to be told how
 * long a video is; this tells it the length of the video file the app hands it (read as MediaMetadataRetriever
 * reads it, see ShadowMediaMetadataRetriever).
 */
@Implements(MediaPlayer.class)
public class ShadowFileMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Zero is the preparation delay, so Robolectric's player prepares without waiting,
            // where a device takes time to load the file.
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo(duration, 0));
        } catch (IllegalArgumentException notAVideo) {
            // Robolectric's player then refuses it.
        }
        super.setDataSource(path);
    }
}
