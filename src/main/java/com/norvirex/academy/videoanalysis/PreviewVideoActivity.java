/*
 * Shows a trimmed clip fitted to the screen with a drawing layer on top, and saves the drawing as
 * a PNG that becomes this screen's result. onCreate reads the clip path from the "DATA" extra and
 * works out the clip's shown size from its metadata. It gives the TextureView and the
 * PhotoEditorView the same fitted size so strokes line up with the frame. The surface listener and
 * the FFmpeg load callback each get this activity. mediaPlayer is only used when non-null: the
 * play button starts it and completionListener brings the button back. Draw toggles brush mode
 * together with the seek bars, undo and done; done writes the PNG, and onVideoSaved or
 * onVideoSaveFailed finish the flow.
 */
package com.norvirex.academy.videoanalysis;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norvirex.academy.R;
import com.norvirex.academy.videoanalysis.photoeditor.PhotoEditorView;
import com.norvirex.android.view.Button;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import app.academy.core.videoui.EditorHelper;
import app.academy.core.videoui.FfmpegLoadCallback;
import app.academy.core.videoui.SaveCallback;
import app.academy.core.videoui.VideoSurfaceListener;
import app.academy.core.videoui.VideoUtils;
import app.academy.core.videoui.editor.PhotoEditor;
import app.academy.core.videoui.editor.SaveSettings;
import app.academy.core.videoui.editor.ViewRemoveListener;
import app.academy.core.videoui.editor.ViewType;
import com.bumptech.glide.Glide;
import app.common.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One instance is the listener for all five buttons, both vertical seek bars, PhotoEditor view
 * removals and EditorHelper, so every callback lands in this class.
 */
