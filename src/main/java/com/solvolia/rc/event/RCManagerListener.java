package com.solvolia.rc.event;

import java.util.EventListener;

/**
 * Listener interface for receiving manager update notifications.
 * 
 */
public interface RCManagerListener extends EventListener {
	/**
	 * Invoked when the manager is updated.
	 * 
	 * @param ev Manager updated event
	 */
	public void managerUpdated(RCManagerEvent ev);

}
