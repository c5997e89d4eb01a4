/*
 * Subclasses AppCompatAutoCompleteTextView without adding any behaviour. Each of the three
 * constructors passes its arguments unchanged to the matching AppCompat constructor, so inflation,
 * styling, fonts and completion all work exactly as they do in the parent class.
 */
package com.norvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The app's auto-complete text view. AppCompat applies android:fontFamily / app:fontFamily (res/font) from the
 * layout, a text appearance or the theme's default style.
 */
public class AutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public AutoCompleteTextView(Context context) {
        super(context);
    }

    public AutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
