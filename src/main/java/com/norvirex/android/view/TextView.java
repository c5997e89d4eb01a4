/*
 * Subclasses AppCompatTextView without adding any behaviour, and is the base class that
 * AutofitTextView builds on. Each constructor passes its arguments unchanged to the matching
 * AppCompat constructor, so inflation and styling stay the parent's.
 */
package com.norvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view. AppCompat applies android:fontFamily / app:fontFamily (res/font) from the
 * layout, a text appearance or the theme's default style.
 */
public class TextView extends AppCompatTextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
