package unnamed;

/**
 * The filler rows of a detail page: placeholder pads a grid of episodes to full rows (type 100),
 * placeholderItem is the background row of wide layouts (type 101). Both are single instances that
 * the adapter finds again by equality.
 */
public final class PlaceholderFactory {
    public final Object placeholder = new Object();
    public final PlaceholderItem placeholderItem = new PlaceholderItem();
}
