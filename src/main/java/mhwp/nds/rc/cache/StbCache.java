package mhwp.nds.rc.cache;

import com.solvolia.rc.RCChannel;
import com.solvolia.rc.RCChannelList;
import com.solvolia.rc.RCChannelListEntry;
import com.solvolia.rc.RCEvent;
import com.solvolia.rc.RCStb;
import com.solvolia.rc.RCTimeSlot;
import com.solvolia.rc.log.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

public abstract class StbCache {

	private static final String STB_CACHE_DEFAULT_IMPL = "mhwp.nds.rc.cache.bin.BinStbCache";
	private static StbCache currentCache;
	private RCStb stb;

	protected StbCache(RCStb stb) {
		this.stb = stb;
	}

	/**
	 * Only one cache is held at a time. Asking for an STB with a different UUID clears the current
	 * cache before building the new one, so a failed build leaves no cache and throws Error.
	 */
	public static StbCache getInstance(RCStb stb) {
		synchronized (StbCache.class) {
			if (currentCache != null) {
				// UUIDs are compared with equals, so the cached STB and its UUID must not be null.
				if (currentCache.getStb().getUuid().equals(stb.getUuid())) {
					return currentCache;
				} else {
					currentCache.clear();
					currentCache = null;
				}
			}
			// The implementation class needs a public constructor that takes a single RCStb.
			String class_ = System.getProperty(StbCache.class.getName() + ".cl", STB_CACHE_DEFAULT_IMPL);
			try {
				currentCache = (StbCache) Class.forName(class_).getConstructor(RCStb.class).newInstance(stb);
			} catch (SecurityException e) {
				Logger.log(4, "", e);
			} catch (IllegalArgumentException e) {
				Logger.log(4, "", e);
			} catch (NoSuchMethodException e) {
				Logger.log(4, "", e);
			} catch (ClassNotFoundException e) {
				Logger.log(4, "", e);
			} catch (InstantiationException e) {
				Logger.log(4, "", e);
			} catch (IllegalAccessException e) {
				Logger.log(4, "", e);
			} catch (InvocationTargetException e) {
				Logger.log(4, "", e);
			}
			if (currentCache != null) {
				return currentCache;
			} else
				throw new Error("Cannot instanciate stb cache : Class="+class_);
		}
	}

	protected RCStb getStb() {
		return stb;
	}

	/**
	 * Pay attention, it may be necessary to call the commit method to be sure to
	 * have the information saved.
	 * @param channel The channel to add
	 * @return true if not already added
	 */
	public abstract boolean addChannel(RCChannel channel);

	/**
	 * This method adds a channel list to this cache but do not save it.
	 */
	public abstract void addChannelList(RCChannelList channelList);

	public abstract boolean clear();

	/**
	 *
	 * @return The channel list stored for these id or null
	 */
	public abstract RCChannelList getChannelList(String channelIds);

	public abstract void commit() throws IOException;

	/**
	 *
	 * @return The channel stored for these locator or null
	 */
	public abstract RCChannel getChannel(String locator);

	/**
	 * Delegates to the single-list overload for each element. A null array throws.
	 */
	public void removeChannelList(RCChannelList[] chLists) {
		for (int i = 0; i < chLists.length; i++) {
			removeChannelList(chLists[i]);
		}
	}


	public abstract RCChannelListEntry addChannelListEntry(RCChannel channel, int channelNumber, RCChannelList channelList);

	/**
	 * Loads the channel lists and the channels if needed
	 */
	public abstract boolean load();

	/**
	 * The returned array is a copy of the channel list's array. Not null, but may be empty.
	 */
	public abstract RCChannelList[] getChannelLists();


	public abstract RCChannel[] getChannels();

	/**
	 * @param hashCode The hashcode of the event's container to store with the events
	 */
	public abstract boolean setEvents(RCChannel channel, RCEvent[] events, int hashCode);
	public abstract int getEventInfoUpdateTime(RCChannel channel);

	/**
	 * Gets the events information for this channel in the given time slot
	 * @param from The start date
	 * @param to The end date
	 * @return The stored events, or EMPTY_EVENTS_STORE if no events are found.
	 */

	public abstract StoredRCEvents getEvents(RCChannel channel);
	public abstract StoredRCEvents getEvents(RCChannel channel, Date from, Date to);

	public abstract boolean isCacheAvailable();

	public abstract void removeChannel(RCChannel ch);

	public abstract void removeChannelList(RCChannelList cl);

	/**
	 * @return The number of channels in this cache.
	 */
	public abstract int getChannelsCount();

	public abstract void setChannels(RCChannel[] ch);

	/**
	 * Pay attention, it may be necessary to call the commit method to be sure to
	 * have the information saved.
	 *
	 * @return The channel list added.
	 */
	public abstract RCChannelList addChannelList(String name, String id, String type);

	public abstract void removeChannelList(String[] strings);

	public abstract RCTimeSlot getChannelEventTimeSlot(RCChannel ch);

}
