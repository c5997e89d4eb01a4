// Stand-in for the Truecaller SDK 2.x (com.truecaller.android.sdk:truecaller-sdk), which is not
// served: a small stand-in written from this app's callers, with only the members the app uses.
package com.truecaller.android.sdk;

/**
 * Receives the outcome of TrueSDK.getUserProfile.
 */
public interface ITrueCallback {

    void onSuccessProfileShared(TrueProfile trueProfile);

    void onFailureProfileShared(TrueError trueError);

    void onOtpRequired();
}
