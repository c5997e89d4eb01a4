/*
 * Stand-in for Flashbar 1.0.3 (com.andrognito.flashbar:flashbar, not served by any registry).
 * A small stand-in written from this app's callers: only the members the app calls. Animation
 * settings are only recorded; the stand-in Flashbar shows and hides without animating.
 */
package com.andrognito.flashbar.anim;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

public class FlashAnimIconBuilder {

    private final Context context;
    private long duration = 500L;
    private boolean alpha;
    private boolean pulse;
    private Interpolator interpolator;

    FlashAnimIconBuilder(Context context) {
        this.context = context;
    }

    public FlashAnimIconBuilder pulse() {
        this.pulse = true;
        return this;
    }

    public FlashAnimIconBuilder alpha() {
        this.alpha = true;
        return this;
    }

    public FlashAnimIconBuilder duration(long milliseconds) {
        this.duration = milliseconds;
        return this;
    }

    public FlashAnimIconBuilder accelerate() {
        this.interpolator = new AccelerateInterpolator();
        return this;
    }
}
