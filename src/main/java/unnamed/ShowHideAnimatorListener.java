/*
 * Listens to an animation and, when it ends, calls ScrollFocusController.onShowEnd if built with
 * show true or onHideEnd otherwise. The start, cancel and repeat callbacks do nothing, so each
 * instance serves one direction.
 */
package unnamed;

import android.animation.Animator;

final class ShowHideAnimatorListener implements Animator.AnimatorListener {
    final ScrollFocusController controller;
    final boolean show;

    ShowHideAnimatorListener(ScrollFocusController controller, boolean show) {
        super();
        this.controller = controller;
        this.show = show;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if(this.show) {
            ScrollFocusController.onShowEnd(this.controller);
        } else {
            ScrollFocusController.onHideEnd(this.controller);
        }

    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
