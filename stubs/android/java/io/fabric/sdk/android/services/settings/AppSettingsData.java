// Stand-in for Fabric (io.fabric.sdk.android:fabric), which is not served: a small stand-in written
// from this app's callers. Only SettingsData names this type, and it reads no member of it.
package io.fabric.sdk.android.services.settings;

/**
 * Empty here, while Fabric's class carries the app settings values as fields.
 */
public class AppSettingsData {
}
