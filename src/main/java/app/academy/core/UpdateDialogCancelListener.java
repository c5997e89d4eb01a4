/*
 * Reacts to the splash screen's update dialog being cancelled rather than answered. Codes other
 * than 1 and 2 show syncProgress and resume startup through fetchMetadata, like a declined
 * optional update, but no per-version "not now" flag is stored, so the optional dialog is not put
 * off for later launches.
 */
package app.academy.core;

import android.content.DialogInterface;
import android.view.View;

import com.norvirex.academy.SplashActivity;

public class UpdateDialogCancelListener implements DialogInterface.OnCancelListener {
    public final SplashActivity activity;

    public UpdateDialogCancelListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel carries no button, so pendingRequestCode decides. Dismissing a maintenance or
        // forced-update dialog still closes the app.
        if (activity.pendingRequestCode == 1 ||
                activity.pendingRequestCode == 2) {
            activity.finish();
        } else {
            activity.syncProgress.setVisibility(View.VISIBLE);
            activity.fetchMetadata();
        }
    }
}
