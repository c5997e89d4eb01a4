package app.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that shrinks a view's height to zero and then hides it.
 */
public final class CollapseAnimation extends Animation {

    public final int height;
    public final View view;

    public CollapseAnimation(View view, int height) {
        this.view = view;
        this.height = height;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Check if height is at percent = 1.0 and set
        // visibility gone
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // The height shrinks linearly: a height of 200 at 0.25 gives 200 - 50 = 150. On the
            // last frame the view is set GONE instead of to height 0.
            layoutParams.height = height - (int) (height * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        // Returns true because the layout height changes on every frame.
        return true;
    }
}
