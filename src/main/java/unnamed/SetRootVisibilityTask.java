/*
 * Shows or hides the controller's whole UI root; false maps to GONE, so the root also stops taking
 * layout space.
 */
package unnamed;

public final class SetRootVisibilityTask implements Runnable {
    final VrUiController controller;
    final boolean visible;

    public SetRootVisibilityTask(VrUiController controller, boolean visible) {
        this.controller = controller;
        this.visible = visible;
    }

    @Override
    public final void run() {
        controller.root.setVisibility(VrUiController.visibilityOf(visible));
    }
}
