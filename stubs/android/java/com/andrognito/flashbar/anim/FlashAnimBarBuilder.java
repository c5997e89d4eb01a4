/*
 * Stand-in for Flashbar 1.0.3 (com.andrognito.flashbar:flashbar, not served by any registry).
 * A small stand-in written from this app's callers: only the members the app calls. Animation
 * settings are only recorded; the stand-in Flashbar shows and hides without animating.
 */
package com.andrognito.flashbar.anim;

import android.content.Context;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

public class FlashAnimBarBuilder {

    private final Context context;
    private long duration = 500L;
    private boolean alpha;
    private Interpolator interpolator;

    FlashAnimBarBuilder(Context context) {
        this.context = context;
    }

    public FlashAnimBarBuilder duration(long milliseconds) {
        this.duration = milliseconds;
        return this;
    }

    public FlashAnimBarBuilder alpha() {
        this.alpha = true;
        return this;
    }

    public FlashAnimBarBuilder overshoot() {
        this.interpolator = new OvershootInterpolator();
        return this;
    }
}
