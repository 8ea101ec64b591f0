package unnamed;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintSet;
import android.view.View;

import com.pelvenix.android.canal.R;

/**
 * A {@link ConstraintSetUpdater} for dual players layout, using a single guideline.
 *
 * <p>
 *     <strong>See also:</strong>
 *     <ul>
 *         <li>{@link QuadPlayerLayout}</li>
 *         <li>{@link ConstraintSet}</li>
 *     </ul>
 * </p>
 */
public final class DualPlayerLayout extends ConstraintSetUpdater {
    @IdRes private final int guidelineId;
    @IdRes private final int visibilityViewId;
    /**
     * Left and right mirror each other around 0.5. Left uses 0.375 hidden, 0.625 visible and 1
     * fullscreen; right uses 0.625, 0.375 and 0.
     */
    private final float shownPercent;
    private final float hiddenPercent;
    private final float fullPercent;

    DualPlayerLayout(@IdRes int guideId, boolean isLeft) {
        // Every instance toggles the same multi players container, whichever side it is for.
        visibilityViewId = R.id.multi_players_container;
        guidelineId = guideId;

        // Value when not visible i.e. the other is expanded
        shownPercent = isLeft ? 0.375f : 0.625f;

        // Value when visible and not expanded i.e. in half.
        hiddenPercent = isLeft ? 0.625f : 0.375f;

        // Value when expanded i.e. fullscreen.
        fullPercent = isLeft ? 1f : 0f;
    }

    @Override
    public final void applyHidden(@NonNull final ConstraintSet set) {
        // Hidden leaves the container's visibility as the previous state set it.
        set.setGuidelinePercent(guidelineId, shownPercent);
    }

    @Override
    public final void applyVisible(@NonNull final ConstraintSet set) {
        set.setGuidelinePercent(guidelineId, hiddenPercent);
        // The container is gone while both players share the screen and visible only when one is
        // expanded.
        set.setVisibility(visibilityViewId, View.GONE);
    }

    @Override
    public final void applyExpanded(@NonNull final ConstraintSet set) {
        set.setGuidelinePercent(guidelineId, fullPercent);
        set.setVisibility(visibilityViewId, View.VISIBLE);
    }
}
