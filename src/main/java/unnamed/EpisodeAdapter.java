package unnamed;

/**
 * Episode list of a detail page: its rows (TrackViewHolder) report a click on their download
 * action with the state index shown at bind time.
 */
public final class EpisodeAdapter {

    public interface ItemClickListener {
        void onItemClick(int stateIndex, Episode2 episode);
    }
}
