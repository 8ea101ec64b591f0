package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A {@link RecyclerView.ItemDecoration} used in players lists.
 *
 * Uses the {@link SpacingDecoration2} offsets, except for the first (title) item
 * which gets negative horizontal offsets.
 */
public final class PlayerItemDecoration extends SpacingDecoration2 {
    /**
     * Set by the fragment. While null, every item gets the normal spacing.
     */
    PlayerListAdapter adapter;

    public PlayerItemDecoration(int space) {
        super(space);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);

        // Half-spacing negative offsets pull the title over the grid padding. Example: spacing 16
        // gives -8 at the top, left and right and 8 at the bottom.
        if (adapter != null && adapter.isFirstItem(position)) {
            // Offsets of the title item
            outRect.top = -spacing / 2;
            outRect.bottom = spacing / 2;
            outRect.left = -spacing / 2;
            outRect.right = -spacing / 2;
        } else {
            // Use normal spacing
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
