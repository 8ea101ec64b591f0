/*
 * Loads the platform fast-out-slow-in interpolator once and returns that same cached instance on
 * every later call, whatever context is passed.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class InterpolatorUtils {
    private static Interpolator fastOutSlowInInterpolator;

    public static Interpolator getFastOutSlowInInterpolator(Context context) {
        // Only the first caller's context is used to load it.
        if (fastOutSlowInInterpolator == null) {
            fastOutSlowInInterpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in);
        }
        return fastOutSlowInInterpolator;
    }
}
