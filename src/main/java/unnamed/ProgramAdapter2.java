/*
 * Feeds a RecyclerView with a tab bar row at position 0, followed by one row per program. It
 * forwards tab and card events to a single ProgramAdapterListener. Each program sits at list index
 * position - 1. An empty list shows no rows at all, not even the tab bar. setItems replaces all
 * programs and reports the change as row range removals and inserts, counting the tab bar as one
 * more row when it appears or vanishes.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class ProgramAdapter2 extends RecyclerView.Adapter
        implements CatchupTabBar.CatchupTabListener, BaseCardView.RowListener
{

    /**
     * These are constant values, so they can serve as case labels in the switches below.
     */
    private final int catchupViewType = 0;
    private final int programViewType = 1;
    /**
     * Read only when a tab bar view is created, so a change shows up only on newly created tab
     * bars.
     */
    public boolean catchupEnabled = true;

    private boolean playImageVisible;
    private ArrayList<ChannelModel.Program> items = new ArrayList<>();
    private ProgramAdapterListener listener;

    public ProgramAdapter2(@NonNull ProgramAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: 4 programs give 5 rows, and 0 programs give 0 rows.
        return items.size() > 0 ? items.size() + 1 : 0; // programs plus the tab bar row
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:  return catchupViewType;
            default: return programViewType;
        }
    }

    public void setItems(ArrayList<ChannelModel.Program> programs, boolean playImageVisible) {
        this.playImageVisible = playImageVisible;

        int oldSize = items.size();
        int newSize = programs.size();
        items.clear();
        // The ranges start at 1 because row 0 is the tab bar, unless the tab bar itself
        // disappears or appears with the programs.
        if (oldSize > 0 && newSize == 0) {
            // Example: going from 3 programs to none removes 4 rows starting at 0, the tab bar
            // included.
            notifyItemRangeRemoved(0, oldSize + 1);
        } else {
            notifyItemRangeRemoved(1, oldSize);
        }

        items.addAll(programs);
        if (oldSize == 0 && newSize > 0) {
            // Going from no programs to 5 inserts 6 rows starting at 0. Going from 3 to 5 instead
            // removes rows 1 to 3 and then inserts 5 rows at 1.
            notifyItemRangeInserted(0, newSize + 1);
        } else {
            notifyItemRangeInserted(1, newSize);
        }
    }

    @Override
    public void onCatchupTabSelected() {
        listener.onCatchupTabSelected();
    }

    @Override
    public void onLiveTabSelected() {
        listener.onLiveTabSelected();
    }

    @Override
    public void onItemClick(View v, Object item, int itemPosition) {
        // Passes only the row position of the clicked card, while onItemSelected passes the card's
        // data instead.
        listener.onItemSelected(itemPosition);
    }

    @Override
    public void onItemSelected(Object o, int itemPosition) {
        listener.onContentSelected(o);
    }

    @Override
    public void onItemChecked(Object o, int itemPosition, boolean picture) {}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case catchupViewType:
                CatchupTabBar tabBar = new CatchupTabBar(parent.getContext());
                tabBar.setListener(this);
                // Applies catchupEnabled only at creation, because onBindViewHolder does not touch
                // the tab bar.
                tabBar.setCatchupEnabled(catchupEnabled);
                return new ItemViewHolder(tabBar);

            case programViewType:
            default:
                ProgramItemView programView = new ProgramItemView(parent.getContext());
                programView.setListener(this);
                return new ItemViewHolder(programView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = ((ItemViewHolder) holder);
        switch (itemHolder.getItemViewType()) {
            case catchupViewType: // nothing to bind
                break;

            case programViewType:
            default:
                ProgramItemView programView = (ProgramItemView) itemHolder.itemView;
                programView.setPlayImageVisible(playImageVisible);
                // Position 0 is the tab bar, so the program index is one less than the row.
                programView.bind(items.get(position - 1), position, false);
        }
    }

    public interface ProgramAdapterListener {
        void onCatchupTabSelected(); // selecting tab but not validating
        void onLiveTabSelected(); // selecting tab but not validating
        void onItemSelected(int position);
        void onContentSelected(Object o); // selecting program
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
