/*
 * Stand-in for the capture screen of material-camera (com.afollestad:material-camera 0.4.x, here under
 * app.camera / com.dalronex), which no registry serves and which needs a camera. A small stand-in written
 * from this app's callers (CaptureConfig, CaptureActivity, CaptureActivity2): only what the app uses.
 */
package app.camera.showcase;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The record button: a first tap starts recording, a second one (or the length limit) stops it and the
 * recording, VID_<time>.mp4 in the save folder, is handed to the activity.
 */
public abstract class BaseCameraFragment extends Fragment {
    /**
     * What is in front of the camera: no camera can be opened here, so a recording is this video file.
     * A test sets it; without it, recording fails and the capture screen closes with RESULT_CANCELED.
     */
    public static File scene;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageButton recordButton;
    private boolean recording;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike material-camera's fragment, which shows a live camera preview with further
        // controls, this screen is only a black frame holding the record button.
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(0xFF000000);
        recordButton = new ImageButton(getActivity());
        recordButton.setContentDescription("Record");
        showIcon("icon_record", android.R.drawable.ic_media_play);
        recordButton.setOnClickListener(view -> {
            if (recording) {
                stopRecording();
            } else {
                startRecording();
            }
        });
        root.addView(recordButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        return root;
    }

    private void showIcon(String extra, int fallback) {
        int icon = getActivity().getIntent().getIntExtra(extra, 0);
        recordButton.setImageResource(icon != 0 ? icon : fallback);
    }

    private void startRecording() {
        recording = true;
        showIcon("icon_stop", android.R.drawable.ic_media_pause);
        long limit = getActivity().getIntent().getLongExtra("length_limit", -1);
        if (limit > 0) {
            handler.postDelayed(this::stopRecording, limit);
        }
    }

    private void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacksAndMessages(null);
        BaseCaptureActivity activity = (BaseCaptureActivity) getActivity();
        File output = new File(activity.getSaveDir(),
                "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        try {
            if (scene == null) {
                throw new IOException("No camera available");
            }
            output.getParentFile().mkdirs();
            // material-camera records the video from the camera; here the bytes of scene are
            // copied unchanged, so the result has whatever content and format that file has.
            try (InputStream in = new FileInputStream(scene); OutputStream out = new FileOutputStream(output)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            activity.useMedia(Uri.fromFile(output).toString());
        } catch (IOException e) {
            activity.onCaptureError(e);
        }
    }
}
