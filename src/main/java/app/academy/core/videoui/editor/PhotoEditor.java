/*
 * Wraps the BrushDrawingView that a PhotoEditorView supplies and forwards brush settings to it. To
 * save, it renders the whole PhotoEditorView into one bitmap. Instances come from Builder, which
 * carries only the view. viewRemoveListener is optional and hears the remaining stroke count after
 * each undo. saveAsFile runs on the calling thread and reports through its listener instead of
 * throwing.
 */
package app.academy.core.videoui.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.norvirex.academy.videoanalysis.photoeditor.PhotoEditorView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drawing on a PhotoEditorView: brush mode, size, opacity, undo, and saving what is shown (the
 * source image with the strokes over it) as a PNG.
 */
public class PhotoEditor {
    private final PhotoEditorView parentView;
    private final BrushDrawingView brushDrawingView;
    public ViewRemoveListener viewRemoveListener;

    /** Told where the PNG was written, or why it was not. */
    public interface OnSaveListener {
        void onSuccess(String imagePath);

        void onFailure(Exception exception);
    }

    private PhotoEditor(Builder builder) {
        parentView = builder.parentView;
        brushDrawingView = parentView.getBrushDrawingView();
    }

    public boolean getBrushDrawingMode() {
        return brushDrawingView.isDrawingEnabled();
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        brushDrawingView.setDrawingEnabled(brushDrawingMode);
    }

    public void setBrushSize(float size) {
        brushDrawingView.setBrushSize(size);
    }

    /** alpha 0 (invisible) to 255 (opaque), for the next strokes. */
    public void setOpacity(int alpha) {
        brushDrawingView.setOpacity(alpha);
    }

    /** Takes the last stroke away; true while strokes are left. */
    public boolean undo() {
        boolean left = brushDrawingView.undo();
        if (viewRemoveListener != null) {
            // Called even when there was nothing to undo, then with a count of 0.
            viewRemoveListener.onRemoveViewListener(ViewType.BRUSH_DRAWING, brushDrawingView.getStrokeCount());
        }
        return left;
    }

    public void refresh() {
        brushDrawingView.invalidate();
        parentView.invalidate();
    }

    public void saveAsFile(String imagePath, SaveSettings saveSettings, OnSaveListener onSaveListener) {
        try {
            // A view not yet laid out has width or height 0, and createBitmap then throws
            // IllegalArgumentException, which is passed to onFailure.
            Bitmap bitmap = Bitmap.createBitmap(parentView.getWidth(), parentView.getHeight(), Bitmap.Config.ARGB_8888);
            parentView.draw(new Canvas(bitmap));
            if (saveSettings.transparencyEnabled) {
                bitmap = cropTransparentBorder(bitmap);
            }
            try (FileOutputStream out = new FileOutputStream(imagePath)) {
                // PNG is lossless, so the quality of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (saveSettings.clearViewsEnabled) {
                // Cleared only after the file is written and closed, so a failed save keeps the
                // drawing.
                brushDrawingView.clearAll();
            }
            onSaveListener.onSuccess(imagePath);
        } catch (IOException | RuntimeException e) {
            onSaveListener.onFailure(e);
        }
    }

    /**
     * Keeps the bounding box of every pixel with nonzero alpha. For example, visible pixels only
     * in x 10..19 and y 5..9 give a 10x5 bitmap cut at (10,5). A fully transparent bitmap is
     * returned unchanged.
     */
    private static Bitmap cropTransparentBorder(Bitmap bitmap) {
        int left = bitmap.getWidth(), top = bitmap.getHeight(), right = -1, bottom = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if ((bitmap.getPixel(x, y) >>> 24) != 0) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return right < 0 ? bitmap : Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    public static class Builder {
        private final PhotoEditorView parentView;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            parentView = photoEditorView;
        }

        /** Text is not offered in this editor, so the pinch setting has nothing to scale. */
        public Builder setPinchTextScalable(boolean pinchTextScalable) {
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}
