/*
 * Listens to an animation and, when it ends, sets the controller's animating flag through
 * ScrollFocusController.setAnimating, but only if it was built with enabled true. The start,
 * cancel and repeat callbacks do nothing.
 */
package unnamed;

import android.animation.Animator;

final class ConditionalAnimatorListener implements Animator.AnimatorListener {
    final ScrollFocusController controller;
    final boolean enabled;

    ConditionalAnimatorListener(ScrollFocusController controller, boolean enabled) {
        super();
        this.controller = controller;
        this.enabled = enabled;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if(this.enabled) {
            ScrollFocusController.setAnimating(this.controller, true);
        }

    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
