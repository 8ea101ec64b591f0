/*
 * Holder, with getters only, for one channel's events as read from the cache, plus the value
 * stored alongside them and the channel locator; the time slot stays null with the three-argument
 * constructor.
 */
package mhwp.nds.rc.cache;

import com.solvolia.rc.RCEvent;
import com.solvolia.rc.RCTimeSlot;

public final class StoredRCEvents {

	/**
	 * Shared empty result: -1 as update time, empty locator, zero events, null time slot;
	 * BinStbCache returns it for a miss.
	 */
	public static final StoredRCEvents EMPTY_EVENTS_STORE = new StoredRCEvents(-1, "", new RCEvent[0]);
	private RCEvent[] events;
	private RCTimeSlot timeSlot;
	private int infoUpdateTime;
	private String channelLocator;

	public StoredRCEvents(int infoUpdateTime, String channelLocator, RCEvent[] events, RCTimeSlot timeSlot) {
		this.infoUpdateTime = infoUpdateTime;
		this.channelLocator = channelLocator;
		this.events = events;
		this.timeSlot = timeSlot;
	}

	public StoredRCEvents(int infoUpdateTime, String channelLocator, RCEvent[] events) {
		this(infoUpdateTime, channelLocator, events, null);
	}

	public final int getInfoUpdateTime() {
		return infoUpdateTime;
	}

	public final String getChannelLocator() {
		return channelLocator;
	}

	public final RCEvent[] getEvents() {
		return events;
	}

	public final RCTimeSlot getTimeSlot() {
		return timeSlot;
	}

}
