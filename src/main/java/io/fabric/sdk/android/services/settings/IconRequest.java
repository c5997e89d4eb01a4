/*
 * Describes an app icon and builds one from a Context. build reads the application's icon resource
 * id and logs it at debug level. It then decodes only the icon's bounds to learn its pixel size
 * and returns an immutable IconRequest with the given name. Any exception is caught and logged at
 * error level, so callers get null rather than a thrown failure.
 */
package io.fabric.sdk.android.services.settings;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import io.fabric.sdk.android.Logger;
import io.fabric.sdk.android.Fabric;

public class IconRequest {
    public final int height;
    public final int iconId;

    public final String name;
    public final int width;

    public IconRequest(String name, int iconId, int width, int height) {
        this.iconId = iconId;
        this.width = width;
        this.height = height;
        this.name = name;
    }

    /**
     * Returns null when name is null or any step throws. Otherwise it holds the icon resource id
     * and the icon's pixel width and height.
     */
    public static IconRequest build(Context context, String name) {
        if (name != null) {
            try {
                // The id is taken from the application's ApplicationInfo, so any Context of the
                // same app gives the same icon.
                int iconResId = context.getApplicationContext().getApplicationInfo().icon;
                Logger logger = Fabric.getLogger();
                String tag = "Fabric";
                String message = "App icon resource ID is " + iconResId;
                // Log.d runs only when Fabric's logger allows DEBUG for this tag, so the logger
                // acts as a gate in front of the platform log.
                if (logger.isLoggable(tag, Log.DEBUG)) {
                    Log.d(tag, message, null);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are needed, so the bitmap itself is not decoded
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), iconResId, options);

                // After a bounds-only decode, outWidth and outHeight hold the icon size. A failed
                // decode leaves both at -1.
                return new IconRequest(name, iconResId, options.outWidth, options.outHeight);

            } catch (Exception e) {
                if (Fabric.getLogger().isLoggable("Fabric", Log.ERROR)) {
                    Log.e("Fabric", "Failed to load icon", e);
                }
            }
        }
        return null;
    }
}
