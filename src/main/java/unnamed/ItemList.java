package unnamed;

import java.util.List;

/**
 * List of content items.
 */
public final class ItemList {
    /**
     * An array with item models.
     */
    public List<ContentItem> items;
    /**
     * Selected item index.
     */
    private int selectedIndex = -1;
}
