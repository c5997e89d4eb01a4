/*
 * Stand-in for android-target-tooltip 1.3.x (it.sephiroth.android.library.tooltip, not served by any registry).
 * A small stand-in written from this app's callers: only the members the app calls. make() builds a real
 * tooltip: a text bubble (with an optional arrow) laid out next to the anchor view on the activity's decor view,
 * closed by touch as the ClosePolicy says or after the given duration. The overlay is only recorded.
 */
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Tooltip {

    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipViewImpl(context, builder);
    }

    public enum Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    public interface Callback {
        void onTooltipClose(TooltipView tooltip, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView view);

        void onTooltipShown(TooltipView view);

        void onTooltipHidden(TooltipView view);
    }

    public interface TooltipView {
        void show();

        void hide();
    }

    public static final class ClosePolicy {
        static final int TOUCH_INSIDE = 1 << 1;
        static final int TOUCH_OUTSIDE = 1 << 2;
        static final int CONSUME_INSIDE = 1 << 3;
        static final int CONSUME_OUTSIDE = 1 << 4;

        public static final ClosePolicy TOUCH_ANYWHERE_CONSUME =
                new ClosePolicy(TOUCH_INSIDE | TOUCH_OUTSIDE | CONSUME_INSIDE | CONSUME_OUTSIDE);

        private final int policy;

        private ClosePolicy(int policy) {
            this.policy = policy;
        }
    }

    public static final class Builder {
        private final int id;
        private CharSequence text;
        private View view;
        private Gravity gravity = Gravity.TOP;
        private int closePolicy = ClosePolicy.TOUCH_INSIDE | ClosePolicy.TOUCH_OUTSIDE;
        private long showDuration;
        private boolean restrictToScreenEdges = true;
        private boolean overlay = true;
        private Callback closeCallback;
        private boolean hideArrow;
        private int defStyleRes;
        private boolean completed;

        public Builder(int id) {
            this.id = id;
        }

        private void throwIfCompleted() {
            if (completed) {
                throw new IllegalStateException("Builder cannot be modified");
            }
        }

        /**
         * The style reaches the bubble only as a plain TextView style, so only TextView attributes
         * apply; the library also reads its own tooltip attributes from it, and those are ignored
         * here.
         */
        public Builder withStyleId(int styleId) {
            throwIfCompleted();
            this.defStyleRes = styleId;
            return this;
        }

        public Builder anchor(View view, Gravity gravity) {
            throwIfCompleted();
            this.view = view;
            this.gravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            throwIfCompleted();
            this.closePolicy = policy.policy;
            this.showDuration = milliseconds;
            return this;
        }

        public Builder fitToScreen(boolean value) {
            throwIfCompleted();
            this.restrictToScreenEdges = value;
            return this;
        }

        public Builder text(CharSequence text) {
            throwIfCompleted();
            this.text = text;
            return this;
        }

        public Builder withOverlay(boolean value) {
            throwIfCompleted();
            this.overlay = value;
            return this;
        }

        public Builder withCallback(Callback callback) {
            throwIfCompleted();
            this.closeCallback = callback;
            return this;
        }

        public Builder withArrow(boolean value) {
            throwIfCompleted();
            this.hideArrow = !value;
            return this;
        }

        public Builder build() {
            throwIfCompleted();
            completed = true;
            overlay = overlay && gravity != Gravity.CENTER;
            return this;
        }
    }

    private static final class TooltipViewImpl extends FrameLayout implements TooltipView {
        private static final int DEFAULT_COLOR = 0xE6333333;

        private final Builder builder;
        private final TextView bubble;
        private final ArrowView arrow;
        private final int arrowSize;
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (builder.closeCallback != null) {
                    builder.closeCallback.onTooltipClose(TooltipViewImpl.this, false, false);
                }
                hide();
            }
        };

        TooltipViewImpl(Context context, Builder builder) {
            super(context);
            this.builder = builder;
            float density = context.getResources().getDisplayMetrics().density;
            arrowSize = Math.round(8 * density);
            bubble = new TextView(context, null, 0, builder.defStyleRes);
            bubble.setText(builder.text);
            int color = DEFAULT_COLOR;
            if (builder.defStyleRes == 0 || bubble.getBackground() == null) {
                GradientDrawable background = new GradientDrawable();
                background.setColor(DEFAULT_COLOR);
                background.setCornerRadius(4 * density);
                bubble.setBackground(background);
                bubble.setTextColor(Color.WHITE);
                int pad = Math.round(8 * density);
                bubble.setPadding(pad, pad, pad, pad);
            } else if (bubble.getBackground() instanceof ColorDrawable) {
                color = ((ColorDrawable) bubble.getBackground()).getColor();
            }
            addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            arrow = new ArrowView(context, color);
            if (!builder.hideArrow && builder.gravity != Gravity.CENTER) {
                addView(arrow, new LayoutParams(arrowSize * 2, arrowSize * 2));
            }
        }

        @Override
        public void show() {
            // The tooltip appears at once here and hide() removes it at once, whereas the library
            // fades it in and out.
            if (getParent() != null) {
                return;
            }
            Activity activity = activityOf(getContext());
            if (activity == null || builder.view == null) {
                if (builder.closeCallback != null) {
                    builder.closeCallback.onTooltipFailed(this);
                }
                return;
            }
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (builder.showDuration > 0) {
                postDelayed(timeout, builder.showDuration);
            }
            if (builder.closeCallback != null) {
                builder.closeCallback.onTooltipShown(this);
            }
        }

        @Override
        public void hide() {
            removeCallbacks(timeout);
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
                if (builder.closeCallback != null) {
                    builder.closeCallback.onTooltipHidden(this);
                }
            }
        }

        private static Activity activityOf(Context context) {
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int[] mine = new int[2];
            int[] anchorAt = new int[2];
            getLocationOnScreen(mine);
            builder.view.getLocationOnScreen(anchorAt);
            Rect anchor = new Rect(anchorAt[0] - mine[0], anchorAt[1] - mine[1], 0, 0);
            anchor.right = anchor.left + builder.view.getWidth();
            anchor.bottom = anchor.top + builder.view.getHeight();
            int width = bubble.getMeasuredWidth();
            int height = bubble.getMeasuredHeight();
            int gap = arrow.getParent() != null ? arrowSize : 0;
            int x;
            int y;
            switch (builder.gravity) {
                case LEFT:
                    x = anchor.left - gap - width;
                    y = anchor.centerY() - height / 2;
                    break;
                case RIGHT:
                    x = anchor.right + gap;
                    y = anchor.centerY() - height / 2;
                    break;
                case BOTTOM:
                    x = anchor.centerX() - width / 2;
                    y = anchor.bottom + gap;
                    break;
                case CENTER:
                    x = anchor.centerX() - width / 2;
                    y = anchor.centerY() - height / 2;
                    break;
                case TOP:
                default:
                    x = anchor.centerX() - width / 2;
                    y = anchor.top - gap - height;
                    break;
            }
            if (builder.restrictToScreenEdges) {
                x = Math.max(0, Math.min(x, getWidth() - width));
                y = Math.max(0, Math.min(y, getHeight() - height));
            }
            bubble.layout(x, y, x + width, y + height);
            if (gap > 0) {
                int ax;
                int ay;
                switch (builder.gravity) {
                    case LEFT:
                        ax = x + width - arrowSize;
                        ay = anchor.centerY() - arrowSize;
                        break;
                    case RIGHT:
                        ax = x - arrowSize;
                        ay = anchor.centerY() - arrowSize;
                        break;
                    case BOTTOM:
                        ax = anchor.centerX() - arrowSize;
                        ay = y - arrowSize;
                        break;
                    default:
                        ax = anchor.centerX() - arrowSize;
                        ay = y + height - arrowSize;
                        break;
                }
                arrow.gravity = builder.gravity;
                arrow.layout(ax, ay, ax + arrowSize * 2, ay + arrowSize * 2);
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            Rect bounds = new Rect();
            bubble.getHitRect(bounds);
            boolean inside = bounds.contains((int) event.getX(), (int) event.getY());
            int policy = builder.closePolicy;
            boolean close = inside ? (policy & ClosePolicy.TOUCH_INSIDE) != 0 : (policy & ClosePolicy.TOUCH_OUTSIDE) != 0;
            boolean consume = inside ? (policy & ClosePolicy.CONSUME_INSIDE) != 0 : (policy & ClosePolicy.CONSUME_OUTSIDE) != 0;
            if (close) {
                if (builder.closeCallback != null) {
                    builder.closeCallback.onTooltipClose(this, true, inside);
                }
                hide();
            }
            return consume;
        }
    }

    private static final class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private Gravity gravity = Gravity.TOP;

        ArrowView(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            path.reset();
            switch (gravity) {
                case LEFT:
                    path.moveTo(w / 2, 0);
                    path.lineTo(w, h / 2);
                    path.lineTo(w / 2, h);
                    break;
                case RIGHT:
                    path.moveTo(w / 2, 0);
                    path.lineTo(0, h / 2);
                    path.lineTo(w / 2, h);
                    break;
                case BOTTOM:
                    path.moveTo(0, h / 2);
                    path.lineTo(w / 2, 0);
                    path.lineTo(w, h / 2);
                    break;
                default:
                    path.moveTo(0, h / 2);
                    path.lineTo(w / 2, h);
                    path.lineTo(w, h / 2);
                    break;
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
