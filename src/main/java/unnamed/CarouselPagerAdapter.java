package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvenix.android.canal.views.custom.ViewPagerCarrousel;

import java.util.List;

/**
 * Pager adapter for supplying fragments to a pager.
 *
 * The {@link CarrouselItemFragment} instance lifetime is managed by a fragment manager.
 */
public final class CarouselPagerAdapter extends FragmentPagerAdapter {
    public FragmentManager fragmentManager;
    public ViewPagerCarrousel pager;
    public CarouselHolder.SlideSelectListener listener;
    /**
     * The caller's list itself, not a copy, so getCount reflects its current size.
     */
    public final List<ContentItem> items;

    public CarouselPagerAdapter(final FragmentManager fm, final List<ContentItem> data,
                                final ViewPagerCarrousel vp, final CarouselHolder.SlideSelectListener ls) {
        super(fm);
        fragmentManager = fm;
        items = data;
        pager = vp;
        listener = ls;
    }

    /**
     * FragmentPagerAdapter calls this only when its fragment manager has no fragment for the
     * position. Later visits reuse the stored fragment.
     */
    @Override
    public final Fragment getItem(int position) {
        // Obtain instance and data
        final ContentItem item = items.get(position);
        final CarrouselItemFragment f = CarrouselItemFragment.newInstance(item);

        // Pass the item and the pager
        f.carrouselItem = item;
        f.pager = pager;

        // Simple click redirection
        final CarrouselItemFragment.CarrouselClickListener expectedListener = new CarrouselItemFragment.CarrouselClickListener() {
            @Override
            public final void onCarrouselClicked(ContentItem item) {
                // The adapter's listener is read at click time, so replacing it also affects
                // fragments that already exist.
                if (listener != null) {
                    listener.onSlideSelected(item);
                }
            }
        };

        f.listener = expectedListener;

        return f;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }
}
