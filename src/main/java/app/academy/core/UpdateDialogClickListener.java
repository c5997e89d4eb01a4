/*
 * Answers the buttons of the splash screen's update dialog, with dialogType fixed when the
 * listener is built instead of read from the activity. Only the negative button looks at that
 * type. Maintenance and forced update end the app. Any other value is treated as an optional
 * update: it is put off for the installed version, and then startup resumes.
 */
package app.academy.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.norvirex.academy.SplashActivity;

import app.common.PreferenceStore;

public class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;
    /**
     * Compared only in the negative branch; the positive branch acts the same for every value.
     */
    public final int dialogType;

    public UpdateDialogClickListener(SplashActivity activity, int dialogType) {
        this.activity = activity;
        this.dialogType = dialogType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Buttons other than positive and negative, such as neutral, match no case and do nothing.
        switch (which) {
            // Positive always opens the store listing and closes the splash, whatever the dialog
            // type.
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();

                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                // A web link to the store listing; the system picks which installed app opens it.
                marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.norvirex.academy"));
                activity.startActivity(marketIntent);
                // Finishing after startActivity leaves the store on top and takes the splash off
                // the back stack.
                activity.finish();

                break;

            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                // maintenance (1) and forced update (2) close the app
                if (dialogType == 1 ||
                        dialogType == 2) {
                    activity.finish();
                } else {
                    activity.syncProgress.setVisibility(View.VISIBLE);

                    // If the lookup fails, the concatenated key ends in "null".
                    String appVersion = null;
                    try {
                        appVersion = activity.getPackageManager()
                                .getPackageInfo(activity.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // Records "not now" for the installed version so VersionCheckCallback skips
                    // the optional dialog while that version is unchanged.
                    PreferenceStore.getInstance(activity).putBoolean("update_app_not_now_" + appVersion, true);

                    // Continues startup as if the optional update had been declined.
                    activity.fetchMetadata();
                }
                break;
        }
    }
}
