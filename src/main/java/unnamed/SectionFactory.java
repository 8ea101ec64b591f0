package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Section block of a detail page (SectionViewHolder: description, credits, ratings): 10 the wide
 * layout, 20 the wide layout on a small width, 30 the other layouts, all on the same layout.
 */
public final class SectionFactory {

    public final RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SectionViewHolder(inflater.inflate(R.layout.view_row_section, parent, false));
    }
}
