/*
 * Passes a Next-button click to the showcase's current listener with the clicked view's id and the
 * target view; skipped when no listener is registered.
 */
package app.showcase;

import android.view.View;

public class NextClickListener implements View.OnClickListener {
    public final ShowcaseView showcase;

    public NextClickListener(ShowcaseView showcase) {
        this.showcase = showcase;
    }

    @Override
    public void onClick(View view) {
        if (showcase.listener != null) {
            showcase.listener.onShowcaseClick(view.getId(), showcase.targetView);
        }

    }


}
