/*
 * Only logs the outcome of loading the FFmpeg binary under PreviewVideoActivity.TAG; no state
 * changes, and the activity is used just for its class name in the error line.
 */
package app.academy.core.videoui;

import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.norvirex.academy.videoanalysis.PreviewVideoActivity;

/**
 * Result of loading the FFmpeg binary. Without it, saving a drawing over the clip fails later
 * with an error toast; the preview itself still plays.
 */
public class FfmpegLoadCallback extends LoadBinaryResponseHandler {
    private final PreviewVideoActivity activity;

    public FfmpegLoadCallback(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        Log.e(PreviewVideoActivity.TAG, "FFmpeg could not be loaded in " + activity.getLocalClassName());
    }

    @Override
    public void onSuccess() {
        Log.d(PreviewVideoActivity.TAG, "FFmpeg loaded");
    }
}
