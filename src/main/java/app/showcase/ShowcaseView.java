/*
 * Draws a tutorial overlay on the activity's decor view: a dimmed layer with a highlighted hole
 * around a target view, a message panel above or below it, and a connecting line ending in an
 * arrow or circle marker. Callers chain the setters, then call initialize(), which creates the
 * paints setShowcase needs and adds the overlay once the target has a nonzero size. A global
 * layout listener repositions the message and line on each layout pass and runs a one-time
 * slide-then-arrow animation, while onDraw rebuilds the overlay bitmap every frame. A touch-up
 * that no child handles reports the target to the listener and dismisses.
 */
package app.showcase;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;

import com.norvirex.android.R;
import com.norvirex.android.view.Button;
import com.norvirex.android.view.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.text.TextUtils;

public class ShowcaseView extends FrameLayout implements View.OnTouchListener {

    public final Paint fillPaint = new Paint();
    public final Paint strokePaint = new Paint();
    public final Paint circlePaint = new Paint();
    /**
     * Target's screen-space bounds in pixels; captured in the constructor and refreshed on each
     * layout pass, then used for message placement and the connector line.
     */
    public RectF targetBounds;
    public Context context;
    /**
     * True when the message sits below the target; chosen when targetBounds.top plus messageOffset
     * is at most half this view's height.
     */
    public boolean messageBelow;
    /**
     * Vertical gap between the target edge and the message, 100dp converted to pixels in the
     * constructor.
     */
    public float messageOffset;
    public float lineWidth;
    public float arrowStrokeWidth;
    /**
     * Far end of the connector line, messageOffset beyond the target's bottom or above its top
     * depending on messageBelow; also where the slide animation starts.
     */
    public float messageStartY;
    /**
     * Near end of the line, where the marker sits: the target edge pushed outward by arrowOffset;
     * the slide animation ends here.
     */
    public float lineEndY;
    /**
     * Starts as 15dp in pixels; each layout pass makes it positive when the message is below and
     * negative when above, truncated to whole pixels.
     */
    public float arrowOffset;
    public float arrowHeight;
    public float density;
    public TextView titleView;
    public TextView descriptionView;
    public TextView languageView;
    public Button nextButton;
    public TextView skipButton;
    /**
     * Target center in window coordinates and the circle radius, recomputed by updateTarget at the
     * start of each draw; the circle highlight and custom views use them.
     */
    public float centerX;
    public float centerY;
    public float radius;

    public View messageView;
    /**
     * Gravity.CENTER centers the message horizontally on the target; any other value right-aligns
     * the message with the target's right edge.
     */
    public int gravity = Gravity.CENTER;

    /**
     * Stay null until initialize() creates them; setShowcase dereferences all three, so a draw
     * before that throws inside its catch and skips the overlay.
     */
    public Paint clearPaint, highlightPaint, overlayPaint;
    /**
     * Canvas over a fresh screen-sized bitmap, replaced on every draw.
     */
    public android.graphics.Canvas overlayCanvas;

    public Activity activity;

    public View targetView;

    /**
     * Parallel lists read together in onDraw: entry i of each margin list and of
     * customViewGravities belongs to customViews.get(i), so all must have the same length or
     * get(i) throws.
     */
    public List<View> customViews = new ArrayList<>();
    public List<Float> viewMarginX = new ArrayList<>();
    public List<Float> viewMarginY = new ArrayList<>();
    public List<Float> viewMarginEnd = new ArrayList<>();
    public List<Float> viewMarginStart = new ArrayList<>();
    public List<Integer> customViewGravities = new ArrayList<>();

    public Rect lastTargetRect;

    /**
     * Single active callback: addListener and addListenerForId overwrite it, so the last
     * registration wins; it gets button ids from the click listeners and the target id on
     * touch-up.
     */
    public OnShowcaseClickListener listener;
    /**
     * Kept so dismiss() can unregister the constructor's layout listener, which otherwise re-adds
     * itself after every pass.
     */
    public OnGlobalLayoutListener layoutListener;
    public int highlightColor = 0xB2FEC56B;
    public int overlayColor = 0xdf000000;
    /**
     * RECTANGLE draws a padded rectangular highlight; any other value draws a circle sized by
     * updateTarget.
     */
    public int shape = RECTANGLE;
    /**
     * ROUND fills only a quarter-oval wedge with the overlay color; any other value dims the whole
     * bitmap.
     */
    public int overlayType = BUBBLE;

