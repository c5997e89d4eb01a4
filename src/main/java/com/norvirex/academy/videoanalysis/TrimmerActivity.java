/*
 * Lets the user pick a segment of a video with the K4L trimmer, then opens the trimmed file in
 * PreviewVideoActivity and returns whatever that screen saves. The input arrives as a Uri string
 * in "extra_video_path". A non-cancelable progress dialog shows from onTrimStarted until getResult
 * or onError. getResult starts the preview with request code 5, and onActivityResult forwards an
 * OK result with its intent to this activity's caller. A tooltip anchored above a swipe animation
 * explains the gesture.
 */
package com.norvirex.academy.videoanalysis;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.norvirex.academy.R;

import app.common.AppUtils;

import it.sephiroth.android.library.tooltip.Tooltip;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class TrimmerActivity extends AppCompatActivity implements OnTrimVideoListener, OnK4LVideoListener, Tooltip.Callback {

    public K4LVideoTrimmer trimmer;
    public ProgressDialog progressDialog;
    public LottieAnimationView animationView;

    @Override
    public void getResult(Uri uri) {
        // Closes the trimming dialog before leaving for the preview.
        progressDialog.cancel();
        Intent intent = new Intent(this, PreviewVideoActivity.class);
        // Only the path part of the Uri is passed, because PreviewVideoActivity opens it as a file
        // path.
        intent.putExtra("DATA", uri.getPath());
        startActivityForResult(intent, 5);
    }

    @Override
    public void onTrimStarted() {
        progressDialog.show();
    }

    @Override
    public void cancelAction() {
        // Closing the trimmer finishes without setting a result.
        finish();
    }

    @Override
    public void onError(String message) {
        // Trimming errors close the dialog and show the message as a long toast, leaving the user
        // on this screen.
        progressDialog.cancel();
        AppUtils.showToast(this, message, 1, true);
    }

    @Override
    public void onVideoPrepared() {
    }

    @Override
    public void onTooltipClose(Tooltip.TooltipView tooltip, boolean fromUser, boolean containsTouch) {
    }

    @Override
    public void onTooltipFailed(Tooltip.TooltipView view) {
    }

    @Override
    public void onTooltipShown(Tooltip.TooltipView view) {
    }

    @Override
    public void onTooltipHidden(Tooltip.TooltipView view) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);

        Intent extraIntent = getIntent();
        String path = "";

        if (extraIntent != null) {
            // Without an intent, the path stays as the empty string.
            path = extraIntent.getStringExtra("extra_video_path");
        }
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user; only getResult cancels it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.trimming_progress));
        animationView = (LottieAnimationView) findViewById(R.id.animationView);

        trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        if (trimmer != null) {
            // Limits the trimmer's selectable duration to 10.
            trimmer.setMaxDuration(10);
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            trimmer.setVideoURI(Uri.parse(path));
            trimmer.setVideoInformationVisibility(true);
        }
        animationView.setAnimationFromUrl("https://images.example/android_resources/swipe_hand_right_to_left.json");

        // Hint tooltip above the swipe animation
        Tooltip.Builder tooltipBuilder = new Tooltip.Builder(101)
                .withStyleId(R.style.ToolTipLayout)
                .anchor(animationView, Tooltip.Gravity.TOP)
                .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_CONSUME, 10000L)
                .fitToScreen(true)
                .text(getString(R.string.msg_trim_info))
                .withOverlay(false)
                .withCallback(this)
                .withArrow(true);
        Tooltip.make(this, tooltipBuilder.build()).show();
    }
}
