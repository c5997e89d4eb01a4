/*
 * One controller is passed through both steps and holds the activity, the overlay on screen and
 * the two target views. Both steps go through show, which dismisses any previous overlay, builds a
 * rectangular ShowcaseView over the anchor with localized title, description and language text,
 * and stores it on the controller. Clicks on the language label and on the anchor itself go to
 * that step's listener, with next and skip shown. finish dismisses whichever overlay is current.
 */
package app.camera.showcase;

import android.app.Activity;
import android.view.View;

import app.common.AppUtils;
import app.showcase.ShowcaseView;

import com.norvirex.academy.R;
import app.showcase.OnShowcaseClickListener;

/**
 * The capture screen's first-use guide in two steps: first the record button (view), then the
 * button that stops the recording (dismissFlag). ShowCaseStartRunnable and ShowCaseDismissRunnable
 * show the steps; their listeners move on or finish the guide.
 */
public class ShowCaseController {
    /**
     * Public so other classes in the flow read and set them directly; showcaseView is the overlay
     * on screen, or null before the first step.
     */
    public final Activity activity;
    public ShowcaseView showcaseView;
    public View view;
    public View dismissFlag;

    public ShowCaseController(Activity activity, View view, View dismissFlag) {
        this.activity = activity;
        this.view = view;
        this.dismissFlag = dismissFlag;
    }

    public Activity getActivity() {
        return activity;
    }

    public void finish() {
        // Does nothing before the first step; a dismissed view stays referenced until the next
        // step replaces it.
        if (showcaseView != null) {
            showcaseView.dismiss();
        }
    }

    /** Step one, on the record button. */
    public static void startShowcase(ShowCaseController controller, View anchor) {
        show(controller, anchor, R.string.capture_help_record_title, R.string.capture_help_record_desc,
                new ShowCaseFirstListener(controller, anchor));
    }

    /** Step two, on the stop button. */
    public static void dismissShowcase(ShowCaseController controller, View anchor) {
        show(controller, anchor, R.string.capture_help_stop_title, R.string.capture_help_stop_desc,
                new ShowCaseSecondListener(controller, anchor));
    }

    private static void show(ShowCaseController controller, View anchor, int title, int description,
                             OnShowcaseClickListener listener) {
        Activity activity = controller.activity;
        // The previous step's overlay is dismissed before the new one is stored, so overlays never
        // stack.
        controller.finish();
        ShowcaseView showcase = new ShowcaseView(activity, anchor);
        controller.showcaseView = showcase;
        showcase.shape = ShowcaseView.RECTANGLE;
        showcase.setTitle(AppUtils.getLocalizedString(activity, title));
        showcase.setDescription(AppUtils.getLocalizedString(activity, description));
        showcase.setLanguageText(AppUtils.getLocalizedString(activity, R.string.guide_language));
        showcase.addListenerForId(R.id.tvShowCaseLanguage, listener);
        // The anchor's own id is registered, so a tap on the highlighted button also reaches the
        // listener.
        showcase.addListener(anchor.getId(), listener);
        showcase.setNextVisible(true);
        showcase.setSkipVisible(true);
        showcase.initialize();
    }
}
