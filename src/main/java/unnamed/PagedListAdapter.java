/*
 * Extends a sectioned grid adapter with paging for its first section. When that section is paged
 * and not yet on its last page, buildItems appends the Integer 10 to items. getItemViewType maps
 * that entry to view type 10, which is shown as an empty non-focusable row. appendPage merges a
 * fetched page into the first section and rebuilds items. Binding any content cell in the last
 * three positions asks the LoadMoreListener for another page.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class PagedListAdapter extends GridSectionAdapter2 {
    public interface LoadMoreListener {
        void onLoadMore();
    }

    private static final String TAG = PagedListAdapter.class.getSimpleName();

    public LoadMoreListener loadMoreListener;
    private ContentSection headerItem;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((GridViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public PagedListAdapter(boolean scrollerEnabled) {
        super(scrollerEnabled);
    }

    @Override
    public final GridViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 10:
                return new GridViewHolder(new NonFocusableFrameLayout(parent.getContext()));
            default:
                return super.createItemViewHolder(parent, viewType);
        }
    }

    @Override
    public final void bindItemViewHolder(GridViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 10:
                break;
            default:
                super.bindItemViewHolder(holder, position);
                if (loadMoreListener != null) {
                    // With 20 rows, positions 17, 18 and 19 each call onLoadMore.
                    if (position > getItemCount() - 4) {
                        loadMoreListener.onLoadMore();
                    }
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only an Integer entry equal to 10 is handled here. Every other entry, including other
        // Integers, is typed by the superclass.
        if (items.get(position) instanceof Integer) {
            int viewType = (int)(items.get(position));
            switch (viewType) {
                case 10:
                    return 10;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public final void setSections(List<ContentSection> sections) {
        if (sections != null && sections.size() > 0) {
            // The first section is kept so that later pages can be appended to it.
            headerItem = sections.get(0);
        }
        super.setSections(sections);
    }

    @Override
    protected final void buildItems() {
        super.buildItems();
        if (sections != null && sections.size() > 0) {
            ContentSection section = sections.get(0);
            // The type-10 row is added only when the first section is paged and more pages
            // follow.
            if (section.hasPaging() && !section.isLastPage()) {
                items.add(10);
            }
        }
    }

    public final void appendPage(ListPage page) {
        if (headerItem != null) {
            headerItem.contents.addAll(page.contents);
            headerItem.paging = page.paging;

            // Computed before the rebuild. The old last row is reported removed, and the page's
            // rows are inserted from that index, plus one more row when another page follows. For
            // 12 rows and a 6-item page with more pages to come, row 11 is removed and 7 rows are
            // inserted at 11.
            int offsetStart = getItemCount() - 1;
            int offsetCount = page.contents.size();
            boolean hasNextPage = page.hasNextPage() && !page.isLastPage();

            buildItems();

            this.notifyItemRemoved(offsetStart);
            this.notifyItemRangeInserted(offsetStart, hasNextPage ? offsetCount + 1 : offsetCount);
        }
    }
}
