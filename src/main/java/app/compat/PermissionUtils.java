/*
 * Passes a permission array and a caller-chosen code straight to
 * ActivityCompat.requestPermissions, so one static call works from any Activity.
 */
package app.compat;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Runtime permission requests; the answer arrives in the activity's onRequestPermissionsResult
 * under requestCode.
 */
public class PermissionUtils {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
