/*
 * Fills a detail page whose section rows are horizontal carousels. createSectionHolder builds each
 * row through ItemFactory and wires it to the section listener and to itemClickListener. When
 * hasMore is set, setProgram rebuilds the inherited item list in place, rebinds the existing
 * header and section holders, and sends range notifications for the size change; otherwise the
 * parent class handles it. onViewRecycled records each carousel's first visible position on its
 * holder.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class GridSectionAdapter extends DetailAdapter {
    private final ItemFactory itemFactory = new ItemFactory();
    /**
     * Forwards an item tap to the inherited listener; a null listener drops the tap.
     */
    private HorizontalRowViewHolder.ItemClickListener itemClickListener = new HorizontalRowViewHolder.ItemClickListener() {
        @Override
        public final void onItemClick(ContentItem item) {
            if (GridSectionAdapter.this.listener != null) {
                GridSectionAdapter.this.listener.onItemAction(item);
            }
        }
    };

    @Override
    @NonNull
    protected final SectionViewHolder createSectionHolder(ViewGroup parent, int viewType) {
        // Every section holder must be a HorizontalRowViewHolder, since bindSection and setProgram
        // cast to it as well.
        HorizontalRowViewHolder rowHolder = (HorizontalRowViewHolder) this.itemFactory.create(parent, viewType);
        rowHolder.listener = this.sectionListener;
        rowHolder.itemListener = this.itemClickListener;
        return rowHolder;
    }

    public GridSectionAdapter(Context context, boolean isTablet, boolean isWide, int widthDp, ArrayList<DownloadItem> categories, DownloadItem selectedCategory, int selectedIndex, DetailAdapter.DetailListener detailListener, int screenWidth) {
        super(context, isTablet, isWide, widthDp, categories, selectedCategory, selectedIndex, detailListener, screenWidth);
    }

    @Override
    protected final void bindSection(RecyclerView.ViewHolder vh, int position) {
        ((HorizontalRowViewHolder) vh).bind((DetailPage) this.items.get(position));
    }

    @Override
    public final void setProgram(DetailPage detail, CoverPage alternateDetail) {
        if (this.hasMore) {
            // The first two positions hold the header rows; the rest are sections.
            int previousSize = this.items.size() - 2;
            this.items.clear();
            this.pageCache.rows.clear();
            // The same detail is added twice to fill the two header positions. Episodes,
            // personalized rows, highlights and detail links follow in that order.
            this.items.add(detail);
            this.items.add(detail);
            this.addEpisodes(detail);
            this.addPersonalizedRows(detail);
            this.addHighlights(detail);
            this.addDetailLinks(alternateDetail);
            this.headerHolder.bind(this.displayMode, detail, this.isActive, this.isWide, this.expanded, this.screenWidth, this.categories, this.selectedCategory, this.selectedIndex);
            ((HorizontalRowViewHolder) this.sectionHolder).updateRow(detail);
            int newSize = this.items.size() - 2;
            // With 5 old sections and 3 new ones, positions 2 to 4 change and 2 rows are removed
            // from position 5. With 3 old and 5 new, 3 change and 2 are inserted at position 5.
            // Equal sizes insert a count of 0.
            this.notifyItemRangeChanged(2, Math.min(newSize, previousSize));
            if (previousSize > newSize) {
                this.notifyItemRangeRemoved(newSize + 2, previousSize - newSize);
            } else {
                this.notifyItemRangeInserted(previousSize + 2, newSize - previousSize);
            }
        } else {
            super.setProgram(detail, alternateDetail);
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof HorizontalRowViewHolder) {
            HorizontalRowViewHolder viewHolder = (HorizontalRowViewHolder) holder;
            // The cast requires the inner list to use a LinearLayoutManager. The position is
            // stored on the holder before it is recycled.
            viewHolder.selectedPosition = ((LinearLayoutManager) viewHolder.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        super.onViewRecycled(holder);
    }
}
