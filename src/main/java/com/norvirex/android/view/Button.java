/*
 * Subclasses AppCompatButton without adding any behaviour. Each of the three constructors passes
 * its arguments unchanged to the matching parent constructor, so inflation, styling, fonts and
 * click handling stay the parent's.
 */
package com.norvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button. AppCompat applies android:fontFamily / app:fontFamily (res/font) from the
 * layout, a text appearance or the theme's default style.
 */
public class Button extends AppCompatButton {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
