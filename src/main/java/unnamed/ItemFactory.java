package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Section block of GridSectionAdapter: the section of SectionFactory with the show's seasons as a
 * horizontal row (HorizontalRowViewHolder), for the types 10, 20 and 30.
 */
public final class ItemFactory {

    public final RecyclerView.ViewHolder create(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new HorizontalRowViewHolder(inflater.inflate(R.layout.view_row_section, parent, false));
    }
}
