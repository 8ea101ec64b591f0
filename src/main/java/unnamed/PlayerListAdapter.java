package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.canal.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter used in epg lists to handle player selection with or without buttons.
 */
public class PlayerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = PlayerListAdapter.class.getSimpleName();

    /**
     * View types depend only on position: position 0 binds as a title, and every other position
     * binds as a channel row.
     */
    List<Object> items;
    /**
     * Holds at most four ids, a limit enforced in SelectClickListener. The list keeps the order of
     * the clicks.
     */
    List<Integer> selectedIds;
    SelectionListener listener;
    /**
     * Set by the fragment to its span count. The value 1 together with selection disabled selects
     * the compact layouts.
     */
    int layoutMode;
    private Context context;
    private boolean selectionEnabled;
    /**
     * -1 when nothing is playing. It is compared with item ids only when selection is enabled.
     */
    private int selectedEpgId = -1;

    /**
     * Constructor.
     *
     * @param ctx            used for instantiating views and resolving utility functions
     * @param hasPlayer      {@code true} if the adapter will display in a player context
     * @param playingEpgId   an optional epg id representing 'live now program'
     */
    public PlayerListAdapter(Context ctx, boolean hasPlayer, int playingEpgId) {
        context = ctx;
        items = new ArrayList<>();
        selectedIds = new LinkedList<>();
        selectionEnabled = hasPlayer;
        selectedEpgId = playingEpgId;
        layoutMode = 1;
    }

    /**
     * Create the appropriate viewHolder for the specified {@code viewType}.
     *
     * @param parent   parent viewGroup
     * @param viewType the view type
     * @return the appropriate viewHolder matching the view type
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case R.layout.list_row_common_live_player_landscape_orientation:
            case R.layout.list_row_common_live_player: {
                final View v = LayoutInflater.from(context).inflate(viewType, parent, false);
                return new ChannelViewHolder(v);
            }
            case R.layout.player_grid_title:
            case R.layout.item_player_grid_title_row: {
                final View v = LayoutInflater.from(context).inflate(viewType, parent, false);
                return new TextViewHolder(v);
            }
            default:
                // Only the four layouts that getItemViewType returns are expected here.
                throw new IllegalArgumentException("No delegate found");
        }
    }


    /**
     * Update views using provided payloads.
     *
     * @param holder   the viewHolder to update
     * @param position the item position in the list
     * @param payloads contains {@link String} values used to update selection state.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is read. A "selected" or "unselected" string toggles the chosen
        // state without a full rebind, and anything else falls back to a full bind.
        final boolean toSelect = payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof String &&
                "selected".equals(payloads.get(0));
        final boolean toUnselect = payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof String &&
                "unselected".equals(payloads.get(0));

        if (toSelect) {
            ((ChannelViewHolder) holder).setChosen(true);
        } else if (toUnselect) {
            ((ChannelViewHolder) holder).setChosen(false);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * Update view properties based on item content.
     *
     * @param holder   the viewHolder to update
     * @param position the item position in the list
     */
    @SuppressWarnings("PointlessBooleanExpression")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);

        switch (viewType) {
        case R.layout.list_row_common_live_player_landscape_orientation:
        case R.layout.list_row_common_live_player: {
            final ChannelViewHolder cvh = (ChannelViewHolder) holder;
            final ChannelModel.Program item = getEpgItem(position);

            if (item != null) {
                final boolean isSelected = selectedIds.contains(item.channelId);
                // A row shows as playing only in player context and only when its id equals the
                // playing epg id.
                final boolean isPlaying = selectionEnabled == true && item.channelId == selectedEpgId;
                cvh.bind(item, isSelected, isPlaying);

                // Selection
                cvh.itemView.setOnClickListener(new SelectClickListener(item.channelId));
            }
        } break;
        case R.layout.player_grid_title:
        case R.layout.item_player_grid_title_row: {
            final TextViewHolder tvh = (TextViewHolder) holder;
            // A non-String entry clears the title instead of leaving text from a recycled view.
            String title = items.get(position) instanceof String ? (String) items.get(position) : null;
            tvh.titleView.setText(title);
        } break;
        default: break;
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Item view types.
     *
     * @param position item position in the collection
     * @return a layout resource based on the display mode and {@link #isFirstItem(int)}
     */
    @SuppressWarnings("PointlessBooleanExpression")
    @Override
    public int getItemViewType(int position) {
        // Compact means no player context with layoutMode 1, or player context in landscape or on
        // a small screen. Example: player context in portrait on a normal screen gives the
        // landscape-orientation row layout.
        final boolean isComfortable = selectionEnabled == false && layoutMode == 1;
        final boolean isNormal = selectionEnabled == true && (ScreenUtils.isLandscape(context) || ScreenUtils.screenSizeClass == Configuration.SCREENLAYOUT_SIZE_SMALL);
        final boolean isCompact = isComfortable || isNormal;

        return isCompact ?
                isFirstItem(position) ? R.layout.player_grid_title : R.layout.list_row_common_live_player :
                isFirstItem(position) ? R.layout.item_player_grid_title_row : R.layout.list_row_common_live_player_landscape_orientation;
    }

    /**
     * Gives information if the item is first in the collection.
     *
     * @param position an item position
     * @return {@code true} if position is 0, {@code false} otherwise
     */
    public static boolean isFirstItem(int position) {
        return position == 0;
    }

    /**
     * Retrieve an {@link ChannelModel.Program} instance from the collection if applicable, null otherwise.
     *
     * @param position the position in the collection
     * @return an {@link ChannelModel.Program} instance or null
     */
    private ChannelModel.Program getEpgItem(int position) {
        return items.get(position) instanceof ChannelModel.Program ? (ChannelModel.Program) items.get(position) : null;
    }

    /**
     * Pushes selection update by notifying adapter for the specified {@code epgId}.
     *
     * @param epgId      the epg id to search in adapter list
     * @param isSelected the new state of selection
     */
    private void updateSelection(int epgId, boolean isSelected) {
        // Update the selected index
        int index = -1;

        // Linear scan by epg id. index stays -1 when no row has that id.
        for (int i = 0, max = items.size(); i < max; i++) {
            final ChannelModel.Program item = getEpgItem(i);

            if (item != null && item.channelId == epgId) {
                index = i;
                break;
            }
        }

        // Notify the updated index
        if (index != -1) {
            notifyItemChanged(index, isSelected ? "selected" : "unselected");
        }
    }

    /**
     * Click listener handling click events for single items.
     */
    final class SelectClickListener implements View.OnClickListener {
        final int epgId;

        SelectClickListener(int epgId) {
            this.epgId = epgId;
        }

        @Override
        public final void onClick(View v) {
            // The view's selected state, kept by ChannelViewHolder, decides between adding and
            // removing the id.
            if (!v.isSelected()) {
                // A fifth selection is ignored, but the listener below is still notified.
                if (selectedIds.size() < 4) {
                    selectedIds.add(epgId);
                    updateSelection(epgId, true);
                }
            } else {
                // Boxed so List.remove(Object) removes the id value, not the element at that
                // index.
                selectedIds.remove((Integer) epgId);
                updateSelection(epgId, false);
            }

            // callback
            if (listener != null) {
                listener.onSelectionChanged();
            }
        }
    }

    /**
     * Interface used to notify user when selection changes.
     */
    public interface SelectionListener {
        /**
         * Called when selection is updated.
         */
        void onSelectionChanged();
    }
}