    public HashMap<Rect, Integer> viewGravityMap = new HashMap<>();
    public HashMap<Integer, OnShowcaseClickListener> listeners = new HashMap<>();

    /**
     * Pixel values, not scaled by density. In the rectangle case innerPadding widens the cleared
     * hole, in the circle case it shrinks it; in both, outerPadding is the width of the highlight
     * band outside the hole.
     */
    public float outerPadding = 10;
    public int innerPadding = 4;
    /**
     * Horizontal overhang, in pixels, of the ROUND arc's bounds past both sides of the screen.
     */
    public float arcOffset = 170;

    public static final int RECTANGLE = 1;

    private static final int BUBBLE = 2;
    private static final int ROUND = 3;
    /**
     * Last y computed by computeMessagePoint, clamped at 0.
     */
    public int messageY;

    /**
     * Set on the first layout pass so the slide and arrow animations run only once per instance.
     */
    public boolean animated = false;

    /* Constructor */
    public ShowcaseView(Activity activity, View targetView) {
        super(activity.getApplicationContext());

        new Paint(Paint.ANTI_ALIAS_FLAG);
        new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        // FrameLayout skips onDraw by default; without this the overlay, line and marker would
        // never be painted.
        setWillNotDraw(false);

        this.activity = activity;
        // A clickable view consumes touches in onTouchEvent, so taps stop at the overlay instead
        // of reaching views under it; onTouch returns false so that step still runs.
        setClickable(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        this.targetView = targetView;

        context = activity.getApplicationContext();

        // Sizes are given in dp and multiplied by display density; at density 3, lineWidth is 9px
        // and messageOffset 300px.
        lineWidth = 3 * context
                .getResources().getDisplayMetrics().density;
        arrowOffset = 15 * context.getResources().getDisplayMetrics().density;
        messageOffset = 100 * context.getResources().getDisplayMetrics().density;
        arrowStrokeWidth = 4 * context.getResources().getDisplayMetrics().density;
        arrowHeight = 6 * context.getResources().getDisplayMetrics().density;

        int[] points = {0, 0};

        // Before the target is laid out its width and height are 0, so these bounds collapse to a
        // point until a layout pass refreshes them.
        targetView.getLocationOnScreen(points);

        targetBounds = new RectF(points[0], points[1], points[0] + targetView.getWidth(), points[1] + targetView.getHeight());

        // Inflated without a parent, then added below with WRAP_CONTENT; FrameLayout's default
        // gravity puts it at the top-left, so its translation is its absolute position in the
        // overlay.
        View note = LayoutInflater.from(context)
                .inflate(R.layout.help_textview, null);

        density = context.getResources().getDisplayMetrics().density;
        titleView = (TextView) note.findViewById(R.id.tvShowCaseTitle);
        descriptionView = (TextView) note.findViewById(R.id.tvShowCaseDescription);
        languageView = (TextView) note.findViewById(R.id.tvShowCaseLanguage);
        skipButton = (TextView) note.findViewById(R.id.btnSkip);
        nextButton = (Button) note.findViewById(R.id.btnNext);

        // Every part of the panel starts hidden; the setters make individual parts visible.
        titleView.setVisibility(GONE);
        descriptionView.setVisibility(GONE);
        languageView.setVisibility(GONE);
        skipButton.setVisibility(GONE);
        nextButton.setVisibility(GONE);

        // The language link and Next button report through this view's listener field with their
        // own ids, so one callback can tell them apart from the target touch.
        languageView.setOnClickListener(new LanguageClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        skipButton.setOnClickListener(new SkipClickListener(this));

        messageView = note;
        addView(note, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Neither this view nor the message has been measured yet, so their sizes read as 0 and
        // this is only a first placement; onGlobalLayout recomputes it with real sizes.
        setMessageLocation(computeMessagePoint());
        final OnGlobalLayoutListener listener = new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Removed while the body runs and re-added at the end, so it stays registered for
                // later layout passes until dismiss removes it.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Example: height 1920, messageOffset 300, target top 900 gives 1200 > 960, so the
                // message goes above; computeMessagePoint applies the same test.
                if ((targetBounds.top + messageOffset) > (getHeight() / 2)) {
                    messageBelow = false;
                } else {
                    messageBelow = true;
                }

                // Sets translationY directly, so a later layout pass replaces whatever y the slide
                // animation last wrote.
                setMessageLocation(computeMessagePoint());

                int[] points = {0, 0};

                targetView.getLocationOnScreen(points);

                targetBounds = new RectF(points[0], points[1], points[0] + targetView.getWidth(), points[1] + targetView.getHeight());

                contentBounds.set(getPaddingLeft(),
                        getPaddingTop(),
                        getWidth() - getPaddingRight(),
                        getHeight() - getPaddingBottom());

                // Example: 15dp at density 2.625 is 39.375, stored as 39 when below or -39 when
                // above; Math.abs keeps the magnitude stable across repeated passes.
                arrowOffset = (int) (messageBelow ? Math.abs(arrowOffset) : -Math.abs(arrowOffset));


                // Example with the message below, target bottom 500, arrowOffset 45, messageOffset
                // 300: lineEndY is 545 and messageStartY is 800.
                lineEndY = (messageBelow ? targetBounds.bottom : targetBounds.top) + arrowOffset;
                messageStartY = messageBelow ? targetBounds.bottom + messageOffset : targetBounds.top - messageOffset;

                // The message slides once from messageStartY to lineEndY over 500 ms. When that ends,
                // the arrow grows from 0 to arrowHeight.
                if (!animated) {
                    animated = true;
                    // Drives arrowSize, which onDraw uses as the triangle size or the marker
                    // circle's radius, with a redraw per frame.
                    final ValueAnimator arrowAnimator = ValueAnimator.ofFloat(0, arrowHeight);
                    arrowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            arrowSize = (Float) animation.getAnimatedValue();
                            postInvalidate();
                        }
                    });

                    final ValueAnimator messageAnimator = ValueAnimator.ofFloat(messageStartY, lineEndY);
                    messageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {

                            Float value = (Float) animation.getAnimatedValue();
                            messageView.setTranslationY(value);
                        }
                    });
                    messageAnimator.setDuration(500);
                    messageAnimator.start();

