/*
 * Stand-in for Flashbar 1.0.3 (com.andrognito.flashbar:flashbar, not served by any registry).
 * A small stand-in written from this app's callers: only the members the app calls. It shows a real
 * banner (icon, title, message, positive action) on the activity's decor view and removes it again;
 * the enter/exit/icon animations are only recorded, not played.
 */
package com.andrognito.flashbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.andrognito.flashbar.anim.FlashAnimBarBuilder;
import com.andrognito.flashbar.anim.FlashAnimIconBuilder;

public class Flashbar {

    private static final long DURATION_INDEFINITE = -1L;

    public enum Gravity { TOP, BOTTOM }

    public enum DismissEvent { TIMEOUT, MANUAL, TAP_OUTSIDE, SWIPE }

    public interface OnActionTapListener {
        void onActionTapped(Flashbar bar);
    }

    private final Builder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            dismissInternal(DismissEvent.TIMEOUT);
        }
    };
    private View outside;
    private View bar;

    private Flashbar(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        if (bar != null) {
            return;
        }
        Activity activity = builder.activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (builder.overlay || builder.dismissOnTapOutside) {
            outside = new View(activity);
            if (builder.overlay) {
                outside.setBackgroundColor(0x80000000);
            }
            outside.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (builder.dismissOnTapOutside && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        dismissInternal(DismissEvent.TAP_OUTSIDE);
                    }
                    // touches go on to the views below
                    return false;
                }
            });
            decor.addView(outside, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        bar = buildBar(activity);
        boolean top = builder.gravity == Gravity.TOP;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, top ? android.view.Gravity.TOP : android.view.Gravity.BOTTOM);
        decor.addView(bar, params);
        if (builder.duration != DURATION_INDEFINITE) {
            handler.postDelayed(timeout, builder.duration);
        }
    }

    public void dismiss() {
        dismissInternal(DismissEvent.MANUAL);
    }

    /**
     * The event is dropped here; Flashbar passes it on to a dismiss listener, which this stub does
     * not offer.
     */
    private void dismissInternal(DismissEvent event) {
        handler.removeCallbacks(timeout);
        removeFromParent(outside);
        removeFromParent(bar);
        outside = null;
        bar = null;
    }

    private static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Flashbar inflates its own styled layout; here plain views are built in code with fixed
     * padding, white text and a default dark background, so the bar only approximates the
     * library's look.
     */
    private View buildBar(Activity activity) {
        int pad = dp(activity, 16);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(android.view.Gravity.CENTER_VERTICAL);
        layout.setClickable(true);
        if (builder.backgroundColorRes != 0) {
            layout.setBackgroundColor(ContextCompat.getColor(activity, builder.backgroundColorRes));
        } else {
            layout.setBackgroundColor(0xFF323232);
        }
        boolean top = builder.gravity == Gravity.TOP;
        int inset = systemBarHeight(activity, top ? "status_bar_height" : "navigation_bar_height");
        layout.setPadding(pad, pad + (top ? inset : 0), pad, pad + (top ? 0 : inset));

        if (builder.showIcon && builder.iconRes != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(builder.iconRes);
            icon.setScaleType(builder.iconScaleType);
            int size = Math.round(dp(activity, 32) * builder.iconScale);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = pad;
            layout.addView(icon, params);
        }

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        if (builder.title != null) {
            texts.addView(text(activity, builder.title, builder.titleTypeface, builder.titleSizeInPx));
        }
        if (builder.message != null) {
            texts.addView(text(activity, builder.message, builder.messageTypeface, builder.messageSizeInPx));
        }
        layout.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (builder.positiveActionText != null) {
            Button action = new Button(activity);
            action.setText(builder.positiveActionText);
            action.setTextColor(Color.WHITE);
            action.setBackgroundColor(Color.TRANSPARENT);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.positiveActionTapListener != null) {
                        builder.positiveActionTapListener.onActionTapped(Flashbar.this);
                    }
                }
            });
            layout.addView(action, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    private static TextView text(Context context, String value, Typeface typeface, float sizeInPx) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        if (sizeInPx > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPx);
        }
        return view;
    }

    private static int systemBarHeight(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id != 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        private final Activity activity;
        private Gravity gravity = Gravity.BOTTOM;
        private String title;
        private String message;
        private Typeface titleTypeface;
        private Typeface messageTypeface;
        private float titleSizeInPx;
        private float messageSizeInPx;
        private boolean showIcon;
        private float iconScale = 1f;
        private ImageView.ScaleType iconScaleType = ImageView.ScaleType.CENTER_CROP;
        private int iconRes;
        private int backgroundColorRes;
        private long duration = DURATION_INDEFINITE;
        private String positiveActionText;
        private OnActionTapListener positiveActionTapListener;
        private boolean overlay;
        private boolean dismissOnTapOutside;
        private FlashAnimBarBuilder enterAnimation;
        private FlashAnimBarBuilder exitAnimation;
        private FlashAnimIconBuilder iconAnimation;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder gravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder titleTypeface(Typeface typeface) {
            this.titleTypeface = typeface;
            return this;
        }

        public Builder messageTypeface(Typeface typeface) {
            this.messageTypeface = typeface;
            return this;
        }

        public Builder titleSizeInPx(float size) {
            this.titleSizeInPx = size;
            return this;
        }

        public Builder messageSizeInPx(float size) {
            this.messageSizeInPx = size;
            return this;
        }

        public Builder showIcon(float scale, ImageView.ScaleType scaleType) {
            if (!(scale > 0)) {
                throw new IllegalArgumentException("Icon scale cannot be negative or zero");
            }
            this.showIcon = true;
            this.iconScale = scale;
            this.iconScaleType = scaleType;
            return this;
        }

        public Builder icon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder backgroundColorRes(int colorRes) {
            this.backgroundColorRes = colorRes;
            return this;
        }

        public Builder duration(long milliseconds) {
            if (!(milliseconds > 0)) {
                throw new IllegalArgumentException("Duration can not be negative or zero");
            }
            this.duration = milliseconds;
            return this;
        }

        public Builder positiveActionText(String text) {
            this.positiveActionText = text;
            return this;
        }

        public Builder positiveActionTapListener(OnActionTapListener listener) {
            this.positiveActionTapListener = listener;
            return this;
        }

        public Builder showOverlay() {
            this.overlay = true;
            return this;
        }

        public Builder dismissOnTapOutside() {
            this.dismissOnTapOutside = true;
            return this;
        }

        public Builder enterAnimation(FlashAnimBarBuilder builder) {
            this.enterAnimation = builder;
            return this;
        }

        public Builder exitAnimation(FlashAnimBarBuilder builder) {
            this.exitAnimation = builder;
            return this;
        }

        public Builder iconAnimation(FlashAnimIconBuilder builder) {
            this.iconAnimation = builder;
            return this;
        }

        public Flashbar build() {
            return new Flashbar(this);
        }
    }
}
