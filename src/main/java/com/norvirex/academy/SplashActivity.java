/*
 * Startup screen that checks Google Play services, counts launches, asks the server whether an app
 * update is needed and then sends the user to sign-up, profile completion or the main screen.
 * onCreate verifies Play services and schedules setupViews after a short delay. setupViews then
 * posts a VersionCheckRunnable and wires the retry button to a RetryClickListener. The public
 * static methods take the activity as an argument and forward to it or act on its views.
 * checkAppVersion falls through to fetchMetadata, fetchMetadata leads to routeUser or a metadata
 * request, and routeUser picks the next screen; requests are tagged "version_check" and
 * "get_metadata".
 */
package com.norvirex.academy;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.norvirex.academy.activity.CompleteProfileActivity;
import com.norvirex.academy.api.ApiCallManager;
import com.norvirex.academy.login.SignUpActivity;
import com.norvirex.academy.model.User;
import com.norvirex.android.view.Button;
import com.norvirex.android.view.TextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import app.academy.core.CountryListCallback;
import app.academy.core.UpdateDialogCancelListener;
import app.academy.core.UpdateDialogClickListener;
import app.academy.core.RetryClickListener;
import app.academy.core.VersionCheckRunnable;
import app.academy.core.VersionCheckCallback;
import app.common.AppUtils;
import app.common.PrefKeys;
import app.common.PreferenceStore;
import com.orhanobut.logger.Logger;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends AccountAuthenticatorActivity {
    /**
     * Request code for Google play services resolution
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1;

    public TextView versionText;
    public int pendingRequestCode = -1;
    /**
     * Passed to MainActivity by openMain; it stays false unless other code sets it.
     */
    public boolean appUpdateAvailable = false;
    public Button retryButton;
    public ProgressBar syncProgress;

    public Uri dataUri;

    private void setupViews() {
        // Both flags are reset on every launch, before any other setup.
        PreferenceStore.getInstance(this).putValue("isScheduleMatch", false);

        PreferenceStore.getInstance(this).putBoolean(PrefKeys.rateAppEnableKey, false);

        String key_launch_count = "key_app_launch";
        Object obj = PreferenceStore.getInstance(this).query(key_launch_count);
        int value = 0;
        Logger.d("obj " + obj);
        // The launch count may be stored as a String or an Integer, and a missing or empty value
        // counts as zero. Example: a stored "4" parses to 4 and 5 is written back; with nothing
        // stored, 1 is written.
        if (obj != null && !String.valueOf(obj).equalsIgnoreCase("")) {
            if (obj instanceof String) {
                value = Integer.parseInt(obj.toString());
            } else {
                value = (Integer) obj;
            }
        }

        PreferenceStore.getInstance(this).putValue(key_launch_count, ++value);

        versionText = (TextView) findViewById(R.id.splash_txt_version);
        retryButton = (Button) findViewById(R.id.btn_try);
        syncProgress = (ProgressBar) findViewById(R.id.progressBarSync);

        // Failing to read the version name only leaves the version label unset; setup continues.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Because setupViews runs from a Handler created on the main thread, runOnUiThread
        // executes the runnable right away rather than queueing it.
        runOnUiThread(new VersionCheckRunnable(this));
        retryButton.setOnClickListener(new RetryClickListener(this));
    }

    public final void scheduleSetup() {
        // Setup runs 400 ms later on the main thread, because Handler() uses the looper of the
        // thread that creates it and onCreate runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupViews();
            }
        }, 400L);
    }

    public final boolean checkGooglePlayServices() {
        int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this,
                GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // On failure Play services supplies an error dialog; dismissing it closes the splash, and
        // returning false keeps onCreate from scheduling setup.
        if (errorCode != ConnectionResult.SUCCESS) {
            Logger.e("SPLASH", new Object[]{GooglePlayServicesUtilLight.getErrorString(errorCode)});
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(
                    this, errorCode, PLAY_SERVICES_RESOLUTION_REQUEST, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
            return false;
        }
        // level 4 is the info log level
        Logger.i("SPLASH", new Object[]{GooglePlayServicesUtilLight.getErrorString(errorCode)});
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        Crashlytics crashlytics = new Crashlytics();
        Fabric.with(this, crashlytics);

        dataUri = getIntent().getData();

        try {
           // A stored version other than "1.1" blanks the cached news feed data; logout stores an
           // empty version, so the first launch after logout takes this branch.
           String version = (String) PreferenceStore.getInstance(this).query("key_app_version");
           if (!version.equalsIgnoreCase("1.1")) {
               Logger.d("DATA cleared");
               PreferenceStore.getInstance(this).putValue("pref_news_feed_data", "");
           }

            // Throws NameNotFoundException when the Play services package is absent; that path and
            // any other exception in this block schedule setup without the Play services check.
            PackageInfo info = getPackageManager().getPackageInfo("com.google.android.gms", 0);
            int resourceVersion = info.versionCode;
            Logger.d("VERSION" + resourceVersion);

            if (checkGooglePlayServices()) {
                scheduleSetup();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            scheduleSetup();
        } catch (Exception exception) {
            exception.printStackTrace();
            scheduleSetup();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful Play services resolution continues, and it goes straight to the main
        // screen instead of through the version check and routeUser.
        if (resultCode == RESULT_OK && requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            openMain();
        }
    }

    public final void fetchMetadata() {
        String firstLaunch = PrefKeys.firstAppKey;
        PreferenceStore prefStore = PreferenceStore.getInstance(this);
        // The first-launch flag defaults to true, so an unset flag counts as a first launch and is
        // cleared here.
        if (prefStore.getBoolean(firstLaunch, true)) {
            prefStore.putBoolean(firstLaunch, false);
        }

        Object obj = PreferenceStore.getInstance(this).query("sync_date_time");

        if (!String.valueOf(obj).equalsIgnoreCase("")) {

            Long syncDateTime = 0L;
            Logger.d("obj " + obj);
            syncDateTime = Long.parseLong(obj.toString());
        }

        // Only a logged-in user with network access skips the request; anyone else, including a
        // logged-in user who is offline, triggers the "get_metadata" call, whose result goes to
        // CountryListCallback.
        if (NorviRex.getInstance().getUser() != null && AppUtils.isNetworkAvailable(this)) {
            routeUser();
        } else {
            String androidId = AppUtils.getAndroidId(this);

            ApiCallManager.enqueue("get_metadata",
                    NorviRex.apiClient.metadataCountry(androidId),
                    new CountryListCallback(this));
        }
    }

    public final void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Extras from the launching intent are copied through to MainActivity, and finish takes
        // the splash off the back stack.
        intent.putExtra("is_app_update_available", appUpdateAvailable);

        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }

        startActivity(intent);
        finish();
    }

    public final void routeUser() {
        String introFirstKey = PrefKeys.introFirstKey;
        PreferenceStore prefStore = PreferenceStore.getInstance(this);
        boolean introFirst = prefStore.getBoolean(introFirstKey, false);

        User currentUser = NorviRex.getInstance().getUser();

        PreferenceStore prefStore1 = PreferenceStore.getInstance(this);
        boolean isProfileFlowStarted = prefStore1.getBoolean("profile_flow_started", false);

        PreferenceStore prefStore2 = PreferenceStore.getInstance(this);
        boolean isCampaignStart = prefStore2.getBoolean("pref_is_campaign_start", false);

        Logger.d("User data: %s", currentUser);
        // Checks run in order: no user goes to sign-up, a started profile flow resumes
        // CompleteProfileActivity with the user's mobile and country code, and everyone else gets
        // the main screen.
        syncProgress.setVisibility(View.GONE);
        if (currentUser == null) {
            Intent intent = new Intent(this, SignUpActivity.class);
            startActivity(intent);
            finish();
        } else if (isProfileFlowStarted) {
            Intent intent = new Intent(this, CompleteProfileActivity.class);
            intent.putExtra("phone_no", currentUser.getMobile());
            intent.putExtra("country_code", currentUser.getCountryCode());
            startActivity(intent);
            finish();
        } else {
            openMain();
        }
    }

    public static void setupViews(SplashActivity splashActivity) {
        splashActivity.setupViews();
    }

    public static void checkAppVersion(SplashActivity splashActivity) {
        // When the version name cannot be read, the update check is skipped and metadata is
        // fetched directly.
        String version = null;
        try {
            PackageInfo pInfo = splashActivity.getPackageManager().getPackageInfo(splashActivity.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (version == null) {
            splashActivity.fetchMetadata();
        } else {
            String androidId = AppUtils.getAndroidId(splashActivity);
            // The access token is null for a logged-out user, as getAccessToken2 returns;
            // VersionCheckCallback receives the same version name that was sent.
            ApiCallManager.enqueue("version_check",
                    NorviRex.apiClient.checkAppVersion(androidId, NorviRex.getInstance().getAccessToken2(),
                            "android", version, "academy"),
                    new VersionCheckCallback(splashActivity, version));
        }
    }

    public static void showError(SplashActivity splashActivity, String message) {
        AppUtils.showToast(splashActivity, message, Toast.LENGTH_LONG, false);
        // In the error state the progress bar is hidden but keeps its space, and the retry button
        // appears.
        splashActivity.syncProgress.setVisibility(View.INVISIBLE);
        splashActivity.retryButton.setVisibility(View.VISIBLE);
    }

    public static void navigateToNextScreen(SplashActivity splashActivity) {
        splashActivity.routeUser();
    }

    public static void showUpdateDialog(SplashActivity splashActivity, String title, String message, int updateType) {
        UpdateDialogClickListener listener = new UpdateDialogClickListener(splashActivity, updateType);

        UpdateDialogCancelListener cancelListener = new UpdateDialogCancelListener(splashActivity);
        // updateType chooses the button labels: 1 shows only "CANCEL" with an empty positive
        // label, 2 shows "UPDATE" and "CANCEL", and 3 shows "UPDATE" and "NOT NOW"; any other
        // value shows no dialog, and no case shows one once the activity is finishing.
        switch (updateType) {
            case 1:
                if (!splashActivity.isFinishing()) {
                    AppUtils.showCustomAlert(splashActivity, title, message, "",
                            "CANCEL", listener, true, cancelListener);
                }
                break;

            case 3:
                if (!splashActivity.isFinishing()) {
                    AppUtils.showCustomAlert(splashActivity, title, message, "UPDATE", "NOT NOW",
                            listener, true, cancelListener);
                }
                break;

            case 2:
                if (!splashActivity.isFinishing()) {
                    AppUtils.showCustomAlert(splashActivity, title, message, "UPDATE", "CANCEL",
                            listener, true, cancelListener);
                }
                break;
        }
    }

    @Override
    public void onStop() {
        // These tags match the ones used by checkAppVersion and fetchMetadata, so leaving the
        // screen cancels both pending requests.
        ApiCallManager.cancelCall("get_metadata");
        ApiCallManager.cancelCall("version_check");
        super.onStop();
    }

    public static void triggerMetadataFetch(SplashActivity splashActivity) {
        splashActivity.fetchMetadata();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("NEW INNTET SPLASH " + intent.getExtras());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
