/*
 * Grows a view's layout height frame by frame from zero toward targetHeight, then hands the height
 * back to wrap_content on the last frame.
 */
package app.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that grows a view's height up to the target height and ends
 * with wrap_content.
 */
public final class ExpandAnimation extends Animation {

    public final int targetHeight;
    public final View view;

    public ExpandAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, targetHeight 200 at interpolatedTime 0.25 gives 50 pixels; at exactly 1 the
        // height becomes WRAP_CONTENT.
        int newHeight = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
        // The view must already have layout params, or this line throws NullPointerException.
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
