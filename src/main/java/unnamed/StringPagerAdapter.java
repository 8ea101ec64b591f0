/*
 * Shows one ImageFragment per string in the list, each built from the string at its position; a
 * null list gives no pages.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public final class StringPagerAdapter extends FragmentPagerAdapter {
    private final List<String> items;

    public StringPagerAdapter(final FragmentManager fm, final List<String> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public final Fragment getItem(int position) {
        // The FragmentManager keeps fragments per position, so this runs only for positions not
        // yet created.
        return ImageFragment.newInstance(this.items.get(position));
    }

    @Override
    public final int getCount() {
        return this.items != null ? this.items.size() : 0;
    }
}
