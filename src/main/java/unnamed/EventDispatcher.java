package unnamed;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Delivers one event to a listener snapshot; QueueThread calls it for each queued event.
 */
public interface EventDispatcher {

    /**
     * Dispatches listeners for this event.
     * @param listeners array of listeners.
     * @param event the event.
     */
    void dispatch(EventListener[] listeners, EventObject event);

}
