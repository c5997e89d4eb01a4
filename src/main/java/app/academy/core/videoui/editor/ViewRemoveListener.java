/*
 * PhotoEditor.undo is the caller, passing BRUSH_DRAWING and the strokes left.
 */
package app.academy.core.videoui.editor;

/**
 * Told when something drawn is taken away again, with how many drawn items are left.
 */
public interface ViewRemoveListener {
    void onRemoveViewListener(ViewType viewType, int numberOfAddedViews);
}
