package unnamed;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

/**
 * An event queue that asynchronously dispatches to listeners of type Class.  All listeners
 * for a queue will receive events from the queue in the order they are queued.
 */
public abstract class ListenerDispatcher {

    /**
     * Events waiting for the queue thread. Like listeners, they are guarded by this object's
     * monitor.
     */
    private final List pending = new ArrayList();

    final EventDispatcher dispatcher;
    final Class listenerType;
    final List listeners;

    /**
     * All state is fixed at construction; subclasses get a fresh, empty listener list.
     */
    private ListenerDispatcher(EventDispatcher dispatcher, Class listenerType, List listeners) {
        this.dispatcher = dispatcher;
        this.listenerType = listenerType;
        this.listeners = listeners;
    }

    protected ListenerDispatcher(EventDispatcher dispatcher, Class listenerType) {
        this(dispatcher, listenerType, new ArrayList());
    }

    /**
     * Register a listener of the correct type. Trying to add the same listener twice has no
     * effect.
     * @param listener the listener.
     */
    public final void addListener(EventListener listener) {
        // A null listener, or one not of listenerType, is rejected before locking; the message
        // shows the expected type and the rejected value.
        if (listener == null || !listenerType.isAssignableFrom(listener.getClass())) {
            throw new IllegalArgumentException(listenerType + "/" + listener);
        }
        synchronized (this) {
            // Duplicates are found with equals, so an equal listener is not added twice.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Exposes the list for readonly purposes.
     * @return an array copy of the internal listeners list.
     */
    final EventListener[] getListenersArray() {
        synchronized (this) {
            // The array's runtime type is listenerType[], so a dispatcher can cast it to the
            // concrete listener array. It is a snapshot, so a delivery pass does not see listeners
            // added or removed during it.
            return (EventListener[]) listeners.toArray((EventListener[]) Array.newInstance(listenerType, listeners.size()));
        }
    }

    /**
     * Queue dispatching of a listener.
     * @param event the event to be dispatched to listeners.
     */
    public final void dispatch(EventObject event) {
        // Only queues the event. Listeners are called later on the draining thread, using the
        // listener list as it is then, not as it is now.
        enqueue(new QueuedEvent(this, event));
    }

    /**
     * Unregister a listener.
     * @param listener the listener.
     */
    public final void removeListener(EventListener listener) {
        // Removing a listener that was never added has no effect.
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(super.toString());
        str.append(" dispatcher ");
        str.append(dispatcher);
        str.append(" listenerType ");
        str.append(listenerType);
        return str.toString();
    }

    //
    // QueueThread interface
    //

    final QueuedEvent[] drainQueue() {
        synchronized (this) {

            // we drain the pending queue to an array (which will be returned),
            // allowing the pending queue to start accumulating again

            List drained = pending;
            // The copy is returned and the same list is cleared, so later enqueues start a new
            // batch without touching the returned events.
            QueuedEvent[] events = new QueuedEvent[drained.size()];
            drained.toArray(events);

            // clear the pending queue

            drained.clear();
            return events;

        }
    }

    final boolean isQueueEmpty() {
        synchronized (this) {
            return pending.isEmpty();
        }
    }

    /**
     * Enqueue the event object.
     * @param event queued event.
     */
    void enqueue(QueuedEvent event) {
        synchronized (this) {
            pending.add(event);
        }
    }

}
