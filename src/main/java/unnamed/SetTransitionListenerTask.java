/*
 * Installs a transition listener on the controller's TransitionView. When a listener is given and
 * no view exists yet, it first creates and configures the view and adds it to the root. The
 * creation steps mirror VrUiController.setViewerVisible, so the view gets the same name, listeners
 * and visibility whichever path builds it.
 */
package unnamed;

import android.widget.RelativeLayout;

public final class SetTransitionListenerTask implements Runnable {
    final VrUiController controller;
    final Runnable listener;


    public SetTransitionListenerTask(VrUiController controller, Runnable listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // A null listener with no view does nothing, so clearing the listener never creates a
        // view.
        if (listener != null || controller.viewer != null) {
            if (controller.viewer == null) {
                controller.viewer = new TransitionView(controller.context);
                // -1 is MATCH_PARENT for both width and height, so the view covers the whole root.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
                controller.viewer.setLayoutParams(lp);
                controller.viewer.setVisibility(
                        VrUiController.visibilityOf(controller.viewerVisible));

                if (controller.viewerName != null) {
                    controller.viewer.setViewerName(controller.viewerName);
                }
                if (controller.transitionListener != null) {
                    controller.viewer.setTransitionListener(controller.transitionListener);
                }
                controller.viewer.setBackButtonListener(controller.backButtonListener);
                controller.root.addView(controller.viewer);
            }

            // Runs after creation, so the given listener replaces the controller's stored one
            // applied above.
            controller.viewer.setTransitionListener(listener);
        }
    }
}
