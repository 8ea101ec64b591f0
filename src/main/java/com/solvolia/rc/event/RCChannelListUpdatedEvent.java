package com.solvolia.rc.event;

import com.solvolia.rc.RCChannelList;

/**
 * <p>Defines an event to notify when the channel list controlled by a RemoteControl instance is updated.</p>
 * 
 */
public class RCChannelListUpdatedEvent extends RCManagerEvent {

	/**
	 * Stored as given with no null check.
	 */
	private final RCChannelList channelList;

	/**
	 * Constructs a new RCChannelListUpdatedEvent
	 * 
	 * @param source The instance which posted the event
	 * @param channelList The updated channel list
	 * 
	 */
	public RCChannelListUpdatedEvent(Object source, RCChannelList channelList) {
		super(source);
		this.channelList = channelList;
	}

	/**
	 * Return the updated channel list.
	 * 
	 * @return the channel list
	 */
	public RCChannelList getChannelList() {
		// Returns the same list object passed to the constructor, not a copy.
		return this.channelList;
	}
	
}
