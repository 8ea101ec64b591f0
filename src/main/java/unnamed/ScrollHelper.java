package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

/**
 * View animations: fades and the weight change that resizes the two panes of a row.
 */
public final class ScrollHelper {

    public interface WeightAnimationCallback {
        void onAnimationStart();

        void onAnimationEnd();
    }

    /**
     * Shows the view and fades it from transparent to opaque after the delay (milliseconds).
     */
    public static void fadeIn(View view, int duration, int delay) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setStartDelay(delay).setListener(null);
    }

    /**
     * Fades the view out after the delay, then hides it.
     */
    public static void fadeOut(final View view, int duration, int delay) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(duration).setStartDelay(delay).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fades the view to the given alpha.
     */
    public static void fadeTo(View view, float alpha, int duration) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(alpha).setDuration(duration).setStartDelay(0).setListener(null);
    }

    /**
     * Animates the LinearLayout weight of the view from one value to another.
     */
    public static void animateWeight(final View view, float from, float to, boolean decelerate, final WeightAnimationCallback callback) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(300);
        animator.setInterpolator(decelerate ? new DecelerateInterpolator() : new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.weight = (Float) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
        animator.start();
    }
}