                    // Added after start(), yet it still gets the end callback, which comes on a
                    // later frame once the 500 ms run finishes.
                    messageAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            arrowAnimator.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }

                getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        };

        getViewTreeObserver().addOnGlobalLayoutListener(listener);
        // Stored so dismiss() can remove this exact listener instance.
        layoutListener = listener;
    }

    /**
     * Positions the message by translation from its top-left layout slot; postInvalidate schedules
     * an overlay redraw and can be called from any thread.
     */
    private void setMessageLocation(Point point) {

        messageView.setTranslationX(point.x);
        messageView.setTranslationY(point.y);

        postInvalidate();
    }

    /**
     * Runs on every draw: refreshes the target circle, builds a screen-sized ARGB bitmap, paints
     * the dim layer, a highlight band and a cleared hole, then blits the bitmap. Any exception is
     * printed and that frame's overlay is skipped.
     */
    private void setShowcase(Canvas canvas) {
        try {
            updateTarget();

            Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),
                    Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas(bitmap);


            overlayPaint.setColor(overlayColor);
            overlayPaint.setAntiAlias(true);

            // CLEAR zeroes the pixels it covers whatever its color, punching a transparent hole in
            // the dim layer; ADD brightens the dim layer with the highlight color.
            clearPaint.setColor(getResources().getColor(android.R.color.transparent));
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            clearPaint.setAntiAlias(true);

            highlightPaint.setColor(highlightColor);
            highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
            highlightPaint.setAntiAlias(true);


            if (overlayType == ROUND) {
                RectF bounds = new RectF();
                // Example 1080x1920, arcOffset 170: oval bounds (-170,-1920)-(2330,1920) centered
                // on the top-right corner; the 90 to 180 degree wedge is bounded by the top and
                // right edges and a curve from the bottom-right corner to past the top-left,
                // leaving the bottom-left undimmed.
                bounds.set(-arcOffset, -overlayCanvas.getHeight(), overlayCanvas.getWidth() * 2 + arcOffset, overlayCanvas.getHeight());
                overlayCanvas.drawArc(bounds, 90.0f, 90.0f, true, overlayPaint);
            } else {
                overlayCanvas.drawRect(0, 0, overlayCanvas.getWidth(), overlayCanvas.getHeight(), overlayPaint);
            }


            // Example: visible rect (100,200)-(300,260), innerPadding 4, outerPadding 10 gives
            // hole (96,196)-(304,264) inside highlight (86,186)-(314,274), a 10px band. The hole
            // must be cleared after the band is drawn.
            if (shape == RECTANGLE) {
                Rect innerRect = new Rect();
                Rect outerRect = new Rect();
                targetView.getGlobalVisibleRect(innerRect);
                targetView.getGlobalVisibleRect(outerRect);

                innerRect.top -= innerPadding;
                innerRect.left -= innerPadding;
                innerRect.right += innerPadding;
                innerRect.bottom += innerPadding;

                // Compound assignment narrows the float sum back to int, so a fractional
                // outerPadding leaves a truncated coordinate.
                outerRect.top -= outerPadding + innerPadding;
                outerRect.left -= outerPadding + innerPadding;
                outerRect.right += outerPadding + innerPadding;
                outerRect.bottom += outerPadding + innerPadding;

                overlayCanvas.drawRect(outerRect, highlightPaint);
                overlayCanvas.drawRect(innerRect, clearPaint);
            } else {
                // Example: radius 70, outerPadding 10, innerPadding 4 gives a highlight disc of
                // radius 76 and a cleared hole of radius 66, a 10px ring.
                overlayCanvas.drawCircle(centerX, centerY, radius + outerPadding - innerPadding, highlightPaint);
                overlayCanvas.drawCircle(centerX, centerY, radius - innerPadding, clearPaint);
            }

            // Composites the finished overlay onto the view's own canvas before the line and
            // marker are drawn over it.
            canvas.drawBitmap(bitmap, 0, 0, new Paint());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes listener the active callback, replacing any earlier one, and also records it under id
     * in listeners; addListenerForId does the same.
     */
    public ShowcaseView addListener(int id, OnShowcaseClickListener listener) {
        this.listener = listener;
        listeners.put(id, listener);
        return this;
    }

    /* Show ShowcaseView */

    public final void show() {
        try {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses measured size and window location with integer division; example: position (40,300),
     * size 120x48 gives center (100,324) and radius 120*7/12 = 70.
     */
    public final void updateTarget() {
        int width = targetView.getMeasuredWidth();
        int height = targetView.getMeasuredHeight();
        int[] pos = {0, 0};
        targetView.getLocationInWindow(pos);
        centerX = pos[0] + width / 2;
        centerY = pos[1] + height / 2;
        radius = width > height ? width * 7 / 12 : height * 7 / 12;
    }

    /* Show Next and Skip button on ShowcaseView*/

    public ShowcaseView setShape(int shape) {
        this.shape = shape;
        return this;
    }

    public ShowcaseView setInnerPadding(int innerPadding) {
        this.innerPadding = innerPadding;
        return this;
    }

    public ShowcaseView setNextVisible(boolean value) {
        if (value)
            nextButton.setVisibility(VISIBLE);
        else
            nextButton.setVisibility(GONE);

        return this;
    }

    public ShowcaseView setSkipVisible(boolean value) {
        if (value)
            skipButton.setVisibility(VISIBLE);
        else
            skipButton.setVisibility(GONE);

        return this;
    }

    /* Dismiss the ShowcaseView */
    public void dismiss() {

        customViews.clear();
        customViewGravities.clear();
        viewMarginX.clear();
        viewMarginEnd.clear();
        viewMarginY.clear();
        viewMarginStart.clear();
        listeners.clear();
        viewGravityMap.clear();
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(this);

    }

    /**
     * Also sets messageBelow and messageY as side effects. Example, centered: target left 200,
     * width 100, message width 400 gives x 50. The right-edge clamp runs before the zero clamp, so
     * a message wider than the view starts at x 0.
     */
    public final Point computeMessagePoint() {
        int messageX = 0;
        if (gravity == Gravity.CENTER) {
            messageX = (int) (targetBounds.left - (messageView.getWidth() / 2) + targetView.getWidth() / 2);
        } else {
            messageX = (int) targetBounds.right - messageView.getWidth();
        }

        if (messageView.getWidth() + messageX > getWidth()) {
            messageX = getWidth() - messageView.getWidth();
        }

        if (messageX < 0) {
            messageX = 0;
        }

        // check if message view should be placed above or below the target view
        if ((targetBounds.top + messageOffset) > (getHeight() / 2)) {
            messageBelow = false;

            // Above, the message's bottom sits messageOffset over the target top; below, its top
            // sits messageOffset under the target bottom; a negative y is clamped to 0 next.
            messageY = (int) ((targetBounds.top - messageView.getHeight()) - messageOffset);
        } else {
            messageBelow = true;
            messageY = (int) (targetBounds.bottom + messageOffset);
        }

        if (messageY < 0) {
            messageY = 0;
        }

        return new Point(messageX, messageY);
    }

    /* Set the description of the ShowcaseView */

    public ShowcaseView setDescription(String description) {
        // When TextUtils.isEmpty accepts the text, the view is hidden, not set.
        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(GONE);
        } else {
            descriptionView.setVisibility(VISIBLE);
            descriptionView.setText(description);
        }

        return this;
    }

    public ShowcaseView addListenerForId(int viewId, OnShowcaseClickListener listener) {
        this.listener = listener;
        listeners.put(viewId, listener);
        return this;
    }

    /**
     * Empty text hides the link; otherwise the underline flag is OR-ed in, so repeated calls leave
     * it set just once.
     */
    public ShowcaseView setLanguageText(String languageText) {
        if (TextUtils.isEmpty(languageText)) {
            languageView.setVisibility(GONE);

        } else {
            languageView.setVisibility(VISIBLE);
            languageView.setPaintFlags(languageView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            languageView.setText(languageText);

        }
        return this;
    }

    /**
     * Unlike the description and language text, an empty title becomes INVISIBLE, so it still
     * takes up its space in the panel.
     */
    public ShowcaseView setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(INVISIBLE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        }
        return this;
    }

    /* Build the ShowcaseView */

    public void initialize() {
        try {
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(this);

            clearPaint = new Paint();
            highlightPaint = new Paint();
            overlayPaint = new Paint();

            if (targetView != null) {
                if (targetView.getWidth() != 0 && targetView.getHeight() != 0) {
                    invalidate();
                    show();
                } else {
                    // One-shot: it unregisters itself after the first pass, so the overlay is
                    // added only once.
                    targetView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            invalidate();
                            showDeferred(ShowcaseView.this);
                            targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
                }
            }

            // Installed even when show() is deferred; without it a touch-up would not report to
            // the listener or dismiss.
            setOnTouchListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static wrapper called from the target's layout callback.
     */
    public static void showDeferred(final ShowcaseView showcaseView) {

        showcaseView.show();
    }

    /**
     * Static access to the private setMessageLocation.
     */
    public static void moveMessage(final ShowcaseView showcaseView, Point computeMessagePoint) {
        showcaseView.setMessageLocation(computeMessagePoint);
    }

    /**
     * Stays 0 until the arrow animation runs, so no marker shows during the slide.
     */
    public float arrowSize = 0;

    //rect for contentview
    public final Rect contentBounds = new Rect();

    /**
     * Radius of the filled gray circle in the circle marker; at the default 0 it has no area.
     */
    public float outerRadius = 0;
    /**
     * Compared against exact values; anything other than 0 or 1 draws no marker, only the line.
     */
    public float arrowType = 1; // 0 - circle, 1 - arrow

    /* Draw the overlay */
    @Override
    public void onDraw(Canvas canvas) {

        // Without a target only the FrameLayout default drawing happens.
        if (targetView != null) {
            setShowcase(canvas);

            // Paints are reconfigured on every frame; the fill paint's stroke width sets the line
            // thickness.
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(0xFFF99E0D);
            fillPaint.setStrokeWidth(lineWidth);
            fillPaint.setAntiAlias(true);

            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(0xFFF99E0D);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeWidth(arrowStrokeWidth);
            strokePaint.setAntiAlias(true);

            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setColor(Color.LTGRAY);
            circlePaint.setAntiAlias(true);

            // Draw the line
            float lineX = (targetBounds.right / 2 + targetBounds.left / 2);
            canvas.drawLine(lineX, lineEndY, lineX, messageStartY, fillPaint);
            if (arrowType == 1) {
                // Draw the up/down arrows
                Point point1 = new Point((int) (lineX - arrowSize / 2), (int) lineEndY), point2, point3;

                if (!messageBelow) {
                    point2 = new Point((int) lineX, (int) (lineEndY + arrowSize));
                } else {
                    point2 = new Point((int) lineX, (int) (lineEndY - arrowSize));
                }

                point3 = new Point((int) (lineX + arrowSize / 2), (int) lineEndY);

                Path path = new Path();
                path.moveTo(point1.x, point1.y);
                path.lineTo(point2.x, point2.y);
                path.lineTo(point3.x, point3.y);
                path.close();
                canvas.drawPath(path, strokePaint);
            } else if (arrowType == 0) {
                // Circle marker: an outlined circle of radius arrowSize, then a filled circle of
                // outerRadius drawn over it.
                canvas.drawCircle(lineX, lineEndY, arrowSize, strokePaint);
                canvas.drawCircle(lineX, lineEndY, outerRadius, circlePaint);
            }

            // Custom views are not children of this layout; each is laid out by hand from the
            // target center, its half-size, its margins and its gravity, then drawn straight onto
            // this canvas every frame.
            if (customViews.size() != 0) {

                for (int i = 0; i < customViews.size(); i++) {
                    float viewHeight = customViews.get(i).getMeasuredHeight() / 2;
                    float viewWidth = customViews.get(i).getMeasuredWidth() / 2;

                    float marginY = viewMarginY.get(i);
                    float marginX = viewMarginX.get(i);
                    float marginEnd = viewMarginEnd.get(i);
                    float marginStart = viewMarginStart.get(i);

                    // Refreshed for every view; only the RIGHT and END case reads it.
                    lastTargetRect = new Rect();
                    targetView.getGlobalVisibleRect(lastTargetRect);

                    float customViewLeft = centerX - viewWidth;
                    float customViewTop = centerY - viewHeight;

                    View view = customViews.get(i);
                    int key = customViewGravities.get(i);
                    switch (key) {
                        case Gravity.LEFT:
                        case Gravity.START: {
                            if (customViewLeft < 0) {
                                view.layout(0,
                                        0,
                                        (int) ((centerX - view.getMeasuredWidth()) - 2 * marginEnd),
                                        (int) (2 * (customViewTop + marginY) + customViews.get(i).getMeasuredHeight()));
                            } else {
                                view.layout((int) customViewLeft,
                                        0,
                                        (int) (view.getMeasuredWidth() - customViewLeft - 2 * marginEnd),
                                        (int) (2 * (customViewTop + marginY) + customViews.get(i).getMeasuredHeight()));

                            }
                            break;
                        }
                        case Gravity.RIGHT:
                        case Gravity.END: {
                            view.layout((int) (-2 * lastTargetRect.right),
                                    0,
                                    (int) (4 * marginX + view.getMeasuredWidth()),
                                    (int) (2 * (customViewTop + marginY) + customViews.get(i).getMeasuredHeight()));
                            break;
                        }
                        case Gravity.TOP: {
                            float customViewTop1 = centerY - viewHeight - (2 * targetView.getMeasuredHeight());
                            view.layout((int) (-marginX),
                                    0,
                                    (int) (marginX + view.getMeasuredWidth()),
                                    (int) (customViewTop1 + marginStart * 2 + customViews.get(i).getMeasuredHeight()));
                            break;
                        }
                        case Gravity.BOTTOM: {
                            float customViewTop1 = centerY - viewHeight + (2 * targetView.getMeasuredHeight());
                            view.layout((int) (-marginX),
                                    0,
                                    (int) (marginX + view.getMeasuredWidth()),
                                    (int) (2 * (customViewTop1 + marginY) + customViews.get(i).getMeasuredHeight()));
                            break;
                        }
                        // Any other gravity lays the view out at its measured size from the
                        // origin.
                        default: {
                            customViews.get(i).layout(0, 0,
                                    customViews.get(i).getMeasuredWidth(),
                                    customViews.get(i).getMeasuredHeight());
                        }
                    }

                    customViews.get(i).draw(canvas);
                }
            } else {
                Log.d("SHOWCASE_VIEW", "No Custom View defined");
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Runs only for touches this view itself receives, not those a child handles. On ACTION_UP it
     * reports the target's id before dismissing; returning false lets onTouchEvent run, where
     * clickability consumes the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null && targetView != null) {
                listener.onShowcaseClick(targetView.getId(), targetView);
            }
            dismiss();
        }
        return false;
    }
}
