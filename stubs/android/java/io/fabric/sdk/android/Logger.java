// Stand-in for Fabric (io.fabric.sdk.android:fabric), which is not served: a small stand-in written
// from this app's callers, with only the members the app uses.
package io.fabric.sdk.android;

/**
 * Fabric's log switch, returned by Fabric.getLogger().
 */
public interface Logger {

    /** Whether a message of this android.util.Log level would be logged. */
    boolean isLoggable(String tag, int level);
}
