/*
 * Shows the controller's settings button when visible is true and sets it to GONE otherwise,
 * touching no other view.
 */
package unnamed;

public final class SetSettingsButtonVisibilityTask implements Runnable {
    final VrUiController controller;
    final boolean visible;

    public SetSettingsButtonVisibilityTask(VrUiController controller, boolean visible) {
        this.controller = controller;
        this.visible = visible;
    }

    @Override
    public final void run() {
        controller.settingsButton.setVisibility(VrUiController.visibilityOf(visible));
    }
}
