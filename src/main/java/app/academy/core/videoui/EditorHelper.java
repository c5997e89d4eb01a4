/*
 * Hands a prepared FFmpeg argument list to the library and turns its completion callbacks into the
 * two Listener calls. The listener field must be set before run, since every outcome calls it.
 */
package app.academy.core.videoui;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

/**
 * Runs the FFmpeg command that makes the edited clip and tells listener how it ended.
 */
public class EditorHelper {
    public Listener listener;

    public interface Listener {
        /** The edited clip is written to videoPath. */
        void onVideoSaved(String videoPath);

        void onVideoSaveFailed(String message);
    }

    /**
     * outputPath is not given to FFmpeg here. It must match the output inside command, and it is
     * only echoed back on success.
     */
    public void run(FFmpeg ffmpeg, String[] command, final String outputPath) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    listener.onVideoSaved(outputPath);
                }

                @Override
                public void onFailure(String message) {
                    listener.onVideoSaveFailed(message);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // A second command started while one is still running fails at once instead of
            // waiting.
            listener.onVideoSaveFailed(e.getMessage());
        }
    }
}
