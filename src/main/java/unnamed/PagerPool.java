package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;

/**
 * What the carousel rows of a HomeAdapter share: the fragment manager of their slides and the
 * slide state of each row, keyed by adapter position.
 */
public final class PagerPool {
    public final FragmentManager fragmentManager;
    public final ArrayMap<Integer, LoadRequest> slides;

    public PagerPool(FragmentManager fragmentManager, ArrayMap<Integer, LoadRequest> slides) {
        this.fragmentManager = fragmentManager;
        this.slides = slides;
    }
}
