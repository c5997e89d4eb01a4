// Stand-in for the Truecaller SDK 2.x (com.truecaller.android.sdk:truecaller-sdk), which is not
// served: a small stand-in written from this app's callers, with only the members the app uses.
package com.truecaller.android.sdk;

/**
 * Why no profile was shared.
 */
public class TrueError {
    /** No Truecaller app is installed on the device. */
    public static final int ERROR_TYPE_TC_NOT_INSTALLED = 11;

    private final int errorType;

    public TrueError(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
