/*
 * Bound to one showcase, it reads that showcase's listener and targetView at tap time, so a
 * listener set after construction is still used; with no listener a tap does nothing.
 */
package app.showcase;

import android.view.View;

/**
 * Forwards a tap on Skip to the showcase listener, as NextClickListener does for Next. It does not
 * dismiss the overlay itself.
 */
public class SkipClickListener implements View.OnClickListener {
    public final ShowcaseView showcase;

    public SkipClickListener(ShowcaseView showcase) {
        this.showcase = showcase;
    }

    @Override
    public void onClick(View view) {
        if (showcase.listener != null) {
            // Passes btnSkip's own id, so the listener can tell Skip apart from other taps.
            showcase.listener.onShowcaseClick(view.getId(), showcase.targetView);
        }
    }
}
