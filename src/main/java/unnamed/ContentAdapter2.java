/*
 * Shows a detail page as a media card at position 0, followed by one content row for each entry in
 * listing.strates. Nothing is shown until setData2 supplies the detail page, and the listing adds
 * rows only when it is set as well. The adapter is the listener for both view kinds. It forwards
 * their focus, click, position and item events to its own Listener, each only when one was given.
 * The adapter callbacks delegate to createItem and bindItem, which subclasses override.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class ContentAdapter2 extends RecyclerView.Adapter
        implements MediaCardView.ActionListener, ContentRowView3.ContentListener {
    private Listener listener;
    public CoverPage listing;
    DetailPage data;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    public ContentAdapter2(Listener listener) {
        this.listener = listener;
    }

    /**
     * View type 0 gets the media card, and every other type gets a content row.
     */
    public ItemViewHolder createItem(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                MediaCardView mediaCardView = new MediaCardView(parent.getContext());
                mediaCardView.setListener(this);
                return new ItemViewHolder(mediaCardView);
            default:
                ContentRowView3 rowView = new ContentRowView3(parent.getContext());
                rowView.setListener(this);
                return new ItemViewHolder(rowView);
        }
    }

    public void bindItem(ItemViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                ((MediaCardView)holder.itemView).setData(data);
                break;
            // Rows are offset by the card, so position 2 binds strates.get(1); the row also
            // receives the adapter position itself.
            default:
                ((ContentRowView3)holder.itemView).bind(listing.strates.get(position - 1), position, false);

        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // No data means 0 rows, data alone gives 1, and data with a listing of 4 strates gives 5.
        return data == null ? 0 : listing != null ? listing.strates.size() + 1 : 1;
    }

    @Override
    public final void onFocused() {
        if (listener != null) {
            listener.stopRepeating();
        }
    }

    @Override
    public final void onPrimaryClick() {
        if (listener != null) {
            listener.onPlayRequested();
        }
    }

    @Override
    public final void onSecondaryClick() {
        if (listener != null) {
            listener.onDetailsRequested();
        }
    }

    @Override
    public final void onPositionSelected(int position) {
        if (listener != null) {
            listener.onPositionChanged();
        }
    }

    @Override
    public final void onItemSelected(ContentItem item) {
        if (listener != null) {
            listener.onItemClicked(item);
        }
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Replaces the detail page and redraws every row.
     */
    public void setData2(DetailPage data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public interface Listener {
        void onPlayRequested();

        void onDetailsRequested();

        void onPositionChanged();

        void onItemClicked(ContentItem selectedItem);

        void stopRepeating();
    }
}
