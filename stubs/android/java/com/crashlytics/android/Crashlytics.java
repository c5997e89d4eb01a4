// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), which is not served: a small
// stand-in written from this app's callers, with only the members the app uses. There is no crash
// service to send reports to, so the kit only marks that the app asked for one.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
