package u.a.a.a.o.g;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

public class m {
    public final int d;
    public final int b;

    public final String a;
    public final int c;

    public m(String name, int iconId, int width, int height) {
        this.b = iconId;
        this.c = width;
        this.d = height;
        this.a = name;
    }

    /**
     * Returns null when name is null or any step throws. Otherwise it holds the icon resource id
     * and the icon's pixel width and height.
     */
    public static m a(Context context, String name) {
        if (name != null) {
            try {
                int iconResId = context.getApplicationContext().getApplicationInfo().icon;
                u.a.a.a.c logger = u.a.a.a.f.c();
                String tag = "Fabric";
                String message = "App icon resource ID is " + iconResId;
                if (logger.a(tag, Log.DEBUG)) {
                    Log.d(tag, message, null);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are needed, so the bitmap itself is not decoded
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(context.getResources(), iconResId, options);

                // After a bounds-only decode, outWidth and outHeight hold the icon size. A failed
                // decode leaves both at -1.
                return new m(name, iconResId, options.outWidth, options.outHeight);

            } catch (Exception e) {
                if (u.a.a.a.f.c().a("Fabric", Log.ERROR)) {
                    Log.e("Fabric", "Failed to load icon", e);
                }
            }
        }
        return null;
    }
}
