/*
 * Specializes ContentAdapter2 so that position 0 is a ScrollFocusController header instead of a
 * media card, while the content rows still come from the base class. The header view created for
 * position 0 is kept in headerView, so later detail pages can be pushed into it directly without a
 * rebind. Header events go through headerListener to this class's own public Listener. That
 * Listener is separate from the base Listener passed to the constructor.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public final class SeasonContentAdapter extends ContentAdapter2 {
    public interface Listener {
        void onEpisodeClicked(ContentItem item);
        void onSeasonSelected(Program season);
        void onHeaderAction();
        void onFooterAction();
        void onSeasonFocused(View view);
    }

    public Listener listener;

    public ScrollFocusController headerView;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    public SeasonContentAdapter(ContentAdapter2.Listener listener) {
        super(listener);
    }

    @Override
    public final ItemViewHolder createItem(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                ScrollFocusController header = new ScrollFocusController(parent.getContext());
                header.setListener(this);
                header.setListener(headerListener);
                // Only the most recently created header is remembered.
                headerView = header;
                return new ItemViewHolder(header);
            default:
                return super.createItem(parent, viewType);
        }
    }

    @Override
    public final void bindItem(ItemViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                ((ScrollFocusController)holder.itemView).setData(data);
                break;
            default:
                super.bindItem(holder, position);
        }
    }

    @Override
    public final void setData2(DetailPage data) {
        // The first detail page goes through the base method, which redraws everything. On later
        // pages, any listing rows from 1 to strates.size() are reported removed and the listing is
        // cleared. The new page is then set on the kept header view.
        if (this.data != null) {
            this.data = data;
            if (listing != null) {
                notifyItemRangeRemoved(1, listing.strates.size());
                listing = null;
            }
            if (headerView != null) {
                headerView.setData(data);
            }
        } else {
            super.setData2(data);
        }
    }

    /**
     * Each callback forwards only when listener is set, so listener can be assigned after
     * construction.
     */
    private ScrollFocusController.Listener headerListener = new ScrollFocusController.Listener() {
        @Override
        public final void onEpisodeClicked(ContentItem item) {
            if (listener != null) {
                listener.onEpisodeClicked(item);
            }
        }

        @Override
        public final void onSeasonFocused(View view) {
            if (listener != null) {
                listener.onSeasonFocused(view);
            }
        }

        @Override
        public final void onHeaderAction() {
            if (listener != null) {
                listener.onHeaderAction();
            }
        }

        @Override
        public final void onSeasonSelected(Program season) {
            if (listener != null) {
                listener.onSeasonSelected(season);
            }
        }

        @Override
        public final void onFooterAction() {
            if (listener != null) {
                listener.onFooterAction();
            }
        }
    };
}
