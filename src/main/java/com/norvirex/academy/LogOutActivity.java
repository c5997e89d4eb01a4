/*
 * Shows a logout confirmation dialog and, when the user confirms or presses back, wipes local
 * session data and restarts the app at the splash screen. logout removes stored preferences and
 * database rows, clears the in-memory user on the application singleton and launches
 * SplashActivity in a fresh task.
 */
package com.norvirex.academy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.common.PrefKeys;
import app.common.PreferenceStore;

import androidx.appcompat.app.AppCompatActivity;

public class LogOutActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        // Back does not just dismiss the dialog: it logs the user out first, and logout already
        // finishes this activity.
        logout();
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        // Resets the logout flag whenever the screen leaves the foreground; onPause and onStop
        // write the same value.
        PreferenceStore.getInstance(this).putValue("logout", false);
        super.onStop();
    }

    @Override
    public void onPause() {
        PreferenceStore.getInstance(this).putValue("logout", false);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout);

        final TextView mTvTitle = (TextView) findViewById(R.id.tvTitle);
        final TextView mTvMsg = (TextView) findViewById(R.id.tvMsg);

        mTvTitle.setText(getString(R.string.Logout_title));
        mTvMsg.setText(getString(R.string.Logout_mesg));

        Button btnLogout = (Button) findViewById(R.id.btnPositive);
        btnLogout.setText("OK");
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmLogout(LogOutActivity.this);
            }
        });
    }

    public final void logout() {
        PreferenceStore.getInstance(this).putValue("logout", false);

        String syncDateKey = "sync_date_time";
        PreferenceStore.getInstance(this).remove(syncDateKey);
        // The current user is read before clearAll below, while it can still be found in memory or
        // under "current_user", so every other stored user is deleted and this one is kept until
        // the user table is dropped next.
        NorviRex.getInstance();
        NorviRex.database.deleteUsersExcept(NorviRex.getInstance().getUser());

        NorviRex.getInstance();
        NorviRex.database.deleteTable("tbl_UserMaster");

        PreferenceStore.getInstance(this).clearAll();
        PreferenceStore.getInstance(this).putValue(PrefKeys.cameraPrefKey, "");
        String key_app_version = "key_app_version";
        // Blanked after clearAll, so on the next launch SplashActivity sees a version other than
        // "1.1" and clears the stored news feed data.
        PreferenceStore.getInstance(this).putValue(key_app_version, "");

        PreferenceStore.getInstance(this).remove("sync_date_time");

        NorviRex app = NorviRex.getInstance();
        app.user = null;
        PreferenceStore.getInstance(app).remove("current_user");

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces rather than adds, so only NEW_TASK and CLEAR_TASK are in effect;
        // together they discard the existing back stack, leaving no logged-in screens to return
        // to.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public static void confirmLogout(LogOutActivity logOutActivity) {
        logOutActivity.logout();
    }

}
