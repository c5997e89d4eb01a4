/*
 * Handles clicks in a showcase tied to one anchor view. The tvShowCaseLanguage id toggles the app
 * language, dismisses showcaseView and passes the anchor to ShowCaseController.dismissShowcase
 * instead of restarting the showcase. The anchor's id, btnNext and btnSkip each finish the
 * controller, and other ids are ignored.
 */
package app.camera.showcase;

import android.view.View;

import app.common.AppUtils;
import app.showcase.OnShowcaseClickListener;

import com.norvirex.academy.R;

public class ShowCaseSecondListener implements OnShowcaseClickListener {
    public final ShowCaseController controller;
    public final View anchorView;

    public ShowCaseSecondListener(final ShowCaseController controller, final View anchorView) {
        this.controller = controller;
        this.anchorView = anchorView;
    }


    @Override
    public void onShowcaseClick(final int id, final View view) {
        if (id == R.id.tvShowCaseLanguage) {
            AppUtils.toggleLanguage(controller.getActivity());
            controller.showcaseView.dismiss();
            ShowCaseController.dismissShowcase(controller, anchorView);
        } else if (id == anchorView.getId()) {
            controller.finish();
        } else if (id == R.id.btnNext) {
            controller.finish();
        } else if (id == R.id.btnSkip) {
            controller.finish();
        }
    }
}
