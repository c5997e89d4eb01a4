/*
 * Two stateless static helpers: one opens the crop builder ImageCropper fills in, the other turns
 * a theme attribute into a colour int.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Small helpers the media screens share.
 */
public class MediaUtils {

    /**
     * The crop screen builder for uri (CropImage.activity); set its options, then start it.
     */
    public static CropImage.ActivityBuilder cropOf(Uri uri) {
        return CropImage.activity(uri);
    }

    /**
     * The colour a theme attribute (e.g. R.attr.colorPrimary) resolves to in context's theme.
     */
    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // A colour resource reference sets resourceId, so the colour comes from resources; a
        // literal colour in the theme leaves resourceId 0 and sits in data.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }
}
