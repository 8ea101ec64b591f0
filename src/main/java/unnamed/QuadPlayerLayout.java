package unnamed;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintSet;

/**
 * A {@link ConstraintSetUpdater} for one player of a four players layout, using 2 guidelines
 * (start &amp; end) and the biases of the player view.
 *
 * <p>
 *     <strong>See also:</strong>
 *     <ul>
 *         <li>{@link DualPlayerLayout}</li>
 *         <li>{@link ConstraintSet}</li>
 *     </ul>
 * </p>
 */
public final class QuadPlayerLayout extends ConstraintSetUpdater {
    /**
     * The guideline percents are fixed at construction: the hidden pair is 0.50/0.50, the visible
     * pair is 0.52 or 0.48 each, and the fullscreen pair is 1 or 0 each, chosen by leftSide and
     * topSide.
     */
    @IdRes private final int startGuidelineId;
    @IdRes private final int endGuidelineId;
    @IdRes private final int biasViewId;
    private final float startPercentAlt;
    private final float endPercentAlt;
    private final float startPercentFull;
    private final float endPercentFull;
    private final float centerStart;
    private final float centerEnd;
    private final boolean leftSide;
    private final boolean topSide;

    QuadPlayerLayout(@IdRes int viewBiasId,
                     @IdRes int hiddenGuidelineStartId,
                     boolean isLeft,
                     @IdRes int hiddenGuidelineEndId,
                     boolean isTop) {
        biasViewId = viewBiasId;
        endGuidelineId = hiddenGuidelineEndId;
        startGuidelineId = hiddenGuidelineStartId;
        leftSide = isLeft;
        topSide = isTop;

        // Value when not visible i.e. centered in parent
        centerStart = 0.50f;
        centerEnd = 0.50f;

        // Value when visible and not expanded i.e. in one of parent's corners.
        startPercentAlt = isLeft ? 0.52f : 0.48f;
        // Left and top players get 0.52, right and bottom players 0.48, so opposite corners sit
        // 0.02 away from the 0.50 center in opposite directions.
        endPercentAlt = isTop ? 0.52f : 0.48f;

        // Value when expanded i.e. fullscreen.
        // either start or end guidelines should be set to fullscreen factor
        // this depends on whether player view is on start/end of x/y axis respectively
        startPercentFull = isLeft ? 1f : 0f;
        // Fullscreen moves each guideline to the far edge: 1 for a left or top player, 0 for a
        // right or bottom one.
        endPercentFull = isTop ? 1f : 0f;
    }

    @Override
    public final void applyHidden(@NonNull final ConstraintSet set) {
        set.setGuidelinePercent(startGuidelineId, centerStart);
        set.setGuidelinePercent(endGuidelineId, centerEnd);
        // Hidden biases mirror the visible and expanded ones: a left player gets horizontal bias 1
        // here and 0 in the other two states.
        set.setHorizontalBias(biasViewId, leftSide ? 1f : 0);
        set.setVerticalBias(biasViewId, topSide ? 1f : 0);
    }

    @Override
    public final void applyVisible(@NonNull final ConstraintSet set) {
        set.setGuidelinePercent(startGuidelineId, startPercentAlt);
        set.setGuidelinePercent(endGuidelineId, endPercentAlt);
        // Visible and expanded use the same biases, so only the guideline percents differ between
        // these two states.
        set.setHorizontalBias(biasViewId, leftSide ? 0 : 1f);
        set.setVerticalBias(biasViewId, topSide ? 0 : 1f);
    }

    @Override
    public final void applyExpanded(@NonNull final ConstraintSet set) {
        set.setGuidelinePercent(startGuidelineId, startPercentFull);
        set.setGuidelinePercent(endGuidelineId, endPercentFull);
        set.setHorizontalBias(biasViewId, leftSide ? 0 : 1f);
        set.setVerticalBias(biasViewId, topSide ? 0 : 1f);
    }
}
