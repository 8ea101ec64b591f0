package com.solvolia.rc.event;

/**
 * <p>Defines an event which is posted on each channels list update made.<br/>
 * It communicates that stored channels lists should be treated as stale.</p>
 * 
 */
public class RCChannelsUpdatedEvent extends RCManagerEvent {

	/**
	 * Constructs a channels list updated event instance.
	 * 
	 * @param source The event source
	 * 
	 */
	public RCChannelsUpdatedEvent(Object source) {
		// Carries no data beyond the source and creation time, so receivers must fetch the lists
		// again.
		super(source);
	}
	
}
