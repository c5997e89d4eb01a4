package com.norvirex.academy.videoanalysis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.norvirex.academy.R;

import g.a.b.f.c;
import g.a.b.f.e;
import g.a.b.f.f;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

import s.v.t_2;

import w.a.a.l.d;

/**
 * Lets the user trim a video and then opens PreviewVideoActivity on the result. It hands that
 * screen's result back to its own caller.
 */
public class TrimmerActivity extends AppCompatActivity implements d, w.a.a.l.a, c {

    public K4LVideoTrimmer trimmer;
    public ProgressDialog progressDialog;
    public LottieAnimationView animationView;

    /**
     * Closes the trimming dialog and opens the preview with the Uri's path under "DATA". Request
     * code 5 is matched in onActivityResult.
     */
    public void i0(Uri uri) {
        progressDialog.cancel();
        Intent intent = new Intent(this, PreviewVideoActivity.class);
        intent.putExtra("DATA", uri.getPath());
        startActivityForResult(intent, 5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the preview's result up unchanged and closes, so both screens leave together.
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
            path = extraIntent.getStringExtra("extra_video_path");
        }
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user; only i0 cancels it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.trimming_progress));
        animationView = (LottieAnimationView) findViewById(R.id.animationView);

        trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        if (trimmer != null) {
            // The trimmer is only configured if the layout contains the timeline view.
            trimmer.setMaxDuration(10);
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            trimmer.setVideoURI(Uri.parse(path));
            trimmer.setVideoInformationVisibility(true);
        }
        animationView.setAnimationFromUrl("https://images.example/android_resources/swipe_hand_right_to_left.json");

        // Hint tooltip above the swipe animation
        g.a.b.f.b tooltipBuilder = new g.a.b.f.b(101);
        tooltipBuilder.a();
        tooltipBuilder.n = 0;
        tooltipBuilder.m = R.style.ToolTipLayout;
        tooltipBuilder.a();
        tooltipBuilder.i = null;
        tooltipBuilder.c = animationView;
        tooltipBuilder.d = e.TOP;
        tooltipBuilder.a();
        tooltipBuilder.g = g.a.b.f.d.b.a;
        tooltipBuilder.h = 10000L;
        tooltipBuilder.a();
        tooltipBuilder.q = true;
        String message = getString(R.string.msg_trim_info);
        tooltipBuilder.a();
        tooltipBuilder.b = message;
        tooltipBuilder.a();
        tooltipBuilder.u = false;
        tooltipBuilder.a();
        tooltipBuilder.s = this;
        tooltipBuilder.a();
        tooltipBuilder.k = false;
        tooltipBuilder.a();
        tooltipBuilder.t = true;
        // u stays true only when it was set and the tooltip is not centered.
        tooltipBuilder.u = tooltipBuilder.u && tooltipBuilder.d != e.CENTER;
        ViewGroup tooltipView = new f(this, tooltipBuilder);
        // The tooltip is attached to the activity's decor view, full size. This only happens when
        // it has no parent yet and its context resolves to an activity.
        if (tooltipView.getParent() == null) {
            Activity activity = t_2.N(tooltipView.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (activity != null) {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(tooltipView, params);
            }
        }
    }
}
