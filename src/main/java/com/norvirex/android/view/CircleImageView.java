/*
 * Forces center-crop scaling at construction. On every draw it rebuilds one reused Path as a
 * circle in the padded content box, clips the canvas to that circle, lets the parent draw the
 * drawable, and then restores the canvas.
 */
package com.norvirex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that center-crops its drawable and draws it clipped to the largest circle that
 * fits inside the padding.
 */
public class CircleImageView extends AppCompatImageView {

    private final Path circle = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        circle.reset();
        // Example: a 200x120 view with 10 px padding on every side has a 180x100 content box, so
        // the circle is centered at (100, 60) with radius min(180, 100) / 2 = 50.
        circle.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip, so later drawing on the shared canvas is
        // not cut to the circle.
        canvas.restoreToCount(save);
    }
}
