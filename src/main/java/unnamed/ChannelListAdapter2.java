/*
 * Extends ItemAdapter with an optional header row, the program tiles, and an optional trailing
 * row. That trailing row is a "see more" button, or a no-favourite-channel panel when there are no
 * items. getItemCount and getItemViewType derive the layout from headers, items, hasButton and
 * hasFooter2: type 0 is the header, 1 a program tile, 3 the empty panel, 4 the button, and 2 any
 * other slot. Rows of types 3 and 4 are built here and both call listener2.onButtonClick; every
 * other type goes through ItemAdapter and the default-holder hooks below.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.tv.ui.TvListButtonView;
import com.pelvenix.android.tv.ui.TvNoFavChannelView;

import java.util.List;

public class ChannelListAdapter2 extends ItemAdapter implements BaseCardView.RowListener {

    public interface ChannelListListener {

        void onLoadMore2();

        void onButtonClick();

    }

    /**
     * Adds a trailing row to the count; with a header it becomes the button, or the empty panel
     * when items is empty.
     */
    private boolean hasButton = false;

    /**
     * Only adds a trailing row to the count. getItemViewType does not read it, so that row gets
     * type 2 and is built by ItemAdapter.
     */
    private boolean hasFooter2 = false;

    private ChannelListListener listener2;

    private boolean programCentric;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case 4:
                TvListButtonView button = new TvListButtonView(parent.getContext());
                button.setText(parent.getContext().getString(R.string.tv_see_more));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The call is made directly, so setListener2 must have been called before
                        // this row can be clicked.
                        listener2.onButtonClick();
                    }
                });
                viewHolder = new ItemViewHolder(button);
                break;
            case 3:
                TvNoFavChannelView noFavChannelView = new TvNoFavChannelView(parent.getContext());
                noFavChannelView.setClickListenerButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener2.onButtonClick();
                    }
                });
                viewHolder = new ItemViewHolder(noFavChannelView);
                break;
            default:
                viewHolder = super.createItemViewHolder(parent, viewType);
        }
        return (ItemViewHolder) viewHolder;
    }

    @Override
    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        // Rows of type 3 and 4 have no entry in items, so they must not reach
        // super.bindItemViewHolder, which binds by position.
        switch (holder.getItemViewType()) {
            case 4:
                break;
            case 3:
                break;
            default:
                super.bindItemViewHolder(holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Example: with a header, 5 items and hasButton, the count is 1 + 5 + 1 = 7. With no
        // header, no items and hasButton, it is 1.
        int count = 0;
        if (headers.size() > 0) {
            count = 1;
        }
        if (items.size() > 0) {
            count += items.size();
        }
        if (hasFooter2 || hasButton) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with a header, 5 items and hasButton, position 0 is type 0, positions 1 to 5
        // are type 1 and position 6 is type 4. With a header, no items and hasButton, position 1
        // is type 3. Without a header, every position before items.size() is type 1 and the
        // trailing one stays 2.
        int type = 2;
        if (headers.size() > 0) {
            if (items.size() == 0 && position != 0 && hasButton) {
                type = 3;
            } else if (position == 0) {
                type = 0;
            } else if (position == items.size() + 1) { //position out of items.
                if (hasButton) {
                    type = 4;
                }
            } else {
                type = 1;
            }
        } else {
            if (position != items.size()) {
                type = 1;
            }
        }
        return type;
    }

    @Override
    protected final ItemViewHolder createDefaultViewHolder(Context context) {
        ProgramTileView itemView = new ProgramTileView(context);
        itemView.setListener(this);
        return new ItemViewHolder(itemView);
    }

    @Override
    protected final void bindDefaultItem(ItemViewHolder holder, int position) {
        int pos = position;
        // Steps back past the header row, so adapter position 1 reads items.get(0).
        if (headers.size() > 0) {
            pos--;
        }
        ProgramTileView itemView = (ProgramTileView) holder.itemView;
        itemView.setProgramCentric(programCentric);
        // The unshifted adapter position goes to the tile, so its callbacks report adapter
        // positions.
        itemView.bind(items.get(pos), position, loadingEnabled);
    }

    public void setListener2(ChannelListListener listener) {
        listener2 = listener;
    }

    public void setItems(List newItems, boolean hasFooter2, boolean programCentric, boolean hasButton) {
        this.programCentric = programCentric;
        int start;
        if (headers.size() > 0) {
            start = 1;
        } else {
            start = 0;
        }
        // Computed from the old flags, which is why they are overwritten only after the removal is
        // notified. Example: 4 old items with a button and a header remove 5 rows starting at
        // position 1.
        int previousSize = this.hasFooter2 || this.hasButton ? items.size() + 1 : items.size();
        notifyItemRangeRemoved(start, previousSize);
        items.clear();
        items.addAll(newItems);
        this.hasFooter2 = hasFooter2;
        this.hasButton = hasButton;
        int currentSize = this.hasFooter2 || this.hasButton ? items.size() + 1 : items.size();
        notifyItemRangeInserted(start, currentSize);
        // Fires on every call that sets hasButton, as long as listener2 is set.
        if (listener2 != null && hasButton) {
            listener2.onLoadMore2();
        }
    }

}
