/*
 * Holds the names of the app's preference files and keys as static strings, plus the app folder
 * path on external storage.
 */
package app.common;

import android.os.Environment;

public class PrefKeys {
    public static String introFirstKey = "intro_first";
    public static String firstAppKey = "key_is_app_first";
    public static String cameraPrefKey = "camera_pref";
    public static String prefsName = "norvirex_pref";
    /**
     * Copies the value of prefsName when the class loads; since neither field is final, assigning
     * one later does not change the other.
     */
    public static String PREF_NAME = prefsName;
    public static String secondaryPrefsName = "norvirex_pref_secondary";
    public static String profileImagePathKey = "kay_profile_image_path";

    public static String rateAppEnableKey = "rate_app_enable";
    /**
     * Built once when the class loads: the external storage root with /NorviRex appended.
     */
    public static final String appDirectory = Environment.getExternalStorageDirectory()
            + "/NorviRex";
}
