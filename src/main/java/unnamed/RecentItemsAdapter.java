/*
 * Binds a list of ChannelModel.Program values to timeline_card rows and reports taps back through
 * a Listener. update replaces the list, the isNext flag and the selected index together, and
 * showDirect clears only the selection; both are followed by a full rebind. One click listener and
 * one long-click listener serve all rows, and they find the row through the ViewHolder stored as
 * the view's tag.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of one channel's programmes in the player's tabs (RecentItemsFragment): start time, title,
 * subtitle and image; the row at selectedIndex is shown selected. A click reports onItemSelected,
 * a long click onItemRemoved.
 */
public final class RecentItemsAdapter extends RecyclerView.Adapter {

    public interface Listener {
        void onItemSelected(final ChannelModel.Program action);
        void onItemRemoved(final ChannelModel.Program action);
    }

    private List<ChannelModel.Program> items;
    /**
     * When true, no row is drawn selected, whatever selectedIndex holds.
     */
    private boolean isNext;
    /**
     * A value of -1, as set by showDirect, or any index outside the list leaves every row
     * unselected.
     */
    private int selectedIndex;
    private final Listener listener;

    public RecentItemsAdapter(List<ChannelModel.Program> items, boolean isNext, int selectedIndex, Listener listener) {
        this.items = items;
        this.isNext = isNext;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    /**
     * Live ("direct") playback: no programme of the list is the one playing.
     */
    public final void showDirect() {
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    public final void update(List<ChannelModel.Program> items, boolean isNext, int selectedIndex) {
        this.items = items;
        this.isNext = isNext;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TimeViewHolder holder = new TimeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_card, parent, false));
        // The tag lets the shared listeners below get back to this holder and its adapter
        // position.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(clickListener);
        holder.itemView.setOnLongClickListener(longClickListener);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimeViewHolder h = (TimeViewHolder) holder;
        ChannelModel.Program program = items.get(position);
        // If timeFormat gives 20:45, the first line reads 20h45 and the title goes on a second
        // line.
        h.titleView.setText(h.timeFormat.format(program.getStartTime()).replace(":", "h") + "\n" + program.getTitle());
        h.captionView.setText(program.getSubtitle());
        h.captionView.setVisibility(TextUtils.isEmpty(program.getSubtitle()) ? View.GONE : View.VISIBLE);
        h.itemView.setSelected(!isNext && position == selectedIndex);
        // The detail image wins; otherwise a 320x180 URL is built, and an empty result hides the
        // image.
        String imageUrl = !TextUtils.isEmpty(program.detailImage) ? program.detailImage : program.buildImageUrl(h.context, "320x180", false);
        if (TextUtils.isEmpty(imageUrl)) {
            h.image.setVisibility(View.GONE);
        } else {
            h.image.setVisibility(View.VISIBLE);
            // Sizes are divided by App.scaleFactor: with 2.0 the image is loaded at 160x90 pixels.
            Picasso.with(h.context).load(imageUrl).resize((int) (320.0f / App.scaleFactor), (int) (180.0f / App.scaleFactor)).centerCrop().into(h.image, null);
        }
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = ((TimeViewHolder) v.getTag()).getAdapterPosition();
            // NO_POSITION means the row is no longer bound to an item, so the tap is ignored.
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemSelected(items.get(position));
            }
        }
    };

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = ((TimeViewHolder) v.getTag()).getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemRemoved(items.get(position));
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    };
}
