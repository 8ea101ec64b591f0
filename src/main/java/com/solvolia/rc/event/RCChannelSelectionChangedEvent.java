package com.solvolia.rc.event;

/**
 * <p>Defines an event to notify channel selection state changes on the current tuning STB. Each such event
 * describes the channel number with which the STB is currently tuning, as well as the channel list ID under which
 * the STB is currently tuning.</p>
 * 
 * 
 */
public class RCChannelSelectionChangedEvent extends RCManagerEvent {

	/**
	 * All fields are set only in the constructor and have no setters, so the event does not change
	 * after it is built.
	 */
	private int channelNumber;
	private String locator;
	private String channelListId;

	/**
	 * Constructs a channel selection state changed event instance.
	 * 
	 * @param source The event source
	 * @param channelNumber The current channel number
	 * @param locator The current locator
	 * @param channelListId The current channel list ID
	 * 
	 */
	public RCChannelSelectionChangedEvent(Object source, int channelNumber, String locator, String channelListId) {
		// A null locator or channel list ID is stored as passed, and the channel number is not
		// range-checked.
		super(source);
		this.channelNumber = channelNumber;
		this.locator = locator;
		this.channelListId = channelListId;
	}

	/**
	 * Returns the tuning channel number.
	 * 
	 * @return the channel number
	 */
	public int getChannelNumber() {
		return this.channelNumber;
	}
	
	/**
	 * Returns the current locator.
	 * 
	 * @return the tuning locator
	 */
	public String getLocator() {
		return this.locator;
	}
	
	/**
	 * Returns selected channel list ID.
	 * 
	 * @return The selected channel list ID.
	 */
	public String getChannelListId() {
		return this.channelListId;
	}

}
