/*
 * Stand-in for K4LVideoTrimmer of the K4L video trimmer (life.knowledge4:k4l-video-trimmer), which no
 * registry serves. A small stand-in written from this app's callers (TrimmerActivity): only the members the
 * app calls. It plays the video and offers Cancel and Save. As in the library, the chosen range is the whole
 * video when it fits the maximum duration, and otherwise the maximum duration around the middle. Save hands
 * back the source itself when the whole video is chosen (as the library does); otherwise it cuts the range
 * with MediaExtractor/MediaMuxer into MP4_<time>.mp4 in external storage (the library's default
 * destination) on a background thread.
 */
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.ByteBuffer;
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
        final Handler main = new Handler(Looper.getMainLooper());
        final File destination = new File(Environment.getExternalStorageDirectory(),
                "MP4_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        new Thread(() -> {
            try {
                cut(source.getPath(), destination, startMs * 1000, endMs * 1000);
                main.post(() -> onTrimVideoListener.getResult(Uri.fromFile(destination)));
            } catch (Exception e) {
                main.post(() -> onTrimVideoListener.onError(String.valueOf(e.getMessage())));
            }
        }).start();
    }

    /** Copies the samples of every track from startUs to endUs, starting at the key frame before startUs. */
    private static void cut(String sourcePath, File destination, long startUs, long endUs) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(sourcePath);
        MediaMuxer muxer = new MediaMuxer(destination.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            int[] tracks = new int[extractor.getTrackCount()];
            int bufferSize = 1 << 20;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(sourcePath);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            retriever.release();
            if (rotation != null) {
                muxer.setOrientationHint(Integer.parseInt(rotation));
            }
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long firstUs = extractor.getSampleTime();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            muxer.start();
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0 || extractor.getSampleTime() > endUs) {
                    break;
                }
                info.presentationTimeUs = extractor.getSampleTime() - firstUs;
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
        } finally {
            muxer.release();
            extractor.release();
        }
    }
}
