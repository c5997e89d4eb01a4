/*
 * Subclasses AppCompatEditText without adding any behaviour. Each of the three constructors passes
 * its arguments unchanged to the matching parent constructor, so inflation, styling, fonts and
 * text input stay exactly as they are in AppCompat.
 */
package com.norvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's edit text. AppCompat applies android:fontFamily / app:fontFamily (res/font) from the
 * layout, a text appearance or the theme's default style.
 */
public class EditText extends AppCompatEditText {

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
