/*
 * Keeps a view shifted by topOffset and leftOffset from the position it took at its last layout.
 * onViewLayout records that laid-out position and re-applies both offsets, so it needs to run
 * after each layout pass. The setters store a new offset and move the view only by what differs
 * from its current shift.
 */
package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewOffsetHelper {

    private final View view;

    /**
     * The view's top as recorded by the last onViewLayout; offsets are measured from here.
     */
    public int layoutTop;

    private int layoutLeft;
    public int topOffset;
    public int leftOffset;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public final void onViewLayout() {
        layoutTop = view.getTop();
        layoutLeft = view.getLeft();
        applyOffsets();
    }

    private void applyOffsets() {
        // Moves by the target offset minus the shift already applied. Example: with layoutTop 100,
        // the view at 110 and topOffset 25, it moves by 25 - 10 = 15 to reach 125.
        ViewCompat.offsetTopAndBottom(view, topOffset - (view.getTop() - layoutTop));
        ViewCompat.offsetLeftAndRight(view, leftOffset - (view.getLeft() - layoutLeft));
    }

    public final boolean setTopAndBottomOffset(int offset) {
        // Returns false and leaves the view alone when the offset is unchanged; true means the
        // view was moved.
        if (topOffset == offset) return false;
        topOffset = offset;
        applyOffsets();
        return true;
    }

    public final boolean setLeftAndRightOffset(int offset) {
        if (leftOffset == offset) return false;
        leftOffset = offset;
        applyOffsets();
        return true;
    }

}
