/*
 * Shrinks text to fit by turning on uniform auto-sizing while the view is built. Both shorter
 * constructors chain into the three-argument one, with the platform textViewStyle as the default
 * style, so the auto-size check runs exactly once per instance.
 */
package com.norvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A text view that shrinks its text to fit its bounds (give it android:maxLines="1" for a one-line
 * label). Unless the layout sets its own auto-size type, uniform auto-sizing with the default
 * range is used.
 */
public class AutofitTextView extends TextView {

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The super constructor has already read the layout and style attributes at this point, so
        // an auto-size type set there is kept and only NONE is replaced.
        if (getAutoSizeTextType() == AUTO_SIZE_TEXT_TYPE_NONE) {
            setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
    }
}
