package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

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

        f.listener = clickRedirect;

        return f;
    }

    /**
     * A slide restored by the fragment manager skips getItem, so it gets the pager and the click
     * redirection here.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final CarrouselItemFragment f = (CarrouselItemFragment) super.instantiateItem(container, position);
        if (f.listener == null) {
            f.pager = pager;
            f.listener = clickRedirect;
        }
        return f;
    }

    // Simple click redirection
    private final CarrouselItemFragment.CarrouselClickListener clickRedirect = new CarrouselItemFragment.CarrouselClickListener() {
        @Override
        public final void onCarrouselClicked(ContentItem item) {
            // The adapter's listener is read at click time, so replacing it also affects
            // fragments that already exist.
            if (listener != null) {
                listener.onSlideSelected(item);
            }
        }
    };

    @Override
    public final int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }
}
