package unnamed;

import java.util.HashMap;

/**
 * Choices made in the store locator's filter list (FormAdapter, LocationFilterFragment): new filter
 * answers, or a store picked in the list.
 */
public interface FilterSelectionListener {

    void onHeaders(HashMap<String, String> filters);

    void onInfoClick(StoreLocation store);
}
