/*
 * Stand-in for K4LVideoTrimmer of the K4L video trimmer (life.knowledge4:k4l-video-trimmer), which no
 * registry serves. A small stand-in written from this app's callers (TrimmerActivity): only the members the
 * app calls. It plays the video and offers Cancel and Save. As in the library, the chosen range is the whole
 * video when it fits the maximum duration, and otherwise the maximum duration around the middle. Save hands
 * back the source itself when the whole video is chosen (as the library does); otherwise it cuts the range
 * into MP4_<time>.mp4 in external storage (the library's default destination) with this machine's ffmpeg,
 * run as the FFmpegAndroid stand-in runs it.
 */
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class K4LVideoTrimmer extends FrameLayout {
    private final VideoView videoView;
    private final TextView videoInformation;
    private Uri source;
    private int maxDurationMs;
    private long durationMs;
    private long startMs, endMs;
    private OnTrimVideoListener onTrimVideoListener;
    private OnK4LVideoListener onK4LVideoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoInformation = new TextView(context);
        videoInformation.setTextColor(0xFFFFFFFF);
        addView(videoInformation, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(view -> onCancelClicked());
        Button save = new Button(context);
        save.setText("Save");
        save.setOnClickListener(view -> onSaveClicked());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(save, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** In seconds. */
    public void setMaxDuration(int maxDuration) {
        maxDurationMs = maxDuration * 1000;
        chooseRange();
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        this.onTrimVideoListener = onTrimVideoListener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener onK4LVideoListener) {
        this.onK4LVideoListener = onK4LVideoListener;
    }

    public void setVideoURI(Uri videoURI) {
        source = videoURI;
        // The duration is read from the file's metadata before playback, while the library takes
        // it from the player once the video is prepared; if it can't be read it stays 0, so the
        // range is 0–0 s and Save hands back the source untrimmed.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (videoURI.getScheme() == null || "file".equals(videoURI.getScheme())) {
                retriever.setDataSource(videoURI.getPath());
            } else {
                retriever.setDataSource(getContext(), videoURI);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationMs = duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            durationMs = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        chooseRange();
        videoView.setOnPreparedListener(mediaPlayer -> {
            if (onK4LVideoListener != null) {
                onK4LVideoListener.onVideoPrepared();
            }
        });
        videoView.setVideoURI(videoURI);
    }

    public void setVideoInformationVisibility(boolean visible) {
        videoInformation.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Nothing lets the user move this range, unlike the library's range seek bar; it changes only
     * when the maximum duration or the video is set.
     */
    private void chooseRange() {
        if (maxDurationMs > 0 && durationMs > maxDurationMs) {
            startMs = durationMs / 2 - maxDurationMs / 2;
            endMs = startMs + maxDurationMs;
        } else {
            startMs = 0;
            endMs = durationMs;
        }
        videoInformation.setText(String.format(Locale.US, "%.1f s – %.1f s", startMs / 1000f, endMs / 1000f));
    }

    private void onCancelClicked() {
        videoView.stopPlayback();
        if (onTrimVideoListener != null) {
            onTrimVideoListener.cancelAction();
        }
    }

    private void onSaveClicked() {
        videoView.pause();
        if (startMs <= 0 && endMs >= durationMs) {
            onTrimVideoListener.getResult(source);
            return;
        }
        onTrimVideoListener.onTrimStarted();
        final File destination = new File(Environment.getExternalStorageDirectory(),
                "MP4_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        String[] command = {"-y", "-ss", startMs + "ms", "-i", source.getPath(), "-t", (endMs - startMs) + "ms", destination.getPath()};
        try {
            FFmpeg.getInstance(getContext()).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    onTrimVideoListener.getResult(Uri.fromFile(destination));
                }

                @Override
                public void onFailure(String message) {
                    onTrimVideoListener.onError(message);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            onTrimVideoListener.onError(e.getMessage());
        }
    }
}
