/*
 * Listener for the button's show animation. At the start it makes the view visible through
 * internalSetVisibility, passing fromUser along. At the end it resets the fab's visibility field
 * to 0 and calls onShown when a listener was given.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener when fab show animation end.
 */
public final class ShowAnimatorListener extends AnimatorListenerAdapter {

    final boolean fromUser;

    final FloatingActionButtonImpl fab;

    final FloatingActionButtonImpl.InternalVisibilityListener listener;

    /**
     * @param fab      fab view implement
     * @param fromUser fromUser
     * @param listener contract
     */
    public ShowAnimatorListener(FloatingActionButtonImpl fab, boolean fromUser, FloatingActionButtonImpl.InternalVisibilityListener listener) {
        super();
        this.fab = fab;
        this.fromUser = fromUser;
        this.listener = listener;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        fab.view.internalSetVisibility(View.VISIBLE, fromUser);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Animator.cancel also calls onAnimationEnd, so after a cancel the field is still reset
        // and onShown still fires.
        fab.visibility = 0;
        if (listener != null) {
            listener.onShown();
        }
    }

}
