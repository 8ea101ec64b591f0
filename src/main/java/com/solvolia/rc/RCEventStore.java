package com.solvolia.rc;

import com.solvolia.rc.event.RCEventStoreEvent;
import com.solvolia.rc.event.RCEventStoreListener;

/**
 * The <code>RCEventStore</code> class represents an EPG event store. The <code>RCEventStore</code> class offers methods for caching a certain
 * time slot of events.
 */
public abstract class RCEventStore {
    /**
     * Single instance of this class.
     */
    private static RCEventStore instance;

    /**
     * Creates a new instance of <code>RCEventStore</code> class. Defined protected so only subclasses can create instances.
     */
    protected RCEventStore() {
        // Empty, because constructor needs not work.
    }

    /**
     * Method getInstance.
     * @return RCEventStore
     */
    public static RCEventStore getInstance() {
        // Created lazily under the class lock; every call takes the lock, even after the instance
        // exists.
        synchronized (RCEventStore.class) {
            if (instance == null) {
                // The implementation class comes from this system property, with a fixed default
                // when it is not set.
                String className = System.getProperty("com.solvolia.rc.RCEventStore.cl", "mhwp.nds.rc.RCEventStoreImpl");

                if (null != className) {
                    try {
                        // Needs a public no-argument constructor. A class that is not an
                        // RCEventStore subclass gives an uncaught ClassCastException, and
                        // exceptions from its constructor pass through unchanged.
                        instance = (RCEventStore) Class.forName(className).newInstance();
                    } catch (IllegalArgumentException e) {
                        // Each failure is only printed and leaves instance null, so the check
                        // below throws.
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

                // Because instance stays null after a failure, the next call tries to load the
                // class again.
                if (instance == null) {
                    throw new Error("Err when creating RCEventStore instance.");
                }

            }
        }

        return instance;
    }

    /**
     * Register a listener for this store class.
     *
     * @param listener a class that implements <code>RCEventStoreListener</code> interface.
     */
    public final void addListener(final RCEventStoreListener listener) {
        // The final wrappers fix the public entry points; subclasses supply the behaviour through
        // the Impl methods.
        addListenerImpl(listener);
    }

    /**
     * Remove a listener for this store class.
     *
     * @param listener a class that implements <code>RCEventStoreListener</code> interface.
     */
    public final void removeListener(final RCEventStoreListener listener) {
        removeListenerImpl(listener);
    }

    /**
     * Actually add a listener. All registered listeners will get informed about events in this instance.
     *
     * @param listener a class that implements <code>RCEventStoreListener</code> interface.
     */
    public abstract void addListenerImpl(final RCEventStoreListener listener);

    /**
     * Actually remove a listener.
     *
     * @param listener a class that implements <code>RCEventStoreListener</code> interface.
     */
    public abstract void removeListenerImpl(final RCEventStoreListener listener);

    /**
     * Posts an event.
     *
     * @param event the store event to be posted
     */
    protected void post(RCEventStoreEvent event) {
        // Protected so that only subclasses publish store events; delivery is left to
        // postEventImpl.
        postEventImpl(event);
    }

    /**
     * Actually Post Event
     *
     * @param event the store event to be posted
     */      
    public abstract void postEventImpl(RCEventStoreEvent event);

    /**
     * Update detailed data of a given event
     *
     * @param event instance of RCEvent object
     *
     * @throws RCException if fails to update details
     */
    public abstract void updateDetails(final RCEvent event) throws RCException;

    /**
     * Cache events data for a given time slot of a given channel
     *
     * @param channel channel for which we need the cache
     * @param timeSlot time slot of the channel to be cached
     *
     * @throws RCException if fails to cache the events
     */
    public abstract void cacheEventsForTimeSlot(final RCChannel channel, final RCTimeSlot timeSlot) throws RCException;

    /**
     * Get Events for a given time slot of a given channel
     *
     * @param channel channel for which we need the events
     * @param timeSlot time slot of the channel
     *
     * @return Array of Events for the given time slot and channel
     *
     * @throws RCException if fails to get the events
     */
    public abstract RCEvent[] getEventsForTimeSlot(final RCChannel channel, final RCTimeSlot timeSlot) throws RCException;

    /**
     * Get Events from cache for a given time slot of a given channel
     *
     * @param channel channel for which we need the events
     * @param timeSlot time slot of the channel
     *
     * @return Array of Events from cache for the given time slot and channel
     *
     * @throws RCException if fails to get the events
     */
    public abstract RCEvent[] getEventsFromCacheForTimeSlot(final RCChannel channel, final RCTimeSlot timeSlot) throws RCException;
}
