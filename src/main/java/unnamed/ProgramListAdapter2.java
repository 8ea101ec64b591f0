/*
 * Narrows ChannelListAdapter2 to at most two rows. Position 0 is a carousel of the inherited
 * headers. Below it is either a TvPlayerLiveRowView that lists every program in its own row
 * adapter, or a no-favourite panel when the list is empty and showNoFavorite is set. setItems
 * keeps its own reference to the list and flags, then calls the parent with the button flag forced
 * on. Events from the live row and carousel are routed back into the RowListener handlers this
 * class inherits.
 */
package unnamed;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.tv.ui.TvNoFavChannelView;
import com.pelvenix.android.tv.ui.TvPlayerLiveRowView;

import java.util.List;

public final class ProgramListAdapter2 extends ChannelListAdapter2 implements TvPlayerLiveRowView.Listener {

    /**
     * Handed to each live row only when the row is created, so it must be set before that row
     * exists.
     */
    public ChannelModel.Program firstPlayedProgram;

    private List<ChannelModel.Program> programs;

    private boolean programCentric2 = false;

    private boolean showNoFavorite = false;

    /**
     * Set by the overridden setListener2, so the parent's own listener2 is not set through that
     * method.
     */
    public ChannelListAdapter2.ChannelListListener listener3;


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public final ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder;
        switch (viewType) {
            case 0:
                TvCarouselView carouselView = new TvCarouselView(parent.getContext(), this);
                viewHolder = new ItemAdapter.ItemViewHolder(carouselView);
                break;
            case 3:
                TvNoFavChannelView noFavChannelView = new TvNoFavChannelView(parent.getContext());
                noFavChannelView.setVisibilityImage(false);
                noFavChannelView.setClickListenerButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener3.onButtonClick();
                    }
                });
                viewHolder = new ItemAdapter.ItemViewHolder(noFavChannelView);
                break;
            default:
                TvPlayerLiveRowView tvPlayerLiveRowView = new TvPlayerLiveRowView(parent.getContext());
                tvPlayerLiveRowView.setListener(this);
                // Later changes to firstPlayedProgram do not reach a row that already exists.
                tvPlayerLiveRowView.setFirstPlayedProgram(firstPlayedProgram);

                Resources res = parent.getContext().getResources();
                int marginLeft = res.getDimensionPixelSize(R.dimen.row_margin_left);
                int marginRight = res.getDimensionPixelSize(R.dimen.row_margin_right);

                // RecyclerView.LayoutParams, because this view is a direct child of the list, with
                // the same resource margins used for grid rows.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(marginLeft, 0, marginRight, 0);
                tvPlayerLiveRowView.setLayoutParams(params);
                viewHolder = new ItemAdapter.ItemViewHolder(tvPlayerLiveRowView);
        }
        return viewHolder;
    }

    @Override
    public final void bindItemViewHolder(ItemViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                TvCarouselView carouselView = (TvCarouselView) holder.itemView;
                // headers and selectedPosition are fields inherited from the adapter hierarchy.
                carouselView.setItems(headers, selectedPosition);
                break;
            case 3:
                break;
            default:
                final TvPlayerLiveRowView tvPlayerLiveRowView = (TvPlayerLiveRowView) holder.itemView;
                tvPlayerLiveRowView.setProgramCentric(programCentric2);
                List<ChannelModel.Program> channels = programs;
                // Each bind hides the progress view, disables the row adapter and replaces its
                // items with programs. Its tiles therefore bind disabled until that row adapter's
                // onReady runs.
                tvPlayerLiveRowView.progressView.setVisibility(View.GONE);
                tvPlayerLiveRowView.rowAdapter.enabled = false;
                tvPlayerLiveRowView.rowAdapter.setItems(channels);
                // A one-shot flag, cleared on first use. The row scrolls to the first program
                // whose id matches firstPlayedProgram, which must be non-null here, and the scroll
                // is posted 400 ms later on the row's handler. If nothing matches, no scroll
                // happens.
                if (tvPlayerLiveRowView.scrollToFirstPlayed) {
                    tvPlayerLiveRowView.scrollToFirstPlayed = false;
                    if (channels != null) {
                        // Scroll to the channel of the first played program
                        for (int index = 0; index < channels.size(); index++) {
                            if (channels.get(index).id == tvPlayerLiveRowView.firstPlayedProgram.id) {
                                final int channelPosition = index;
                                tvPlayerLiveRowView.handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvPlayerLiveRowView.liveRecyclerView.scrollToPosition(channelPosition);
                                    }
                                }, 400L);
                                break;
                            }
                        }
                    }
                    // Leaves before the scroll to 0, so only binds without the flag reset the row
                    // to its start.
                    break;
                }
                tvPlayerLiveRowView.liveRecyclerView.scrollToPosition(0);
                break;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: position 0 is always type 0. Position 1 is type 3 when programs is empty and
        // showNoFavorite is set, and type 1 otherwise. programs must be non-null for any position
        // past 0.
        return (position == 0) ? 0 : (programs.size() == 0 && showNoFavorite) ? 3 : 1;
    }

    @Override
    public final int getItemCount() {
        // Example: a null list gives 1, an empty list gives 2 with showNoFavorite and 1 without
        // it, and any non-empty list gives 2.
        return (showNoFavorite && programs != null && programs.size() == 0) ? 2 : (programs != null && programs.size() > 0) ? 2 : 1;
    }

    @Override
    public final void setListener2(ChannelListAdapter2.ChannelListListener listener2) {
        listener3 = listener2;
    }

    @Override
    public final void setItems(List newItems, boolean hasFooter2, boolean programCentric, boolean showNoFavorite) {
        // The unchecked cast requires the list to hold ChannelModel.Program entries; the same list
        // object is kept.
        programs = (List<ChannelModel.Program>) newItems;
        programCentric2 = programCentric;
        this.showNoFavorite = showNoFavorite;
        // The parent gets hasFooter2 false and hasButton true, so its remove and insert
        // notifications count one trailing row.
        super.setItems(newItems, false, programCentric, true);
    }

    @Override
    public final void onItemSelected(Object item, int position) {
        super.onItemSelected(item, position);
    }

    /**
     * A live-row click becomes a two-argument selection, which reaches the parent's onItemSelected
     * through the override above.
     */
    @Override
    public final void onItemClick(Object value, int position) {
        onItemSelected(value, position);
    }

    @Override
    public final void onItemAction(Object value, int position, boolean isChecked) {
        onItemChecked(value, position, isChecked);
    }

    /**
     * A three-argument selection is turned into the inherited three-argument click handler.
     */
    @Override
    public final void onItemSelected(View v, Object value, int position) {
        onItemClick(v, value, position);
    }
}
