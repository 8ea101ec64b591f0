/*
 * Shows the controller's back button only when backListener is non-null, and passes the same
 * listener to the transition view when one exists.
 */
package unnamed;

public final class SetBackButtonTask implements Runnable {
    final VrUiController controller;
    final Runnable backListener;

    public SetBackButtonTask(VrUiController controller, Runnable backListener) {
        this.controller = controller;
        this.backListener = backListener;
    }

    @Override
    public final void run() {
        controller.backButton.setVisibility(VrUiController.visibilityOf(backListener != null));
        if (controller.viewer != null) {
            controller.viewer.setBackButtonListener(backListener);
        }
    }
}
