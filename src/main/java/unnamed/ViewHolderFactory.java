package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Download rows of the downloads list (SectionedAdapter): 10 the row of the one-column list, 20
 * the tile of the grid.
 */
public final class ViewHolderFactory {

    public static RecyclerView.ViewHolder create(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int layout = viewType == 10 ? R.layout.d2g_download_row : R.layout.d2g_download_tile;
        return new AsyncImageViewHolder(inflater.inflate(layout, parent, false));
    }
}
