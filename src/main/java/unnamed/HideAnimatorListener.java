package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Listener when fab hide animation end.
 */
public final class HideAnimatorListener extends AnimatorListenerAdapter {

    final boolean fromUser;

    final FloatingActionButtonImpl fab;
    final FloatingActionButtonImpl.InternalVisibilityListener listener;

    /**
     * Cleared at each start and set by onAnimationCancel. When true, onAnimationEnd skips the
     * final hide and onHidden.
     */
    private boolean cancelled;

    /**
     * @param fab      floating action button implement
     * @param fromUser is from user
     * @param listener contract
     */
    public HideAnimatorListener(FloatingActionButtonImpl fab, boolean fromUser, FloatingActionButtonImpl.InternalVisibilityListener listener) {
        super();
        this.fab = fab;
        this.fromUser = fromUser;
        this.listener = listener;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        fab.view.internalSetVisibility(View.VISIBLE, fromUser);

        // We need to tell the view to be visible, but complete the actual visibility change
        // in the onAnimationEnd implementation unless cancelled.

        cancelled = false;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Reset on every end, including after a cancel.
        fab.visibility = 0;

        if (!cancelled) {
            // A hide started by the user uses GONE, any other hide uses INVISIBLE.
            fab.view.internalSetVisibility(fromUser ? View.GONE : View.INVISIBLE, fromUser);
            if (listener != null) {
                listener.onHidden();
            }
        }
    }

}
