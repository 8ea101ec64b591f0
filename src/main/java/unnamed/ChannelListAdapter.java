/*
 * Shows a list of channels behind a fixed header row. Position 0 is always the header, and channel
 * i sits at adapter position i + 1. Each channel row uses the adapter itself as its click listener
 * and gets a shared focus callback that tells the Listener to stop repeating. A click looks up the
 * row's channel id and flips the favorite flag on the matching channel in the CacheManager cache,
 * not on the adapter's own list. The channels list is public and is filled by callers.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.tv.ui.TvFavChannelItemView;
import com.pelvenix.android.tv.ui.TvTitleAndSubtitleView;

import java.util.ArrayList;

public class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private final String TAG = ChannelListAdapter.class.getSimpleName();

    private final int TYPE_HEADER = 0;
    private final int TYPE_CHANNEL = 1;

    private Context context;
    private Listener listener;
    public final ArrayList<ChannelInfo2> channels = new ArrayList<>();

    public interface Listener {
        void stopRepeating();
    }

    public final class ChannelViewHolder extends RecyclerView.ViewHolder {
        public ChannelViewHolder(View itemView) {
            super(itemView);
        }
    }

    public ChannelListAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two handled here, and getItemViewType only
        // ever returns those two.
        ChannelViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_HEADER:
                TvTitleAndSubtitleView headerView = new TvTitleAndSubtitleView(this.context);
                headerView.titleView.setText(R.string.tv_favorite_header_title);
                headerView.subtitleView.setText(R.string.tv_favorite_header_subtitle);
                viewHolder = new ChannelViewHolder(headerView);
                break;
            case TYPE_CHANNEL:
                TvFavChannelItemView itemView = new TvFavChannelItemView(this.context, focusCallback);
                itemView.setOnClickListener(this);
                viewHolder = new ChannelViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    /**
     * One instance is shared by every channel row, and its null check lets the adapter be built
     * with a null Listener.
     */
    private TvFavChannelItemView.FocusCallback focusCallback = new TvFavChannelItemView.FocusCallback() {
        @Override
        public final void onFocused() {
            if (listener != null) {
                listener.stopRepeating();
            }
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch(holder.getItemViewType()) {
            case TYPE_HEADER:
                break;
            case TYPE_CHANNEL:
                TvFavChannelItemView item = (TvFavChannelItemView) holder.itemView;
                // The header occupies position 0, so position 3 binds channels.get(2).
                item.setData(channels.get(position - 1));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_CHANNEL;
    }

    @Override
    public int getItemCount() {
        // With no channels the header is hidden too: an empty list gives 0 rows, and three
        // channels give 4.
        return channels.isEmpty() ? 0 : channels.size() + 1;
    }

    @Override
    public void onClick(View v) {
        // Any exception in this block, such as a missing tag or an out-of-range position, is
        // caught and the click has no effect.
        try {
            ChannelViewHolder viewHolder = (ChannelViewHolder) v.getTag();
            int position = viewHolder.getAdapterPosition();
            // Position 0 is the header row
            int channelId = channels.get(position - 1).id;

            ArrayList<ChannelInfo2> cachedChannels = CacheManager.getInstance(context).cache.channels;

            // Loop over all the channels in cache
            for (int i = 0, size = cachedChannels.size(); i < size; i++) {
                ChannelInfo2 channel = CacheManager.getInstance(context).cache.channels.get(i);

                // Only the first cached channel with this id is toggled, because the loop stops
                // there.
                if (channel.id == channelId) {
                    channel.favorite = !channel.favorite;
                    break;
                }
            }
        } catch (Exception e) {
        }
    }
}
