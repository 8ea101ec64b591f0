/*
 * Feeds a RecyclerView with card views built from a growing list of content items. While more
 * pages may come, an empty footer cell follows the items. Binding a card near the end asks the
 * listener for the next page, and appendItems adds that page, drops or restores the footer and
 * sends the matching remove and insert notifications. Focus and click events from each card are
 * passed to the same listener.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public final class LoadMoreAdapter extends RecyclerView.Adapter implements CardItemView.CardItemListener {

    // MARK - Constantes

    private final static int ITEM_TYPE_DEFAULT = 0;
    private final static int ITEM_TYPE_FOOTER = 1;

    // MARK - Fields

    public ArrayList<ContentItem> items;
    /**
     * When true, getItemCount reports one extra cell after the items.
     */
    public boolean showFooter = false;
    public LoadMoreListener listener;

    // Interface ViewHolder

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    // Construction

    public LoadMoreAdapter() {
        items = new ArrayList<ContentItem>();
    }

    // Interface Adapter

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = null;

        switch (viewType) {

            // The footer case shares the default branch, so any unknown view type also gets the
            // empty non-focusable footer frame; card views are built only for ITEM_TYPE_DEFAULT.
            case ITEM_TYPE_FOOTER:
            default: {
                NonFocusableFrameLayout footerLayout = new NonFocusableFrameLayout(parent.getContext());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.BOTTOM;
                footerLayout.setLayoutParams(lp);
                holder = new ItemViewHolder(footerLayout);
                break;
            }

            case ITEM_TYPE_DEFAULT: {
                CardItemView cardItemView = new CardItemView(parent.getContext());
                cardItemView.setListener(this);
                holder = new ItemViewHolder(cardItemView);
                break;
            }
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder;

        switch (holder.getItemViewType()) {

            case ITEM_TYPE_DEFAULT: {
                viewHolder = (ItemViewHolder) holder;
                CardItemView cardItemView = (CardItemView) viewHolder.itemView;

                // Information en paramètre de l'objet view
                ContentItem item = items.get(position);
                cardItemView.item = item;
                cardItemView.position = position;

                cardItemView.titleView.setText(item.title);

                // Appel du listener de LoadMoreAdapter
                if (listener != null) {
                    // Requests a page while one of the last items is bound. With 20 items and the
                    // footer the count is 21, so positions 18 and 19 fire; the footer itself is
                    // never bound here. Without the footer the count is 20 and positions 17 to 19
                    // fire. Rebinding can repeat the request.
                    if (position > (getItemCount() -4)) {
                        listener.onLoadMore();
                    }
                }
                break;
            }
        }
    }

    @Override
    public final int getItemCount() {
        // A null list counts as zero items; a shown footer still adds one.
        int size = items != null ? items.size() : 0;
        if (showFooter) size++;
        return size;
    }

    @Override
    public final int getItemViewType(int position) {
        final int type;

        // Any position at or beyond the item count, which can only be the footer, gets the footer
        // type.
        if (position < items.size())
            type = ITEM_TYPE_DEFAULT;
        else
            type = ITEM_TYPE_FOOTER;

        return type;
    }

    // MARK - Interface CardItemView.CardItemListener

    @Override
    public final void onPositionFocus(int position) {
        if (listener != null) {
            listener.onPositionChanged(position);
        }
    }

    @Override
    public final void onItemClick(ContentItem data) {
        if (listener != null) {
            listener.onItemClick(data);
        }
    }

    // MARK - Interface public

    public interface LoadMoreListener {
        void onLoadMore();

        void onPositionChanged(int position);

        void onItemClick(ContentItem data);
    }

    // Ajout d'éléments pour le load more
    public final void appendItems(List newItems, boolean hasMore) {

        // Changes are needed only when items arrive or the footer must appear or disappear;
        // otherwise, if more is still expected, the listener is asked to load again at once.
        if (newItems.size() > 0 || showFooter != hasMore) {
            // The footer sits at items.size(), just past the current items.
            int removedIndex = items.size();

            items.addAll(newItems);

            if (showFooter) {
                // A footer that was showing is reported removed first, at the index where the new
                // items now start.
                notifyItemRemoved(removedIndex);
            }

            showFooter = hasMore;

            // If more is expected, the footer is re-inserted after the new items; e.g. 10 items
            // with a footer, 5 new and hasMore true remove index 10, then insert 6 cells from
            // index 10 (5 cards and the footer).
            int countNotif = hasMore ? newItems.size() + 1 : newItems.size();
            // Notifie des truc nouveau
            notifyItemRangeInserted(removedIndex, countNotif);

        } else {

            // Nothing arrived and the footer state is unchanged; with hasMore true the listener is
            // asked again, and with false nothing happens.
            if (hasMore) {
                // Rien de nouveau : redemande le chargement de la suite
                if (listener != null) {
                    listener.onLoadMore();
                }
            }
        }
    }
}
