/*
 * Stand-in for Flashbar 1.0.3 (com.andrognito.flashbar:flashbar, not served by any registry).
 * A small stand-in written from this app's callers: only the members the app calls. Animation
 * settings are only recorded; the stand-in Flashbar shows and hides without animating.
 */
package com.andrognito.flashbar.anim;

import android.content.Context;

public class FlashAnim {

    private FlashAnim() {
    }

    public static FlashAnimRetriever with(Context context) {
        return new FlashAnimRetriever(context);
    }
}
