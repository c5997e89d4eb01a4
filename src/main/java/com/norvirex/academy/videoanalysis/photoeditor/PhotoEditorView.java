/*
 * Stacks two full-size children in a RelativeLayout, an image view for the picture and a
 * BrushDrawingView for strokes; callers reach each through its getter.
 */
package com.norvirex.academy.videoanalysis.photoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.academy.core.videoui.editor.BrushDrawingView;

/**
 * A source image with a drawing layer of the same size over it.
 */
public class PhotoEditorView extends RelativeLayout {
    private final ImageView source;
    private final BrushDrawingView brushDrawingView;

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        source = new ImageView(context);
        // CENTER_CROP fills the whole view and crops the image's overflow instead of leaving bars.
        source.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(source, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the image, so it is drawn on top of it and gets touches first.
        brushDrawingView = new BrushDrawingView(context);
        addView(brushDrawingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSource() {
        return source;
    }

    public BrushDrawingView getBrushDrawingView() {
        return brushDrawingView;
    }
}
