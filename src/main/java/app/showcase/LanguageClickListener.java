/*
 * Passes a language-link click to the showcase's current listener with the clicked view's id and
 * the target view; ignored when no listener is set.
 */
package app.showcase;

import android.view.View;

public class LanguageClickListener implements View.OnClickListener {
    public final ShowcaseView showcase;

    public LanguageClickListener(ShowcaseView showcase) {
        this.showcase = showcase;
    }

    @Override
    public void onClick(View view) {
        if (showcase.listener != null) {
            showcase.listener.onShowcaseClick(view.getId(), showcase.targetView);
        }

    }

}
