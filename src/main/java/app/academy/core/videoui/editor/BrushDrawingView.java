/*
 * Keeps finished strokes in two parallel lists, paths and paints, where index i of each describes
 * one stroke; undo and clearAll always change both together so the pairs stay aligned. A stroke in
 * progress lives in currentPath and currentPaint until the finger lifts. onDraw paints the
 * finished strokes in order and then the live one on top. Brush settings are read into a new Paint
 * at touch-down only.
 */
package app.academy.core.videoui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Freehand strokes drawn with a finger. Each stroke keeps the brush size and opacity it was drawn
 * with; undo takes the last stroke away.
 */
public class BrushDrawingView extends View {
    private final ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Paint> paints = new ArrayList<>();
    /**
     * Stroke width in pixels handed to Paint.setStrokeWidth; 25 until setBrushSize is called.
     */
    private float brushSize = 25;
    private int opacity = 255;
    /**
     * No method changes this, so every stroke is drawn red.
     */
    private int brushColor = Color.RED;
    private boolean drawingEnabled;
    private Path currentPath;
    private Paint currentPaint;
    /**
     * The previous touch point, used as the control point of the next curve segment.
     */
    private float lastX, lastY;

    public BrushDrawingView(Context context) {
        super(context);
    }

    public void setDrawingEnabled(boolean enabled) {
        drawingEnabled = enabled;
    }

    public boolean isDrawingEnabled() {
        return drawingEnabled;
    }

    public void setBrushSize(float size) {
        brushSize = size;
    }

    /** Alpha of the next strokes, 0 (invisible) to 255 (opaque). */
    public void setOpacity(int alpha) {
        opacity = alpha;
    }

    public int getStrokeCount() {
        return paths.size();
    }

    public boolean undo() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            invalidate();
        }
        // Returns whether strokes remain: undoing the last stroke returns false, and undo on an
        // empty list also returns false without redrawing.
        return !paths.isEmpty();
    }

    public void clearAll() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
        if (currentPath != null) {
            canvas.drawPath(currentPath, currentPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means the touch is not consumed here and goes on to the parent.
        if (!drawingEnabled) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                currentPaint.setStyle(Paint.Style.STROKE);
                currentPaint.setStrokeJoin(Paint.Join.ROUND);
                currentPaint.setStrokeCap(Paint.Cap.ROUND);
                currentPaint.setStrokeWidth(brushSize);
                currentPaint.setColor(brushColor);
                currentPaint.setAlpha(opacity);
                currentPath = new Path();
                currentPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    // Curves toward the midpoint to smooth the line; for example, last (10,10) and
                    // now (20,30) add a curve with control (10,10) ending at (15,20).
                    currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    // Only on lift is the stroke committed, so undo never removes a stroke still
                    // being drawn.
                    paths.add(currentPath);
                    paints.add(currentPaint);
                    currentPath = null;
                }
                break;
            default:
                // Other actions, such as cancel or extra pointers, are consumed without moving
                // lastX/lastY or redrawing, and an unfinished stroke stays in currentPath.
                return true;
        }
        // Recorded after every handled action, so the first move curves from the touch-down point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
