package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Programme cards of the home page: 100 the grid card (several columns), 200 the list card (one
 * column).
 */
public final class CardFactory2 {

    public static RecyclerView.ViewHolder create(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == 200 ? R.layout.mobile__list_item_with_logo : R.layout.mobile__grid_item_with_logo;
        return new ProgramViewHolder2(inflater.inflate(layout, parent, false));
    }
}
