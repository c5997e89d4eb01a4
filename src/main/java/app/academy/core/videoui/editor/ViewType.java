/*
 * BRUSH_DRAWING is its only value, passed by PhotoEditor.undo.
 */
package app.academy.core.videoui.editor;

/**
 * What an editor change was made on.
 */
public enum ViewType {
    BRUSH_DRAWING
}
