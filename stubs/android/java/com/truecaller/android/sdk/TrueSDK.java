// Stand-in for the Truecaller SDK 2.x (com.truecaller.android.sdk:truecaller-sdk), which is not
// served: a small stand-in written from this app's callers, with only the members the app uses.
// No Truecaller app is reachable here, so the SDK reports it missing: isUsable() is false and
// getUserProfile fails with ERROR_TYPE_TC_NOT_INSTALLED. A test that hands it a profile through
// setProfileForTest stands for a device with Truecaller signed in: isUsable() is then true and
// getUserProfile shares that profile.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Intent;

public class TrueSDK {
    private static TrueSDK instance;
    private static TrueProfile profileForTest;

    private final TrueSdkScope scope;

    private TrueSDK(TrueSdkScope scope) {
        this.scope = scope;
    }

    public static void init(TrueSdkScope scope) {
        instance = new TrueSDK(scope);
    }

    public static TrueSDK getInstance() {
        if (instance == null) {
            throw new RuntimeException("TrueSDK.init was not called");
        }
        return instance;
    }

    /** Only for tests: the profile the Truecaller app would share, or null for no Truecaller app. */
    public static void setProfileForTest(TrueProfile profile) {
        profileForTest = profile;
    }

    public boolean isUsable() {
        return profileForTest != null;
    }

    public void getUserProfile(Activity activity) {
        TrueProfile profile = profileForTest;
        if (profile != null) {
            scope.callback.onSuccessProfileShared(profile);
        } else {
            scope.callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_TC_NOT_INSTALLED));
        }
    }

    /**
     * Hands an activity result to the SDK. getUserProfile answers at once and starts no Truecaller
     * screen, so no result is ever the SDK's own: it returns false.
     */
    public boolean onActivityResultObtained(Activity activity, int resultCode, Intent data) {
        return false;
    }
}
