/*
 * Passes a viewer name to the controller's TransitionView. With no view yet it does nothing; a
 * view created later takes controller.viewerName instead.
 */
package unnamed;

public final class SetViewerNameTask implements Runnable {
    final VrUiController controller;
    final String viewerName;

    public SetViewerNameTask(VrUiController controller, String viewerName) {
        this.controller = controller;
        this.viewerName = viewerName;
    }

    @Override
    public final void run() {
        if (controller.viewer != null) {
            controller.viewer.setViewerName(viewerName);
        }
    }
}
