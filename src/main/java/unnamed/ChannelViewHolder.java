package unnamed;

import android.view.View;

import com.pelvenix.android.canal.R;

/**
 * Holder specialized in live channel data binding.
 */
public final class ChannelViewHolder extends VideoTileViewHolder {
    /**
     * Read by updateOverlay to apply the selection state.
     */
    private boolean selected;

    /**
     * Constructor.
     *
     * @param view the view to use
     */
    public ChannelViewHolder(View view) {
        super(view);

        // Use the selection overlay without background
        overlayImage.setImageResource(R.drawable.selector_list_item_rectangle_purple);
        // Resource id 0 removes the background, leaving only the selection overlay image.
        overlayImage.setBackgroundResource(0);
    }

    /**
     * Bind live epg data to view.
     *
     * @param item                the item to bind
     * @param isSelected          the view selection state
     * @param isPlayingEpgChannel whether the item is the playing epg channel
     */
    public final void bind(ChannelModel.Program item, boolean isSelected, boolean isPlayingEpgChannel) {
        if (item != null) {
            // Stored before bindItem so that any overlay update it triggers sees the new state.
            this.selected = isSelected;
            bindItem(item, isPlayingEpgChannel);
        } else {
            clearViews();
        }
    }

    @Override
    public final void updateOverlay(ChannelModel.Program item) {
        itemView.setSelected(selected);
        overlayImage.setSelected(selected);
    }

    /**
     * Set item selected.
     *
     * @param isSelected selected or not.
     */
    public final void setChosen(boolean isSelected) {
        // Updates the field and both views directly, for payload rebinds that skip a full bind.
        this.selected = isSelected;
        itemView.setSelected(isSelected);
        overlayImage.setSelected(isSelected);
    }
}
