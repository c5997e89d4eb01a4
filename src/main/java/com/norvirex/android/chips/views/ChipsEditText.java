/*
 * Subclass of AppCompatAutoCompleteTextView with its three standard constructors and no added
 * behaviour; ChipsView builds one in code with the context-only constructor, while the other two
 * allow inflation from XML with attributes and a style.
 */
package com.norvirex.android.chips.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The text field of a {@link com.norvirex.android.chips.ChipsView}: an auto-complete field whose
 * suggestions the caller supplies through setAdapter and turns into chips on item click.
 */
public class ChipsEditText extends AppCompatAutoCompleteTextView {

    public ChipsEditText(Context context) {
        super(context);
    }

    public ChipsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
