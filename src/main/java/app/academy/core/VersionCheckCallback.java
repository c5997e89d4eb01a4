/*
 * Handles the reply to the app version check on the splash screen. An error is shown and logged,
 * and nothing more is done. Otherwise, on the UI thread, the latest version from the reply is
 * saved in preferences and the reply picks one path. With code 1, maintenance mode shows dialog 1,
 * a forced update shows dialog 2, and an optional update shows dialog 3 unless it was already put
 * off for this version. Any other code goes on to fetch metadata. The pending request code is set
 * before each dialog is shown.
 */
package app.academy.core;

import com.norvirex.academy.SplashActivity;
import com.norvirex.academy.api.CallbackAdapter;
import com.norvirex.academy.api.response.BaseResponse;
import com.norvirex.academy.api.response.ErrorResponse;

import app.common.PreferenceStore;

import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class VersionCheckCallback extends CallbackAdapter {
    public final SplashActivity activity;
    public final String appVersion;

    public VersionCheckCallback(SplashActivity activity, String appVersion) {
        this.activity = activity;
        this.appVersion = appVersion;
    }

    @Override
    public void onApiResponse(ErrorResponse error, BaseResponse response) {
        if (null != error) {
            SplashActivity.showError(activity, error.getMessage());
            Logger.e("Error ", error.toString());
        } else {

            Logger.e("CHECK FOR VERSION", "response: " + response);

            try {
                JsonElement apiResponse = (JsonObject) response.getData();
                // If the data cannot be parsed, the stack trace is printed and neither a dialog
                // nor a metadata fetch follows.
                final JSONObject json = new JSONObject(apiResponse.toString());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        PreferenceStore.getInstance(activity)
                                .putString("pref_new_app_version", json.optString("current_app_version"));

                        // optInt returns 0 when a key is missing, so a reply without code takes
                        // the metadata path, and one without the maintenance or force flags falls
                        // through to the optional update.
                        if (json.optInt("code") == 1) {
                            String title = json.optString("title");
                            if (json.optInt("is_maintenance") == 1) {
                                String message = json.optString("maintenance_message");
                                activity.pendingRequestCode = 1;
                                SplashActivity.showUpdateDialog(activity, title, message, 1);
                            } else {
                                if (json.optInt("is_force_update") == 1) {
                                    String message = json.optString("message");
                                    activity.pendingRequestCode = 2;
                                    SplashActivity.showUpdateDialog(activity, title, message, 2);
                                } else {
                                    //optional update
                                    activity.appUpdateAvailable = true;

                                    // The key includes the running version, so for version 2.3 it
                                    // reads update_app_not_now_2.3, and a choice to put off the
                                    // update on one version does not carry over to the next.
                                    if (PreferenceStore.getInstance(activity)
                                            .getBoolean("update_app_not_now_" + appVersion, false)) {
                                        activity.fetchMetadata();
                                    } else {
                                        activity.pendingRequestCode = 3;
                                        String message = json.optString("message");
                                        SplashActivity.showUpdateDialog(activity, title, message, activity.pendingRequestCode);
                                    }
                                }
                            }
                        } else {
                            SplashActivity.triggerMetadataFetch(activity);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
