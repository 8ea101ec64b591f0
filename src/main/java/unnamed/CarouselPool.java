package unnamed;

import android.support.v4.util.ArrayMap;

/**
 * The state of the content rows of a HomeAdapter (adapter, paging, scroll position), keyed by
 * adapter position.
 */
public final class CarouselPool {
    public final ArrayMap<Integer, ContentHolder> rows;

    public CarouselPool(ArrayMap<Integer, ContentHolder> rows) {
        this.rows = rows;
    }
}
