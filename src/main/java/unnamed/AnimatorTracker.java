package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import java.util.ArrayList;

/**
 * Keeps track of value animators together with the values they animate
 */
final class AnimatorTracker {
    /**
     * An animator with the values it animates
     */
    static final class AnimatorEntry {
        /**
         * The animated values
         */
        final int[] values;
        /**
         * The animator
         */
        final ValueAnimator animator;

        /**
         * @param values The animated values
         * @param animator The animator
         */
        AnimatorEntry(int[] values, ValueAnimator animator) {
            this.values = values;
            this.animator = animator;
        }
    }

    /**
     * Tracked animators
     */
    final ArrayList<AnimatorEntry> animators = new ArrayList<>();
    /**
     * A reference to the currently running animator entry
     */
    AnimatorEntry currentEntry = null;
    /**
     * A reference to the currently running animator
     */
    ValueAnimator currentAnimator = null;
    /**
     * Clears the current animator reference when that animator ends
     */
    private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        // The reference is cleared only if the ending animator is still the current one. An older
        // animator that ends late does not wipe a newer one.
        @Override
        public final void onAnimationEnd(Animator animator) {
            if (currentAnimator == animator) {
                currentAnimator = null;
            }
        }
    };

    /**
     * Add a animator with its animatables
     * @param animatables The values to animate
     * @param animator The animator over time
     */
    public final void addAnimator(int[] animatables, ValueAnimator animator) {
        // Every added animator shares one listener. Adding neither starts the animator nor sets
        // currentEntry or currentAnimator, and this class never removes entries.
        final AnimatorEntry entry = new AnimatorEntry(animatables, animator);

        animator.addListener(animatorListener);
        animators.add(entry);
    }
}
