/*
 * Pages ContentItem tiles into a list, with an optional loading footer after the last item.
 * Binding a tile near the end asks PagingListener for more data. appendItems adds each page and
 * updates the footer with matching insert and remove notifications. Tile events become position
 * clicks and item selections. config is passed to each SizedTileView when it is created, so it
 * must be set before the first holder is made.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public final class ProgramPagerAdapter extends RecyclerView.Adapter implements ProgressListener, BaseCardView.RowListener {

    public interface PagingListener {

        void onPositionClicked(int position);

        void onItemSelected(Object item);

        void onLoadMore();

    }

    final public class PagerHolder extends RecyclerView.ViewHolder {
        public PagerHolder(View itemView) {
            super(itemView);
        }
    }

    public PagingListener listener;

    public AspectRatio config;

    public boolean enabled = true;

    public boolean footerVisible = false;

    public ArrayList<ContentItem> items = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        // Any position past the items is the footer, type 1.
        return position < items.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 0:
                SizedTileView itemView = new SizedTileView(parent.getContext(), config);
                itemView.setListener(this);
                viewHolder = new PagerHolder(itemView);
                break;
            default:
                LoadingFooterView footerView = new LoadingFooterView(parent.getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The footer sits at the bottom of its cell.
                params.gravity = Gravity.BOTTOM;
                footerView.setLayoutParams(params);
                viewHolder = new PagerHolder(footerView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PagerHolder viewHolder = (PagerHolder) holder;
        switch (viewHolder.getItemViewType()) {
            case 0:
                ((SizedTileView) viewHolder.itemView).bind(items.get(position), position, enabled);
                // Example: 20 items plus a footer give a count of 21, so binding position 18 or 19
                // (above 17) calls onLoadMore. Every such bind calls it again, so the listener can
                // be asked several times.
                if (listener != null && position > (getItemCount() - 4)) {
                    listener.onLoadMore();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        int count = items != null ? items.size() : 0;
        if (footerVisible) {
            count++;
        }
        return count;
    }

    @Override
    public final void onItemClick(View view, Object item, int position) {
        if (listener != null) {
            listener.onPositionClicked(position);
        }
    }

    @Override
    public final void onItemSelected(Object item, int position) {
        if (listener != null) {
            listener.onItemSelected(item);
        }
    }

    @Override
    public final void onItemChecked(Object item, int position, boolean isChecked) {
    }

    @Override
    public void onReady() {
        enabled = true;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        enabled = false;
    }

    /**
     * Appends new items and updates the loading footer.
     *
     * @param newItems      - Returned items in this call.
     * @param showLoadingBt - Indicate if loading button should be displayed
     */
    public void appendItems(List newItems, boolean showLoadingBt) {
        // Example: with 10 items and a visible footer, appending 5 with showLoadingBt true removes
        // the footer at 10 and inserts 6 rows from 10. Those are the 5 items plus the footer, now
        // at 15. When nothing arrives and the footer state is unchanged, nothing is notified, and
        // if showLoadingBt is set the next page is requested at once.
        if (newItems.size() > 0 || footerVisible != showLoadingBt) {
            int newItemsStartPosition = items.size();
            items.addAll(newItems);
            if (footerVisible) {
                // The old footer sat at the first new position, so its removal is notified before
                // the insert so that later positions line up.
                notifyItemRemoved(newItemsStartPosition);
            }
            footerVisible = showLoadingBt;
            notifyItemRangeInserted(newItemsStartPosition, footerVisible ? newItems.size() + 1 : newItems.size());
        } else if (showLoadingBt && listener != null) {
            listener.onLoadMore();
        }
    }

}
