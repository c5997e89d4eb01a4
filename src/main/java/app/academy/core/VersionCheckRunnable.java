/*
 * Wraps SplashActivity.checkAppVersion in a Runnable so the check can be posted or scheduled for
 * the activity held at construction.
 */
package app.academy.core;

import com.norvirex.academy.SplashActivity;

public class VersionCheckRunnable implements Runnable {
    public final SplashActivity activity;

    public VersionCheckRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Starts the same version check that the retry button triggers.
        SplashActivity.checkAppVersion(activity);
    }
}
