package com.solvolia.rc.event;

import com.solvolia.rc.RCChannel;

import java.util.EventObject;

/**
 * <p>
 * Event used to signal event changes for a set of RCChannel instances.
 * </p>
 * 
 */
public class RCEventStoreEvent extends EventObject {
	/** The affected RCChannel instances. */
	private final RCChannel[] channels;
	
	/**
	 * Constructor for a RCEventStoreEvent.
	 * <p>
	 * Note: The channel[] is copied to a private attribute for internal use.
	 * </p>
	 * 
	 * @param source
	 *            is the instance which generated the event
	 * @param affectedChannels
	 *            the affected channels
	 */
	public RCEventStoreEvent(Object source, RCChannel[] affectedChannels) {
		super(source);
		// This is a shallow copy. Later changes to the caller's array do not reach this event, but
		// the RCChannel objects are shared. A null array throws NullPointerException here.
		channels = affectedChannels.clone();
	}
	
	/**
	 * Returns the affected RCChannel instances.
	 * <p>
	 * Note: The returned array is always a new copy, keeping internal state (i.e. the attribute accessed
	 * by this method) unchanged.
	 * </p>
	 * 
	 * @return the RCChannels array
	 */
	public RCChannel[] getChannels() {
		// Each call allocates a new array, so callers cannot replace or reorder the stored
		// entries.
		return channels.clone();
	}
}
