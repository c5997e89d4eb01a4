/*
 * A text span that switches the paint to a chosen typeface both when drawing and when measuring,
 * so measured widths match the drawn glyphs. Where the text underneath already asked for bold or
 * italic that the new typeface lacks, apply imitates that style on the paint.
 */
package app.academy.widget.text;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text in the given typeface. The (Context, String) form loads the font from the
 * assets path it is given, e.g. the value of R.string.font_roboto_slab_regular.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(Context context, String fontName) {
        this(fontName, Typeface.createFromAsset(context.getAssets(), fontName));
    }

    /**
     * family is only a label (callers pass ""); the typeface decides the look.
     */
    public CustomTypefaceSpan(String family, Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        // keep a bold or italic style the old typeface asked for that the new one lacks
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // Style bits the old typeface asked for but the new one lacks; e.g. old BOLD_ITALIC over a
        // plain typeface keeps both, so fake bold and a skew are both set.
        int fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
