/*
 * Handles clicks in a showcase tied to one anchor view. A click with the tvShowCaseLanguage id
 * toggles the app language, dismisses the current showcaseView and starts the showcase again for
 * the same anchor. A click whose id matches the anchor's id finishes the controller, and any other
 * id is ignored.
 */
package app.camera.showcase;

import android.view.View;

import app.common.AppUtils;
import app.showcase.OnShowcaseClickListener;

import com.norvirex.academy.R;

public class ShowCaseFirstListener implements OnShowcaseClickListener {
    public final ShowCaseController controller;
    public final View anchorView;

    public ShowCaseFirstListener(final ShowCaseController controller, final View anchorView) {
        this.controller = controller;
        this.anchorView = anchorView;
    }


    @Override
    public void onShowcaseClick(final int id, final View view) {

        if (id == R.id.tvShowCaseLanguage) {
            AppUtils.toggleLanguage(controller.getActivity());
            controller.showcaseView.dismiss();
            ShowCaseController.startShowcase(controller, anchorView);
        } else if (id == anchorView.getId()) {
            controller.finish();
        }
    }
}
