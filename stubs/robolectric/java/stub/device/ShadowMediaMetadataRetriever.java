package stub.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's media decoders behind MediaMetadataRetriever, which the Robolectric host does not
 * have: it reads the video file itself with this machine's ffprobe (length, size, rotation) and ffmpeg (frames).
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {
    private final Map<String, String> probed = new HashMap<>();
    private String path;

    @Implementation
    protected void setDataSource(String path) {
        byte[] found = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:stream_side_data=rotation:format=duration", "-of", "default=nw=1", path);
        if (found == null) {
            throw new IllegalArgumentException("setDataSource failed: " + path);
        }
        for (String line : new String(found, StandardCharsets.UTF_8).split("\n")) {
            String[] pair = line.trim().split("=", 2);
            if (pair.length == 2) {
                probed.put(pair[0], pair[1]);
            }
        }
        this.path = path;
    }

    /** The app hands it file Uris. */
    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        setDataSource(uri.getPath());
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return probed.containsKey("duration") ? String.valueOf(Math.round(Double.parseDouble(probed.get("duration")) * 1000)) : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return probed.get("width");
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return probed.get("height");
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                // ffprobe counts degrees anticlockwise, Android clockwise.
                return String.valueOf((360 - Integer.parseInt(probed.getOrDefault("rotation", "0"))) % 360);
            // Every other key gives null here, including ones such as the MIME type or bitrate
            // that a device's retriever fills in.
            default:
                return null;
        }
    }

    /** The frame shown at that time; none past the end of the video. */
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        // The option is ignored; on a device it chooses between the nearest sync frames and the
        // exact frame at that time.
        byte[] png = run("ffmpeg", "-v", "error", "-ss", timeUs + "us", "-i", path, "-frames:v", "1", "-f", "image2pipe",
                "-c:v", "png", "-");
        return png == null || png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** What the program prints, or null when it fails. */
    private static byte[] run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] out = process.getInputStream().readAllBytes();
            return process.waitFor() == 0 ? out : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
