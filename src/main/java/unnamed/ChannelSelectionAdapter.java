/*
 * Reuses ChannelAdapter3's list and event relay but shows each program as a CheckedOverlayView. A
 * row is checked when its program's channelId appears in selectedIds. That list is held by
 * reference from the constructor, so the caller changes the selection by editing it. Notifying
 * with the "payload_selection" payload then refreshes only the check marks.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class ChannelSelectionAdapter extends ChannelAdapter3 {

    private ArrayList<Integer> selectedIds;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ChannelHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    public ChannelSelectionAdapter(@NonNull ArrayList<Integer> list) {
        // Stored by reference; later edits by the caller show up on the next bind or selection
        // refresh.
        selectedIds = list;
    }

    @Override
    public ChannelHolder createViewHolder(ViewGroup parent) {
        CheckedOverlayView itemView = new CheckedOverlayView(parent.getContext());
        itemView.setListener(this);
        itemView.setChannelIconVisibility(true);
        itemView.setProgramCentric(false);
        return new ChannelHolder(itemView);
    }

    @Override
    public void bindViewHolder(ChannelHolder holder, int position) {
        // Entries must be ChannelModel.Program here, since the cast fails for any other type.
        ChannelModel.Program item = (ChannelModel.Program) items.get(position);
        CheckedOverlayView itemView = (CheckedOverlayView) holder.itemView;
        // Always binds with false rather than the inherited enabled flag.
        itemView.bind(item, position, false);
        itemView.setChecked(selectedIds.contains(item.channelId));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        ChannelHolder itemViewHolder = (ChannelHolder) holder;
        // The payload is compared with ==, so it matches only the identical String object, such as
        // the same literal constant. Only the first payload is checked.
        boolean refresh = payloads != null && !payloads.isEmpty() && payloads.get(0) == "payload_selection";
        if (refresh) {
            ChannelModel.Program item = (ChannelModel.Program) items.get(position);
            CheckedOverlayView itemView = (CheckedOverlayView) itemViewHolder.itemView;
            itemView.setChecked(selectedIds.contains(item.channelId));
            return;
        }
        // Any other payload falls through to RecyclerView.Adapter's default, which does a full
        // bind through onBindViewHolder(holder, position).
        super.onBindViewHolder(itemViewHolder, position, payloads);
    }
}
