package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Section headers of the home page: a title with its "see all" button.
 */
public final class HeaderFactory {

    public static RecyclerView.ViewHolder createTitleButton(ViewGroup parent) {
        return new TitleButtonViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_title_button, parent, false));
    }
}
