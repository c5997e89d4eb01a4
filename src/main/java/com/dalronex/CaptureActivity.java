/*
 * Gives BaseCaptureActivity a CameraFragment as its screen, and setRetainInstance keeps that
 * fragment alive when the activity is recreated.
 */
package com.dalronex;

import android.app.Fragment;

import app.camera.showcase.BaseCaptureActivity;
import app.camera.showcase.CameraFragment;
import com.orhanobut.logger.Logger;

public class CaptureActivity extends BaseCaptureActivity {

    @Override
    public Fragment createFragment() {
        Logger.d("CaptureActivity");
        Fragment fragment = new CameraFragment();
        fragment.setRetainInstance(true);
        return fragment;
    }
}
