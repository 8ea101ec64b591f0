/*
 * Feeds one or two ProgramLoaderFragment pages to a pager. With twoPages set, page 0 is a list
 * titled 'Revoir' that uses the first callback and the focus state. The other page, or the only
 * page in single-page mode, runs in next mode under 'À suivre' with the second callback. Live
 * pages are kept in a SparseArray by position, filled in getItem and emptied in destroyItem, so
 * setFocus, setItems and setSelectedItem can push state into pages already shown. The adapter also
 * keeps the same values, so pages created later start with the latest items, focus and selection.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

public final class PlayerPagerAdapter extends FragmentStatePagerAdapter {

    private final RecentItemsFragment.RecentItemsListener firstPageCallback;
    private final RecentItemsFragment.RecentItemsListener otherPageCallback;
    private List<ChannelModel.Program> items;
    /**
     * Focus handed to the first page when it is next created; setFocus also updates a live first
     * page.
     */
    private boolean hasFocus = false;
    public ChannelModel.Program selectedItem;

    public boolean twoPages = false;

    public final SparseArray<ProgramLoaderFragment> pages;

    public PlayerPagerAdapter(final FragmentManager fm,
                              final RecentItemsFragment.RecentItemsListener firstPageCallback,
                              final RecentItemsFragment.RecentItemsListener otherPageCallback,
                              final boolean twoPages) {
        super(fm);
        this.firstPageCallback = firstPageCallback;
        this.otherPageCallback = otherPageCallback;
        this.pages = new SparseArray<>();
        this.twoPages = twoPages;
    }

    @Override
    public final Fragment getItem(int position) {
        ProgramLoaderFragment listFragment;
        // In single-page mode position 0 takes the else branch, so the only page is always the
        // next-mode list.
        if (position == 0 && this.twoPages) {
            listFragment = ProgramLoaderFragment.newInstance(this.hasFocus, false);
            listFragment.listener = this.firstPageCallback;
            // Items are assigned only once the adapter has received a list.
            if (this.items != null) {
                listFragment.items = this.items;
            }
            if (this.selectedItem != null) {
                // Replays the stored selection, so a recreated first page shows the same recent
                // items.
                listFragment.showRecentItems(this.selectedItem);
            }
        } else {
            // à suivre
            listFragment = ProgramLoaderFragment.newInstance(false, true);
            listFragment.listener = this.otherPageCallback;
            listFragment.isNextMode = true;
            if (this.items != null) {
                listFragment.items = this.items;
            }
        }

        // Stored by position so later updates reach this fragment; a page rebuilt after
        // destroyItem replaces its entry here.
        this.pages.put(position, listFragment);

        return listFragment;
    }

    @Override
    public final int getCount() {
        // Two pages only in twoPages mode; with false the pager shows the single 'À suivre' page.
        return this.twoPages ? 2 : 1;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the base call, so the array does not keep a fragment the pager has
        // released.
        this.pages.delete(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return position == 0 && this.twoPages ? "Revoir" : "À suivre";
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, not only those whose data
        // moved.
        return POSITION_NONE;
    }

    /**
     * Stores focus for pages made later and sets isDirectMode on a live first page. With
     * forceRefresh it calls showDirect only when focus is true, the page is not in next mode and
     * its adapter exists. In single-page mode only the flag is stored.
     */
    public final void setFocus(boolean focus, final boolean forceRefresh) {
        this.hasFocus = focus;
        if (this.twoPages) {
            ProgramLoaderFragment firstPage = this.pages.get(0);
            if (firstPage != null) {
                firstPage.isDirectMode = focus;
                if (forceRefresh && !firstPage.isNextMode) {
                    // et on force la maj
                    if (firstPage.adapter != null && firstPage.isDirectMode) {
                        firstPage.adapter.showDirect();
                    }
                }
            }
        }
    }

    public final void setItems(final List<ChannelModel.Program> items) {
        this.items = items;
        // Pushes the new list into every tracked page, not only page 0; the size is read once
        // because the loop does not change the array.
        int size = this.pages.size();
        for (int i = 0; i < size; i++) {
            int key = this.pages.keyAt(i);
            final ProgramLoaderFragment page = this.pages.get(key);
            page.items = items;
        }
    }

    public final void setSelectedItem(final ChannelModel.Program program) {
        this.selectedItem = program;
        if (this.twoPages) {
            ProgramLoaderFragment firstPage = this.pages.get(0);
            // The refresh waits for a non-empty item list. The selection is still stored above and
            // is applied when page 0 is next created.
            if (firstPage != null && this.items != null && this.items.size() > 0) {
                firstPage.showRecentItems(program);
            }
        }
    }
}
