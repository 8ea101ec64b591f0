/*
 * Binds a row of tab views from the tabs list and treats focus as selection: the tab that gains
 * focus becomes the checked tab and is reported to the listener. When tabs are bound, only the
 * selected tab and its direct neighbours are made focusable, so focus moves one tab at a time.
 * selectedIndex and checkedTab carry the current choice across binds and focus changes.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.tv.ui.TvTabView;

import java.util.ArrayList;

public final class TabAdapter extends RecyclerView.Adapter implements View.OnFocusChangeListener {

    // MARK - Fields

    public int selectedIndex = 0;

    public ArrayList<Rubrique> tabs;

    /**
     * The tab view last checked; it is unchecked when another tab gains focus.
     */
    private TvTabView checkedTab;
    private TabSelectListener listener;

    // Construction

    public TabAdapter(TabSelectListener listener) {
        this.listener = listener;
    }

    // Interface ViewHolder

    public final class TabViewHolder extends RecyclerView.ViewHolder {

        public TabViewHolder(View itemView) {
            super(itemView);
        }
    }

    // Interface Adapter

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TvTabView tabView = new TvTabView(parent.getContext());
        tabView.setOnFocusChangeListener(this);

        return new TabViewHolder(tabView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TabViewHolder tabHolder = (TabViewHolder) holder;

        Rubrique item = tabs.get(position);
        TvTabView tabView = (TvTabView) tabHolder.itemView;
        tabView.setText(item.displayName);

        // The bound view at selectedIndex becomes checkedTab, so a later focus change can uncheck
        // it.
        if (position == selectedIndex) {
            tabView.setChecked(true);
            checkedTab = tabView;

        } else {
            tabView.setChecked(false);
        }

        // Seuls l'onglet sélectionné et ses voisins directs sont focusables
        final boolean isNext = position <= (selectedIndex + 1) && position >= (selectedIndex - 1);

        // Only positions within one of selectedIndex are focusable; e.g. selectedIndex 3 makes
        // positions 2, 3 and 4 focusable. The range is recomputed only when a holder is bound.
        tabView.setFocusableInTouchMode(isNext);
        tabView.setFocusable(isNext);

        // Données utiles dans le onFocusChange
        tabHolder.itemView.setTag(R.id.key_item_entity, item);
        // onFocusChange reads this tag and the item tag to report which tab gained focus.
        tabHolder.itemView.setTag(R.id.key_item_position, position);
    }

    @Override
    public final int getItemCount() {
        return tabs != null ? tabs.size() : 0;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {

            // Refocusing the already checked tab does nothing, and losing focus never unchecks a
            // tab.
            if (checkedTab == null || v != checkedTab) {
                if (checkedTab != null) {
                    checkedTab.setChecked(false);
                }

                checkedTab = (TvTabView) v;
                checkedTab.setChecked(true);

                if (listener != null) {
                    Rubrique item = (Rubrique) v.getTag(R.id.key_item_entity);
                    // selectedIndex is updated only when a listener is set.
                    selectedIndex = (int) v.getTag(R.id.key_item_position);

                    listener.onTabSelected(v, item, selectedIndex);
                }
            }

        }
    }

    // MARK - Interface public

    public interface TabSelectListener {

        void onTabSelected(View view, Rubrique data, int position);
    }
}
