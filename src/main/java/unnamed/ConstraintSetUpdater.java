/*
 * Declares three layout states, expanded, visible and hidden, that a subclass writes into a given
 * ConstraintSet.
 */
package unnamed;

import android.support.constraint.ConstraintSet;

public abstract class ConstraintSetUpdater {
    public abstract void applyExpanded(ConstraintSet constraintSet);

    public abstract void applyVisible(ConstraintSet constraintSet);

    public abstract void applyHidden(ConstraintSet constraintSet);
}
