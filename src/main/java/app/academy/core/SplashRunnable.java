package app.academy.core;

import com.norvirex.academy.SplashActivity;

public class SplashRunnable implements Runnable {
    public final SplashActivity activity;

    public SplashRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Starts the same version check that the retry button triggers.
        SplashActivity.checkAppVersion(activity);
    }
}
