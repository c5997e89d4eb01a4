/*
 * udid only forwards to the inherited getAndroidId; every other helper comes from AppUtils
 * unchanged.
 */
package app.academy.core.common;

import android.content.Context;

import app.common.AppUtils;

/**
 * AppUtils under the name CompleteProfileActivity uses, plus udid.
 */
public class Utils extends AppUtils {

    /**
     * The device's Android id ("" when it cannot be read).
     */
    public static String udid(Context context) {
        return getAndroidId(context);
    }
}
