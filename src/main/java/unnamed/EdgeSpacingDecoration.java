/*
 * Gives every item half the spacing above, below and on the left, and the full spacing on the
 * right.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public EdgeSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving rounds down, so a spacing of 7 gives 3 top, 3 bottom, 3 left and 7
        // right.
        outRect.top = this.spacing / 2;
        outRect.bottom = this.spacing / 2;
        outRect.left = this.spacing / 2;
        outRect.right = this.spacing;
    }
}
