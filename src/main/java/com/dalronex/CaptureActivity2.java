/*
 * Gives BaseCaptureActivity a Camera2Fragment as its screen, and setRetainInstance keeps that
 * fragment alive when the activity is recreated.
 */
package com.dalronex;

import android.app.Fragment;

import app.camera.showcase.BaseCaptureActivity;
import app.camera.showcase.Camera2Fragment;
import com.orhanobut.logger.Logger;

public class CaptureActivity2 extends BaseCaptureActivity {

    @Override
    public Fragment createFragment() {
        Logger.d("CaptureActivity2");
        Fragment fragment = new Camera2Fragment();
        fragment.setRetainInstance(true);
        return fragment;
    }


}
