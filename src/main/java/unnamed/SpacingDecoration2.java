/*
 * Gives every item half the spacing on each side, so two neighbouring items together leave the
 * full spacing between them.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration2 extends RecyclerView.ItemDecoration {
    /**
     * Protected, so subclasses can read the same value.
     */
    protected final int spacing;

    public SpacingDecoration2(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = spacing / 2;
        outRect.bottom = spacing / 2;
        outRect.left = spacing / 2;
        outRect.right = spacing / 2;
    }
}
