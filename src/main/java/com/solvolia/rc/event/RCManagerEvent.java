package com.solvolia.rc.event;

import java.util.EventObject;

/**
 * Rc Manager Event class. Contains information about the time when the event was created.
 * It serves as a base parent class for other events.
 * 
 */
public class RCManagerEvent extends EventObject{

	private long when;

	public RCManagerEvent(Object source) {
		super(source);
		// Wall-clock milliseconds taken at construction, so the value shifts if the system clock
		// is changed.
		this.when = System.currentTimeMillis();
	}
	
	public long getWhen() {
		return when;
	}
}
