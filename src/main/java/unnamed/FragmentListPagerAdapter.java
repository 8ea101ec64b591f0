/*
 * Shows one SlideFragment per Slide in the given list; a null list gives zero pages.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public final class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private final List<Slide> tabs;

    public FragmentListPagerAdapter(final FragmentManager fm, final List<Slide> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public final Fragment getItem(int position) {
        // FragmentPagerAdapter keeps created fragments in the FragmentManager, so this runs once
        // per position and later changes to a Slide do not reach an existing page.
        return SlideFragment.newInstance(this.tabs.get(position));
    }

    @Override
    public final int getCount() {
        return this.tabs != null ? this.tabs.size() : 0;
    }
}
