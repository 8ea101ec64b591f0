/*
 * Shows a flat list of items as ChannelTileView tiles with their channel icons. Each tile's click,
 * selection and check events are relayed to an optional ChannelListener. The enabled flag is
 * passed into every bind and is driven by the ProgressListener callbacks: onLoadingChanged clears
 * it whatever isLoading says, and only onReady sets it again. setItems replaces the whole list and
 * redraws every row.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter3 extends RecyclerView.Adapter implements ProgressListener, BaseCardView.RowListener {

    public interface ChannelListener {
        void onItemClick(View view, Object item, int position);
        void onItemSelected(Object item, int position);
        void onItemChecked(Object item, int position, boolean isChecked);
    }

    final public class ChannelHolder extends RecyclerView.ViewHolder {

        public ChannelHolder(View itemView) {
            super(itemView);
        }
    }

    public ChannelListener listener;

    /**
     * Passed to each tile on bind. It is false after any loading change until onReady runs, and a
     * change reaches only tiles bound afterwards.
     */
    public boolean enabled = true;

    public boolean programCentric = false;

    /**
     * Package-private so ChannelSelectionAdapter, in the same package, can read entries by
     * position.
     */
    ArrayList<Object> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ChannelHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    /**
     * Public and overridable, so subclasses can swap the tile view while still returning a
     * ChannelHolder that bindViewHolder can cast.
     */
    public ChannelHolder createViewHolder(ViewGroup parent) {
        ChannelTileView itemView = new ChannelTileView(parent.getContext());
        itemView.setListener(this);
        itemView.setChannelIconVisibility(true);
        return new ChannelHolder(itemView);
    }

    public void bindViewHolder(ChannelHolder holder, int position) {
        ChannelTileView itemView = (ChannelTileView) holder.itemView;
        // Applied on every bind, so a recycled tile always takes the current mode, not the one it
        // had when created.
        itemView.setProgramCentric(programCentric);
        itemView.bind(items.get(position), position, enabled);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public final void onItemClick(final View view, final Object item, final int position) {
        if (listener != null) {
            listener.onItemClick(view, item, position);
        }
    }

    @Override
    public final void onItemSelected(Object item, int position) {
        if (listener != null) {
            listener.onItemSelected(item, position);
        }
    }

    @Override
    public final void onItemChecked(Object item, int position, boolean isChecked) {
        if (listener != null) {
            listener.onItemChecked(item, position, isChecked);
        }
    }

    /**
     * The caller's list is copied into this adapter's own list rather than kept.
     * notifyDataSetChanged then redraws every row.
     */
    public final void setItems(List<ChannelModel.Program> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public final void onReady() {
        enabled = true;
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
        // isLoading is ignored; any loading change disables tiles until onReady.
        enabled = false;
    }

}
