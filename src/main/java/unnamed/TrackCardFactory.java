package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Episode cards of a detail page (TrackViewHolder): 60/61 on wide rows, 70/71 on narrow ones, the
 * odd type on tablets. All four show the same episode layout.
 */
public final class TrackCardFactory {

    public static RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new TrackViewHolder(inflater.inflate(R.layout.view_item_track, parent, false));
    }
}
