// Stand-in for Fabric (io.fabric.sdk.android:fabric), which is not served: a small stand-in written
// from this app's callers, with only the members the app uses.
package io.fabric.sdk.android;

/**
 * A module that Fabric.with starts, such as Crashlytics.
 */
public abstract class Kit {
}
