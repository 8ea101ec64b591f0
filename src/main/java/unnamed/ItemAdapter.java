/*
 * Lays out an optional tab carousel row, then one card per entry in items, then an optional footer
 * row. View type 0 is the carousel, which is present only when headers is non-empty; type 1 is a
 * card and type 2 is the footer. Every card position shifts by one when the carousel is present.
 * Events from the tabs and cards are translated into Listener calls. Binding near the end asks for
 * more items, and setItems and appendItems keep RecyclerView's change notifications in step with
 * items and hasFooter.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter
        implements TabAdapter.TabSelectListener,
        ProgressListener,
        BaseCardView.RowListener {
    public interface Listener {
        void onLoadMore();
        void onItemClicked(Object item);
        void onHeaderSelected(View view, Rubrique header, int position);
        void onItemSelected(View view, Object item, int position);
        void onItemToggled(Object item, boolean focused);
    }
    /**
     * Index of the tab the carousel shows as selected; tab selection and setHeaders update it.
     */
    public int selectedPosition = 0;
    public Listener listener;
    boolean hasFooter = false;

    /**
     * Passed to each card when it is bound. onReady sets it to true and onLoadingChanged sets it
     * to false.
     */
    public boolean loadingEnabled = true;

    public ArrayList<Object> items = new ArrayList<>();
    public ArrayList<Rubrique> headers = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                TvCarouselView carouselView = new TvCarouselView(parent.getContext(), this);
                return new ItemViewHolder(carouselView);
            case 2:
                NonFocusableFrameLayout footerView = new NonFocusableFrameLayout(parent.getContext());
                return new ItemViewHolder(footerView);
            default:
                return createDefaultViewHolder(parent.getContext());
        }
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        switch(holder.getItemViewType()){
            case 0:
                ((TvCarouselView)holder.itemView).setItems(headers, selectedPosition);
                break;
            case 1:
                bindDefaultItem(holder, position);
                break;
        }
        // Any bind within the last nine rows calls onLoadMore. With 30 rows, positions 21 to 29
        // each call it, so the Listener can be asked more than once for the same page.
        if (listener != null) {
            if (position > getItemCount() - 10) {
                listener.onLoadMore();
            }
        }
    }

    @Override
    public int getItemCount() {
        // With headers, 5 items and a footer, the count is 1 + 5 + 1 = 7.
        return (headers.size() > 0 ? 1 : 0) + (items.size() > 0 ? items.size() : 0) + (hasFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position){
        if (headers.size() > 0) {
            if (position == 0) {
                return 0;
            } else if (position == items.size() + 1) {
                return 2;
            } else {
                return 1;
            }
        } else {
            if (position == items.size()) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    @Override
    public final void onTabSelected(View view, Rubrique item, int position) {
        selectedPosition = position;
        if (listener != null) listener.onHeaderSelected(view, item, position);
    }

    /**
     * Card click events reach the Listener as onItemSelected, and card selection events below
     * reach it as onItemClicked.
     */
    @Override
    public final void onItemClick(View view, Object item, int position) {
        if (listener != null) listener.onItemSelected(view, item, position);
    }

    @Override
    public void onItemSelected(Object item, int position) {
        if (listener != null) listener.onItemClicked(item);
    }

    @Override
    public final void onItemChecked(Object item, int position, boolean focused) {
        if (listener != null) listener.onItemToggled(item, focused);
    }

    @Override
    public final void onReady() {
        loadingEnabled = true;
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
        loadingEnabled = false;
    }

    protected ItemViewHolder createDefaultViewHolder(Context context) {
        BaseCardView baseCardView = new BaseCardView(context);
        baseCardView.setListener(this);
        return new ItemViewHolder(baseCardView);
    }

    protected void bindDefaultItem(ItemViewHolder holder, int position) {
        // Removes the carousel offset, so with headers present position 1 binds items.get(0).
        int offset = (headers.size() > 0 ? position - 1 : position);
        ((BaseCardView)holder.itemView).bind(items.get(offset), position, loadingEnabled);
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View view) {
            super(view);
        }
    }

    public final void setHeaders(List<Rubrique> headers, int position) {
        selectedPosition = position;
        // New headers are appended to any already held, and then every row is redrawn.
        this.headers.addAll(headers);
        this.notifyDataSetChanged();
    }

    public final void setItems(List<?> items, boolean hasFooter) {
        int offset = headers.size() > 0 ? 1 : 0;
        // The old cards, plus the footer if one was shown, are reported removed at the slot after
        // the carousel. The new rows are then reported inserted at that same slot, so the carousel
        // row itself is never touched.
        this.notifyItemRangeRemoved(
                offset,
                this.hasFooter ? this.items.size() + 1 : this.items.size());
        this.items.clear();
        this.items.addAll(items);
        this.hasFooter = hasFooter;
        this.notifyItemRangeInserted(
                offset,
                this.hasFooter ? this.items.size() + 1 : this.items.size());
    }

    public final void appendItems(List<?> items, boolean hasFooter) {
        // If items were added or footer visibility has changed, update list
        if (items.size() > 0 || this.hasFooter != hasFooter) {
            // offset is where the footer was, or where the first new item goes: with headers and 8
            // items it is 9.
            int offset = headers.size() > 0 ? this.items.size() + 1 : this.items.size();
            this.items.addAll(items);
            // The old footer row is reported removed first. The new items, and the new footer if
            // there is one, are then reported inserted at that same index.
            if (this.hasFooter) {
                this.notifyItemRemoved(offset);
            }
            this.hasFooter = hasFooter;
            this.notifyItemRangeInserted(
                    offset,
                    this.hasFooter ? items.size() + 1 : items.size());
        } else {
            // Footer is visible and no new items, request a load action
            if (hasFooter) {
                if (listener != null) {
                    listener.onLoadMore();
                }
            }
        }
    }
}
