/*
 * Pure string builders: neither method creates or checks files, and SaveCallback feeds
 * newClipPath's result into overlayCommand as the output.
 */
package app.academy.core.videoui;

import java.io.File;

import app.common.AppUtils;

/**
 * Output names and FFmpeg arguments of the clip editor.
 */
public class VideoUtils {

    /** A new file name for an edited clip in the app's video folder. */
    public String newClipPath() {
        // Relies on getVideoDirectory ending with a separator; for example, at time 1700000000000
        // it gives that folder plus clip_1700000000000.mp4.
        return AppUtils.getVideoDirectory() + "clip_" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Lays the drawing over every frame of the video. The drawing was made on the video as shown on
     * screen, so it is scaled to the video's own size first; the sound is copied unchanged.
     */
    public String[] overlayCommand(String videoPath, String imagePath, int videoWidth, int videoHeight, String outputPath) {
        // -y overwrites an existing output. Input 1 (the PNG) is scaled, then placed at the
        // top-left corner of input 0.
        return new String[]{"-y", "-i", videoPath, "-i", imagePath,
                "-filter_complex", "[1:v]scale=" + videoWidth + ":" + videoHeight + "[drawing];[0:v][drawing]overlay=0:0",
                "-c:a", "copy", new File(outputPath).getAbsolutePath()};
    }
}
