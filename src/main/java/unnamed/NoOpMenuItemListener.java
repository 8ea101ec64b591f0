/*
 * Popup item listener that reports every tap as unhandled, so a wrapping FilterMenuItemListener
 * always falls through to its fragment.
 */
package unnamed;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

final class NoOpMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final PageFragment pageFragment;

    NoOpMenuItemListener(PageFragment pageFragment) {
        this.pageFragment = pageFragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}