public class PreviewVideoActivity extends AppCompatActivity implements ViewRemoveListener, EditorHelper.Listener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final String TAG = PreviewVideoActivity.class.getSimpleName();
    public TextureView videoSurface;
    public PhotoEditorView photoEditorView;
    public ImageView closeButton;
    public TextView drawButton;
    public LinearLayout seekbarLayout;
    public VerticalSeekBar brushSeekBar, opacitySeekBar;
    public TextView undoButton;
    public PhotoEditor photoEditor;
    public ImageView playButton;
    public String videoPath = "";
    /**
     * videoWidth and videoHeight hold the size the clip is shown at, already swapped for 90 or 270
     * rotation; scaledWidth and scaledHeight are the fitted view size.
     */
    public int videoWidth = 0, videoHeight = 0, displayWidth, displayHeight, scaledWidth, scaledHeight;
    public FFmpeg sharedHelper;
    public ArrayList<String> paths;
    public String[] pathArray;
    public VideoUtils utils;
    public ProgressDialog progressDialog;
    public EditorHelper editorHelper;
    /**
     * Nothing in this class assigns the player, so each use below checks it for null first.
     */
    public MediaPlayer mediaPlayer;
    public String label = "";
    public Button doneButton;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 5 is passed up to this activity's caller unchanged, and
        // the screen closes.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The player is released before finishing; when none exists, the screen just closes.
        if (mediaPlayer != null)
            mediaPlayer.release();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_preview_video1);

        videoSurface = findViewById(R.id.videoSurface);
        photoEditorView = findViewById(R.id.ivImage);
        closeButton = findViewById(R.id.imgClose);
        undoButton = findViewById(R.id.imgUndo);
        playButton = findViewById(R.id.ivPlay);
        doneButton = findViewById(R.id.imgDone);
        drawButton = findViewById(R.id.imgDraw);
        seekbarLayout = findViewById(R.id.laySeekbar);

        sharedHelper = FFmpeg.getInstance(this);
        progressDialog = new ProgressDialog(this);
        utils = new VideoUtils();
        editorHelper = new EditorHelper();
        // EditorHelper reports back through this activity, which implements its Listener.
        editorHelper.listener = this;
        photoEditor = new PhotoEditor.Builder(this, photoEditorView)
                .setPinchTextScalable(true)
                .build();
        photoEditor.viewRemoveListener = this;
        brushSeekBar = findViewById(R.id.seekBarBrush);
        opacitySeekBar = findViewById(R.id.seekBarOpacity);
        // Both seek bars share onProgressChanged, which tells them apart by view id.
        brushSeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        closeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        drawButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        // The TextureView's surface only becomes available after layout, so this listener fires
        // later than onCreate, once the sizes set below are in place.
        videoSurface.setSurfaceTextureListener(new VideoSurfaceListener(this));
        paths = new ArrayList<>();
        try {
            // If FFmpeg is not supported on the device, loadBinary throws; the stack trace is
            // printed and the screen still opens.
            sharedHelper.loadBinary(new FfmpegLoadCallback(this));
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }

        // Loads the drawable centre-cropped into the editor's source image, the layer the strokes
        // are drawn over.
        Glide.with(this)
                .load(R.drawable.trans)
                .centerCrop()
                .into(photoEditorView.getSource());

        // "DATA" carries a file path, which TrimmerActivity.getResult fills from the trimmed Uri's
        // path.
        videoPath = getIntent().getStringExtra("DATA");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // A missing rotation tag counts as 0.
        int rotationCode = rotation == null ? 0 : Integer.parseInt(rotation);
        // At 90 or 270 the stored frame is sideways, so width and height are swapped. For example,
        // metadata of 1920x1080 with rotation 90 gives videoWidth 1080 and videoHeight 1920.
        if (rotationCode == 90 || rotationCode == 270) {
            videoHeight = (Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            videoWidth = (Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        } else {
            videoWidth = (Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            videoHeight = (Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        }
        try {
            // Release is wrapped because it can throw IOException; a failure here is only logged.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        displayHeight = displayMetrics.heightPixels;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;

        Log.d("video_width >> ", videoWidth + " video_height >> " + videoHeight);
        Log.d("display_width >> ", displayWidth + " display_height >> " + displayHeight);
        // Fit the video to the display width, or to the display height when it would be too tall
        double newWidth = displayWidth;
        // Example: on a 1080x2340 display, a 1920x1080 clip gives 1080*1080/1920 = 607.5, which
        // fits the height, so the view becomes 1080x607.
        double newHeight = newWidth * videoHeight / videoWidth;
        if (newHeight > displayHeight) {
            // With a 1080x1920 clip on a 1080x1800 display, the height would be 1920, so the fit
            // switches to the height: width 1080*1800/1920 = 1012.5 and height 1800. The cast
            // keeps the division in floating point.
            newWidth = (double) videoWidth * displayHeight / videoHeight;
            newHeight = displayHeight;
        }
        // The cast to int truncates, so 1012.5 becomes 1012.
        scaledWidth = (int) newWidth;
        scaledHeight = (int) newHeight;
        // Both views get the same size so the drawing covers exactly the video frame.
        videoSurface.getLayoutParams().width = scaledWidth;
        videoSurface.getLayoutParams().height = scaledHeight;
        photoEditorView.getLayoutParams().width = scaledWidth;
        photoEditorView.getLayoutParams().height = scaledHeight;
        Log.d(">>", "width>> " + scaledWidth + "height>> " + scaledHeight + " rotation >> " + rotationCode);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgClose:
                if (mediaPlayer != null)
                    mediaPlayer.release();
                finish();
                break;
            case R.id.imgDone:
                // The name is the string from AppUtils.getVideoDirectory() plus the current time in
                // milliseconds and ".png", so each save gets its own file.
                File file = new File(AppUtils.getVideoDirectory() + System.currentTimeMillis() + ".png");
                try {
                    // If the file cannot be created, the IOException skips the save and goes to
                    // onVideoSaveFailed, which shows the error toast.
                    file.createNewFile();
                    // The editor views are cleared after saving, and the PNG is written without
                    // transparency.
                    SaveSettings saveSettings = new SaveSettings.Builder()
                            .setClearViewsEnabled(true)
                            .setTransparencyEnabled(false)
                            .build();

                    // The outcome of the save goes to the SaveCallback built from this activity.
                    photoEditor.saveAsFile(file.getAbsolutePath(), saveSettings, new SaveCallback(this));
                } catch (IOException e) {
                    e.printStackTrace();
                    onVideoSaveFailed(e.getMessage());
                }
                break;
            case R.id.imgDraw:
                // Brush mode flips on each tap. Turning it off hides the seek bars, undo and done
                // and restores the idle button style; turning it on shows them.
                if (photoEditor.getBrushDrawingMode()) {
                    photoEditor.setBrushDrawingMode(false);
                    drawButton.setBackgroundResource(R.drawable.gray_border_round_corner_trans_background);
                    drawButton.setTextColor(ContextCompat.getColor(this, R.color.sign_up_text_light));
                    drawButton.setText(R.string.draw);
                    drawButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_brush_icon, 0, 0, 0);
                    seekbarLayout.setVisibility(View.GONE);
                    undoButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.GONE);
                } else {
                    photoEditor.setBrushDrawingMode(true);
                    drawButton.setBackgroundResource(R.drawable.ripple_btn_gray_corner);
                    drawButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                    drawButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_brush_icon_active, 0, 0, 0);
                    seekbarLayout.setVisibility(View.VISIBLE);
                    undoButton.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.imgUndo:
                // The undo result is only logged; refresh redraws the editor afterwards.
                Log.d("canvas>>", photoEditor.undo() + "");
                photoEditor.refresh();
                break;
            case R.id.ivPlay:
                // The play button hides while the clip plays; completionListener shows it again at
                // the end.
                if (mediaPlayer != null) {
                    playButton.setVisibility(View.GONE);
                    mediaPlayer.start();
                }
                break;
        }
    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
        // Only logs the removal; nothing else reacts to it.
        Log.d(TAG, "onRemoveViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    /**
     * The drawing is laid over the clip: the new file goes back to the trimmer, which hands it on
     * to the video list.
     */
    @Override
    public void onVideoSaved(String path) {
        progressDialog.dismiss();
        if (mediaPlayer != null)
            mediaPlayer.release();
        // The saved path goes out under "extra_video_path", the same key TrimmerActivity reads its
        // input from. TrimmerActivity forwards this intent to its own caller on an OK result.
        setResult(RESULT_OK, new Intent().putExtra("extra_video_path", path));
        finish();
    }

    @Override
    public void onVideoSaveFailed(String message) {
        Log.e(TAG, "saving the clip failed: " + message);
        // Dismissing the progress dialog is harmless if it was never shown; the user sees a long
        // error toast.
        progressDialog.dismiss();
        AppUtils.showToast(this, getString(R.string.error_save_clip), 1, true);
    }

    /**
     * Shows the play button again when playback reaches the end, so the play button can restart
     * the clip.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playButton.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBarBrush:
                // The seek bar progress is passed through unchanged as the brush size.
                photoEditor.setBrushSize(progress);
                break;
            case R.id.seekBarOpacity:

                // Maps the seek bar's 0-100 range onto 0-255. For example, 50 gives 0.5*255 =
                // 127.5, which becomes 127. The 100.0 keeps the division from truncating to 0 for
                // every value below 100.
                photoEditor.setOpacity((int) ((progress / 100.0) * 255));
                break;
        }
    }

    /**
     * Required by the seek bar interface; changes already apply live in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
