/*
 * Shows a season as a header row at position 0, followed by one episode button for each of the
 * season's episodes. The adapter is the listener for both row kinds. It forwards episode clicks,
 * focus and focus-scroll events to its own Listener when one is set. season must be assigned
 * before the list asks for its count, because getItemCount reads its episodes directly.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public final class SeasonAdapter extends RecyclerView.Adapter
        implements ContentRowView2.OnFocusScrollListener, PackButtonView.PackListener {
    public interface Listener {
        void onEpisodeClicked(ContentItem item);
        void onPersonalityFocused(View view);
        void onItemFocused(View view, int position);
    }
    private Listener listener;
    /**
     * These are compile-time constants, which lets them serve as switch case labels. Type 0 is the
     * header and type 1 is an episode.
     */
    private final int headerType = 0;
    private final int itemType = 1;
    public Program season;

    public SeasonAdapter(Listener listener) {
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = null;
        switch (viewType){
            case itemType:
                PackButtonView itemView = new PackButtonView(parent.getContext());
                itemView.setListener(this);
                viewHolder = new ItemViewHolder(itemView);
                break;
            case headerType:
                ContentRowView2 headerView = new ContentRowView2(parent.getContext());
                headerView.setListener(this);
                viewHolder = new ItemViewHolder(headerView);
                break;
        }
        return viewHolder;
    }

    @Override
    public final int getItemCount() {
        // One header plus the episodes: a season with 10 episodes gives 11 rows.
        return season.getEpisodes().size()+1;
    }

    @Override
    public final int getItemViewType(int position) {
        return position == 0?headerType:itemType;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        switch(itemHolder.getItemViewType()){
            // Episode rows are shifted by the header, so position 1 binds the first episode.
            case itemType:
                ((PackButtonView)itemHolder.itemView).setData(season.getEpisodes().get(position - 1));
                break;
            case headerType:
                ((ContentRowView2)itemHolder.itemView).setData(season);
                break;
        }
    }

    @Override
    public final void onItemClicked(ContentItem item) {
        if (listener != null) listener.onEpisodeClicked(item);
    }

    @Override
    public final void onFocused(View view) {
        if (listener != null) listener.onPersonalityFocused(view);
    }

    @Override
    public final void onFocusScroll(View view, int position) {
        if (listener != null) listener.onItemFocused(view, position);
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
