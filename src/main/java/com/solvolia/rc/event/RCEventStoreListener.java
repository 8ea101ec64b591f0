package com.solvolia.rc.event;

import java.util.EventListener;

/**
 * <p>
 * Interface for listening to RCEventStoreEvent events.
 * </p>
 * 
 */
public interface RCEventStoreListener extends EventListener {
	/**
	 * Signals one or more event and thus RCChannel instance changes.
	 * 
	 * @param event
	 *            the event carrying the affected RCChannel instances.
	 */
	public void eventsUpdatedForLocators(RCEventStoreEvent event);
}
