/*
 * Handles a tap in a filter popup. The wrapped listener sees the item first. Only when that
 * listener is null or returns false is the tap passed to PageFragment.onFilterItemSelected, along
 * with the toolbar item that opened the popup and the widget index.
 */
package unnamed;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

final class FilterMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final PageFragment pageFragment;
    final PopupMenu.OnMenuItemClickListener listener;
    final MenuItem menuItem;
    /**
     * Index of the widget in pageState.filtersAndSorts; PageFragment passes the toolbar item's
     * group id here, and popup items carry the same value as their group id.
     */
    final int groupId;

    FilterMenuItemListener(PageFragment pageFragment,
                           PopupMenu.OnMenuItemClickListener listener,
                           MenuItem menuItem,
                           int groupId) {
        this.pageFragment = pageFragment;
        this.listener = listener;
        this.menuItem = menuItem;
        this.groupId = groupId;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return (this.listener != null && this.listener.onMenuItemClick(item)) ||
                this.pageFragment.onFilterItemSelected(this.menuItem, item, this.groupId);
    }
}
