package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Details row of the offline detail page (DetailPageAdapter): 10 the wide layout, 20 the wide
 * layout on a small width, 30 the other layouts. All three show duration, status, cast and genre.
 */
public final class DetailRowFactory {

    public static RecyclerView.ViewHolder create(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new DurationLabelHolder(inflater.inflate(R.layout.d2g_detail_row, parent, false));
    }
}
