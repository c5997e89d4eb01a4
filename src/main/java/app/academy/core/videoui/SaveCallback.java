/*
 * Bridges the editor's PNG save to the video edit. onSuccess pauses playback, shows a progress
 * dialog and starts the overlay of the drawing onto a fresh clip path. The finished clip is
 * reported only through EditorHelper's listener.
 */
package app.academy.core.videoui;

import com.norvirex.academy.R;
import com.norvirex.academy.videoanalysis.PreviewVideoActivity;

import app.academy.core.videoui.editor.PhotoEditor;

/**
 * The drawing is saved as a PNG: it is now laid over the clip, and the activity hears the end
 * through its EditorHelper listener.
 */
public class SaveCallback implements PhotoEditor.OnSaveListener {
    private final PreviewVideoActivity activity;

    public SaveCallback(PreviewVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String imagePath) {
        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.pause();
        }
        activity.progressDialog.setMessage(activity.getString(R.string.saving_clip));
        // Not cancelable, so the user cannot dismiss it while FFmpeg runs.
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
        // The same path goes into the command and back to onVideoSaved, so the reported file is
        // the one FFmpeg writes.
        String outputPath = activity.utils.newClipPath();
        activity.editorHelper.run(activity.sharedHelper,
                activity.utils.overlayCommand(activity.videoPath, imagePath, activity.videoWidth, activity.videoHeight, outputPath),
                outputPath);
    }

    @Override
    public void onFailure(Exception exception) {
        // Save errors reach the same listener method an FFmpeg failure would, so the activity
        // handles both alike.
        activity.editorHelper.listener.onVideoSaveFailed(exception.getMessage());
    }
}
