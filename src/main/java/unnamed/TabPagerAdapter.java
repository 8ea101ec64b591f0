/*
 * Provides one LiveTvFragment per Rubrique tab in a pager and relays tab events from LiveTabsHost
 * to the fragments currently alive. getItem records created fragments in the pages SparseArray by
 * position, and destroyItem drops them. refresh and setEntryPoint loop over that array. Nothing in
 * this class adds to the public items list, so callers fill it and then call notifyDataSetChanged,
 * which with POSITION_NONE recreates every page.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class TabPagerAdapter extends FragmentStatePagerAdapter
        implements LiveTabsHost.TabChangeListener {

    private final Context context;
    public final ArrayList<Rubrique> items;
    private final boolean autoPlay;
    private final PlayerControl callback;

    // pending scroll applied when the page at this index gets created
    private int pendingScrollIndex = -1;
    private int pendingScrollOffset = 0;

    public final SparseArray<LiveTvFragment> pages;

    public TabPagerAdapter(final Context context,
                           final FragmentManager fm,
                           final boolean autoPlay,
                           final PlayerControl callback) {
        super(fm);
        this.context = context;
        this.items = new ArrayList<>();
        this.autoPlay = autoPlay;
        this.callback = callback;
        this.pages = new SparseArray<>();
    }

    /**
     * Clear items
     */
    public final void clearItems() {
        // Clearing pages stops refresh and setEntryPoint from reaching the old fragments even
        // before the pager destroys them.
        this.pages.clear();
        this.items.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public final Fragment getItem(int position) {
        final Rubrique page = this.items.get(position);

        final BaseListFragment fragment;
        // With the flag set, the third argument is always false. Otherwise it is true only for the
        // tab whose display name equals the geofilter_tagId string, and false for every other tab.
        if (FeatureFlags.skipLiveTabCheck) {
            fragment = LiveTvFragment.newInstance(page, this.autoPlay, false);
        } else {
            fragment = LiveTvFragment.newInstance(page, this.autoPlay, this.context.getString(R.string.geofilter_tagId).equals(page.displayName));
        }

        if (position == this.pendingScrollIndex) {
            fragment.scrollPosition = this.pendingScrollOffset;
            if (fragment.layoutManager != null && !fragment.scrollDisabled)
                fragment.layoutManager.scrollToPositionWithOffset(this.pendingScrollOffset, 0);
            this.pendingScrollIndex = -1;
        }

        // Every page shares the single PlayerControl passed to the constructor.
        fragment.playerControl = this.callback;

        ((SparseArray) this.pages).put(position, fragment);

        return fragment;
    }

    @Override
    public final int getCount() {
        // Gives the same result as items.size(), which is 0 for an empty list.
        return !this.items.isEmpty() ? this.items.size() : 0;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // items.get throws for a position out of range. A null entry, or one with no name and no
        // liveReplay flag, gets an empty title.
        final Rubrique item = this.items.get(position);
        if (item != null) {
            // liveReplay takes precedence over the display name and gives the fixed uppercase
            // title resource.
            if (item.liveReplay) {
                return this.context.getString(R.string.live_replay_uppercase);
            } else if (!TextUtils.isEmpty(item.displayName)) {
                return item.displayName;
            }
        }
        return "";
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so clearItems or a
        // changed list shows at every position.
        return POSITION_NONE;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // remove the fragment on the list on available pages
        this.pages.delete(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public final void onTabsLoading() {

    }

    @Override
    public final void refresh() {
        // Only fragments created and not yet destroyed are refreshed.
        final int pagesSize = this.pages.size();
        for(int i = 0; i < pagesSize; i++) {
            int position = this.pages.keyAt(i);
            final LiveTvFragment liveFragment = this.pages.get(position);
            liveFragment.refresh();
        }
    }

    @Override
    public final void setEntryPoint(final boolean entryPoint) {
        // The flag reaches only live fragments and is not stored here, so a page created
        // afterwards does not receive it.
        final int pagesSize = this.pages.size();
        for(int i = 0; i < pagesSize; i++) {
            int position = this.pages.keyAt(i);
            final LiveTvFragment liveFragment = this.pages.get(position);
            liveFragment.setEntryPoint(entryPoint);
        }
    }

    @Override
    public final void onTabsStopped() {

    }

    @Override
    public final void onTabsResumed() {

    }
}
