/*
 * Runnable that calls ShowCaseController.dismissShowcase with the stored controller and that
 * controller's dismissFlag, read when run is called.
 */
package app.camera.showcase;

public class ShowCaseDismissRunnable implements Runnable {
    public final ShowCaseController controller;

    public ShowCaseDismissRunnable(final ShowCaseController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        ShowCaseController.dismissShowcase(controller, controller.dismissFlag);
    }
}
