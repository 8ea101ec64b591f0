/*
 * Shows one tile per season in seasons, or nothing while seasons is null. Every tile created is
 * added to boundViews and kept there. All tiles share one row listener that turns card click
 * events into onSeasonFocused and card selection events into onItemClicked, each with the item
 * cast to Program.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class SeasonListAdapter extends RecyclerView.Adapter {
    public interface Listener {
        void onSeasonFocused(View view, Program item);
        void onItemClicked(Program item);
    }
    public Listener listener;
    public ArrayList<PersoTileView> boundViews = new ArrayList<>();
    public ArrayList<Program> seasons;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PersoTileView itemView = new PersoTileView(parent.getContext());
        itemView.setListener(itemListener);
        // Tiles are added when created, not when bound, so boundViews holds every tile the list
        // has made, including tiles now showing other seasons.
        boundViews.add(itemView);
        return new SeasonViewHolder(itemView);
    }

    @Override
    public final int getItemCount() {
        return seasons != null ? seasons.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SeasonViewHolder itemHolder = (SeasonViewHolder) holder;
        Program season = seasons.get(position);
        ((PersoTileView)itemHolder.itemView).bind(season, position, false);
    }

    private BaseCardView.RowListener itemListener = new BaseCardView.RowListener() {
        @Override
        public final void onItemClick(View view, Object item, int position) {
            if (listener != null) listener.onSeasonFocused(view, (Program) item);
        }

        @Override
        public final void onItemSelected(Object item, int position) {
            if (listener != null) listener.onItemClicked((Program) item);
        }

        @Override
        public final void onItemChecked(Object item, int position, boolean focused) { }
    };

    public static final class SeasonViewHolder extends RecyclerView.ViewHolder {
        public SeasonViewHolder(View itemView) {
            super(itemView);
        }
    }
}
