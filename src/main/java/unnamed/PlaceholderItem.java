package unnamed;

/**
 * The background row that ends a wide detail page (DetailAdapter type 101), in its colour.
 */
public final class PlaceholderItem {
    public int color;
}
