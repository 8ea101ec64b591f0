/*
 * Records one event queued on a ListenerDispatcher, together with that dispatcher's
 * EventDispatcher, both taken at construction. QueueThread later calls dispatcher.dispatch with
 * queue.getListenersArray() and the event. The listeners are therefore read when the event is
 * delivered, not when it was queued.
 */
package unnamed;

import java.util.EventListener;
import java.util.EventObject;

/**
 * An event waiting in a listener queue to be dispatched.
 */
final class QueuedEvent {

    final static EventListener[] EMPTY_LISTENERS = new EventListener[0];

    final EventObject event;
    final ListenerDispatcher queue;
    final EventDispatcher dispatcher;

    QueuedEvent(ListenerDispatcher queue, EventObject event) {
        // The EventDispatcher is copied from the queue at this point.
        this(queue, queue.dispatcher, event);
    }

    private QueuedEvent(ListenerDispatcher queue, EventDispatcher dispatcher, EventObject event) {
        this.event = event;
        this.queue = queue;
        this.dispatcher = dispatcher;
    }

    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append(super.toString());
        s.append("dispatcher ");
        s.append(dispatcher);
        s.append(", event ");
        s.append(event);
        s.append(" queue ");
        s.append(queue);
        return s.toString();
    }

}
