/*
 * Backs a RecyclerView of discovered services in which rows with neither host nor name are drawn
 * as separator rows and one row can be flagged as connected. New entries go to the top through
 * prependItem. markSelected clears every flag and then sets it on the first row whose host
 * matches, leaving at most one flagged row. hasSelection and getSelected scan for that flag. Row
 * taps go through one shared listener that reads the holder from the view tag and reports the item
 * at its current position to the ChannelListener.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvolia.rc.RCStb;

import java.util.ArrayList;

public final class ChannelAdapter2 extends RecyclerView.Adapter {
    private final ChannelListener listener;

    public ChannelAdapter2(final ChannelListener listener) {
        this.listener = listener;
    }

    public final ArrayList<DiscoveredService> items = new ArrayList<>();

    public RCStb[] channelArray;

    public final void prependItem(final DiscoveredService channel) {
        items.add(0, channel);
        notifyItemInserted(0);
    }

    public final void markSelected(final DiscoveredService channel) {
        // Returns before touching any flag when the given service lacks a host or a name, so such
        // an entry cannot clear the current selection.
        if (TextUtils.isEmpty(channel.host) || TextUtils.isEmpty(channel.name)) return;

        int count = getItemCount();
        // Every flag is cleared first. If no host matches below, the list ends with no row
        // selected.
        for (int i = 0; i < count; i++) items.get(i).connected = false;

        for (int i = 0; i < count; i++) {
            // Matching is by host only and is case-sensitive, and the first match wins. For
            // example, with two rows whose host is "a", only the earlier one is flagged.
            if (!TextUtils.isEmpty(items.get(i).host) && items.get(i).host.equals(channel.host)) {
                items.get(i).connected = true;
                break;
            }
        }
        // All rows are refreshed because any row's flag may have changed in the first loop.
        notifyItemRangeChanged(0, getItemCount());
    }

    public final boolean containsChannel(final DiscoveredService item) {
        try {
            int count = getItemCount();

            for (int i = 0; i < count; i++) {
                // Unlike markSelected, hosts are compared ignoring case and rows with a null host
                // are skipped. Any exception in the scan, such as one from a null item, is
                // swallowed and the method returns false.
                if (items.get(i).host != null && items.get(i).host.equalsIgnoreCase(item.host)) {
                    return true;
                }
            }

        } catch (Exception ignored) {
        }
        return false;
    }

    public final boolean hasSelection() {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (items.get(i).connected) return true;
        }
        return false;
    }

    /**
     * Returns the first connected row, or null when no row is flagged.
     */
    public final DiscoveredService getSelected() {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            if (items.get(i).connected) return items.get(i);
        }
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.item_remote_device, parent, false);
        LabelViewHolder holder = new LabelViewHolder(view);

        // The holder is stored as the view's tag so the single shared click listener can recover
        // it and its adapter position.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(clickListener);

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            DiscoveredService ch = items.get(position);
            LabelViewHolder h = (LabelViewHolder) holder;

            if (TextUtils.isEmpty(ch.host) && TextUtils.isEmpty(ch.name)) {
                // separator row
                h.separatorView.setVisibility(View.VISIBLE);
                h.titleView.setVisibility(View.GONE);
                h.selectionView.setVisibility(View.GONE);

            } else {
                h.separatorView.setVisibility(View.GONE);
                h.titleView.setVisibility(View.VISIBLE);
                // The title shows the entry's extra field, not its name.
                h.titleView.setText(ch.extra);

                if (ch.connected) {
                    h.selectionView.setVisibility(View.VISIBLE);
                } else {
                    h.selectionView.setVisibility(View.GONE);
                }
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                LabelViewHolder holder = (LabelViewHolder) v.getTag();
                // During a pending layout change this can be RecyclerView.NO_POSITION (-1).
                // items.get then throws, and the catch drops the tap.
                int pos = holder.getAdapterPosition();
                DiscoveredService item = items.get(pos);

                if (listener != null) listener.onChannelClick(item);

            } catch (Exception ignored) {
            }
        }
    };

    public interface ChannelListener {
        void onChannelClick(DiscoveredService item);
    }
}
