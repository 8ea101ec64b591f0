package unnamed;

/**
 * Programme information as a list of entries; DetailPage builds a minimal page from one entry.
 */
public final class ProgramInfo {

    public static class Entry {
        public String reference;
        public String title;
        public String description;

        public final String getTitle() {
            return title;
        }

        public final String getDescription() {
            return description;
        }
    }
}
