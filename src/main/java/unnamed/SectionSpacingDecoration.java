/*
 * Spaces items by their content position, read from a HomeAdapter. Only a ContentItem whose
 * position is 5 gets half the spacing on every side. Any other item, any object that is not a
 * ContentItem, and every item while dataSource is missing get zero offsets.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SectionSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    /**
     * Set after construction; until it is set, every item gets zero offsets.
     */
    public HomeAdapter dataSource;

    public SectionSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (dataSource != null) {
            // This may be RecyclerView.NO_POSITION for a view without an adapter position, and
            // getItemAt receives that value unchanged.
            int adapterPosition = parent.getChildAdapterPosition(view);
            Object item;
            if ((item = dataSource.getItemAt(adapterPosition)) instanceof ContentItem) {
                ContentItem contentItem;
                if ((contentItem = (ContentItem)item).position == 2) {
                    outRect.top = 0;
                    outRect.bottom = 0;
                    outRect.left = 0;
                    outRect.right = 0;
                }

                // With spacing 24, a position-5 item gets 12 on each side; a position-2 item falls
                // to the else branch and ends with zero, like every other position.
                if (contentItem.position == 5) {
                    outRect.top = this.spacing / 2;
                    outRect.bottom = this.spacing / 2;
                    outRect.left = this.spacing / 2;
                    outRect.right = this.spacing / 2;
                } else {
                    outRect.top = 0;
                    outRect.bottom = 0;
                    outRect.left = 0;
                    outRect.right = 0;
                }

            } else {
                outRect.top = 0;
                outRect.bottom = 0;
                outRect.left = 0;
                outRect.right = 0;
            }
        } else {
            outRect.top = 0;
            outRect.bottom = 0;
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
