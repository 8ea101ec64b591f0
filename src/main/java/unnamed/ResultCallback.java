package unnamed;

/**
 * Receives the stores and filter widgets of a zone once they are loaded (ContactsMapFragment to
 * its LocationFilterFragment).
 */
public interface ResultCallback {

    void onResult(FilterResponse result);
}
