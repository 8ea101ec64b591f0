/*
 * Identifies a schedule event by locator and id; both fields must be non-null before hashing or
 * comparing.
 */
package unnamed;

public class EventId {
    String locator;
    public String id;

    public EventId(String locator, String id) {
        this();
        this.locator = locator;
        this.id = id;
    }

    EventId() {}

    @Override
    public int hashCode() {
        // Packs the low 16 bits of the locator hash into the top half and the low 16 bits of the
        // id hash into the bottom half.
        return ((this.locator.hashCode() & 65535) << 16) | (this.id.hashCode() & 65535);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (obj != this) {
            if (obj == null) {
                result = false;
            } else if (obj.getClass() == EventId.class) {
                EventId ei = (EventId) obj;
                if (!(ei.id.equals(this.id) && ei.locator.equals(this.locator))) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }
}
