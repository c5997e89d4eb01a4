/*
 * Runnable that calls ShowCaseController.startShowcase with the stored controller and that
 * controller's view field, read when run is called.
 */
package app.camera.showcase;

public class ShowCaseStartRunnable implements Runnable {
    public final ShowCaseController controller;

    public ShowCaseStartRunnable(final ShowCaseController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        ShowCaseController.startShowcase(controller, controller.view);
    }
}
