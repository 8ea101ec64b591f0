/*
 * Caches one set-top box's channels, keyed by locator, and channel lists, keyed by list id, in
 * memory, with load, commit and clear handing the whole cache to StbCacheFiles. Each channel's
 * events are stored as day segments: integer day offsets from a stored start date, each holding a
 * start-ordered TreeSet. setEvents loads the stored segments, replaces or merges them and writes
 * them back; getEvents loads only the requested segments and trims the boundary days. Map changes
 * lock the cache object, event reads and writes a per-channel lock from getLock.
 */
package mhwp.nds.rc.cache.bin;

import com.solvolia.rc.RCChannel;
import com.solvolia.rc.RCChannelList;
import com.solvolia.rc.RCChannelListEntry;
import com.solvolia.rc.RCEvent;
import com.solvolia.rc.RCStb;
import com.solvolia.rc.RCTimeSlot;
import com.solvolia.rc.log.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;

import mhwp.nds.rc.RCChannelListImpl;
import mhwp.nds.rc.cache.StbCache;
import mhwp.nds.rc.cache.StoredRCEvents;

import unnamed.StbCacheFiles;

public class BinStbCache extends StbCache {

	/**
	 * Orders day-segment keys numerically by subtraction, e.g. 3 and 1 give 2 so 1 sorts first;
	 * every segment map here uses it.
	 */
	private static final Comparator INT_CMP = new Comparator() {
		public final int compare(Object o, Object o2) {
			int day1 = ((Integer) o);
			int day2 = ((Integer) o2);
			return day1 - day2;
		}
	};
	private static final RCChannelList[] EMPTY_LISTS = new RCChannelList[0];
	private static final RCChannel[] EMPTY_CH = new RCChannel[0];

	/**
	 * Plain HashMaps, so the methods here that change them synchronize on the cache.
	 */
	private transient Map channels = new HashMap();
	private transient Map clists = new HashMap();

	public BinStbCache(RCStb stb) {
		super(stb);
	}

	public RCStb getSTB() {
		return super.getStb();
	}

	/**
	 * These accessors hand out the live maps and views, unsynchronized, so StbCacheFiles and other
	 * callers see and change cache state directly.
	 */
	public Collection getChs() {
		return channels.values();
	}

	public Map getChsMap() {
		return channels;
	}

	public Map getCListsMap() {
		return clists;
	}

	public Collection getChLists() {
		return clists.values();
	}


	public synchronized boolean load() {
			try {
				StbCacheFiles.loadStbData(this);
				return true;
			} catch (IOException e) {
				Logger.log(2, "data filenot found for STB " + getSTB().getStbName());
			}
		return false;
	}

	public synchronized void commit() throws IOException {
		StbCacheFiles.saveStbData(this);
	}

	public synchronized boolean clear() {
		channels.clear();
		clists.clear();
		// The maps are emptied even when deleting the stored data fails; the return value covers
		// only the stored side.
		return StbCacheFiles.deleteStbData(this);
	}

	public synchronized RCChannelList[] getChannelLists() {
			// Shared empty array when empty, otherwise a new array in HashMap order.
			return clists.isEmpty() ? EMPTY_LISTS : (RCChannelList[]) clists.values().toArray(new RCChannelList[clists.size()]);
	}

	public synchronized RCChannel[] getChannels() {
			return channels.isEmpty() ? EMPTY_CH : (RCChannel[]) channels.values().toArray(new RCChannel[channels.size()]);
	}

	public RCChannelListEntry addChannelListEntry(RCChannel channel, int channelNumber, RCChannelList channelList) {
		synchronized (this) {
			// An existing list or channel with the same key is kept; the given objects are not
			// stored in its place.
			if (!clists.containsKey(channelList.getChannelListId())) {
				clists.put(channelList.getChannelListId(), channelList);
			}
			if (!channels.containsKey(channel.getLocator())) {
				channels.put(channel.getLocator(), channel);
			}
		}
		RCChannelListEntry entry = null;
		// The list holds entries, so the channel is looked for in the entries' channels.
		boolean listed = false;
		for (Iterator iterator = channelList.getChannelEntries().iterator(); iterator.hasNext();) {
			if (((RCChannelListEntry) iterator.next()).getChannel().equals(channel)) {
				listed = true;
			}
		}
		if (!listed) {
			List entries = channelList.getChannelEntries();
			entry = new RCChannelListEntry(channel, channelList, channelNumber);
			entries.add(entry);
		}
		// Null means the channel was already listed; otherwise the new entry, already appended to
		// the list.
		return entry;
	}

	public synchronized boolean addChannel(RCChannel channel) {
		// Only a new locator is added; an existing channel with that locator is not replaced, and
		// false is returned.
		if (!channels.containsKey(channel.getLocator())) {
			channels.put(channel.getLocator(), channel);
			return true;
		} else
			return false;
	}

	public RCChannelList addChannelList(String name, String id, String type) {
		// The entry list is a fresh mutable ArrayList so addChannelListEntry can append to it; a
		// list with the same id is replaced, and nothing is saved until commit.
		RCChannelListImpl channelList = new RCChannelListImpl(name, id, new ArrayList(), type);
		addChannelList(channelList);
		return channelList;
	}

	public RCChannel getChannel(String locator) {
		return (RCChannel) channels.get(locator);
	}

	public RCChannelList getChannelList(String channelIds) {
		return (RCChannelList) clists.get(channelIds);
	}

	public void addChannelList(RCChannelList channelList) {
		synchronized (this) {
			clists.put(channelList.getChannelListId(), channelList);
		}
	}

	public synchronized void removeChannel(RCChannel ch) {
		// Unknown locators do nothing; otherwise stored events are deleted, an IOException only
		// printed, and every list loses its entries for the channel.
		if (channels.remove(ch.getLocator()) != null) {
			try {
				StbCacheFiles.deleteChannel(this, ch);
			} catch (IOException e) {
				e.printStackTrace();
			}
			for (Iterator iterator = clists.values().iterator(); iterator.hasNext();) {
				RCChannelList channelList = (RCChannelList) iterator.next();
				List toRemove = new ArrayList();
				for (Iterator iterator2 = channelList.getChannelEntries().iterator(); iterator2
						.hasNext();) {
					RCChannelListEntry rcChannelListEntry = (RCChannelListEntry) iterator2
							.next();
					if (rcChannelListEntry.getChannel().equals(ch)) {
						toRemove.add(rcChannelListEntry);
					}
				}
				if (!toRemove.isEmpty()) {
					channelList.getChannelEntries().removeAll(toRemove);
				}
			}
		}
	}

	// Day offset of date from ref, continuing past the end of ref's year.
	private static int getSeg(Date ref, Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(ref);
		int day1 = c.get(Calendar.DAY_OF_YEAR);
		int dayCount1 = c.getMaximum(Calendar.DAY_OF_YEAR);
		int year1 = c.get(Calendar.YEAR);
		c.setTime(date);
		int day2 = c.get(Calendar.DAY_OF_YEAR);
		int year2 = c.get(Calendar.YEAR);
		// getMaximum gives the largest possible DAY_OF_YEAR, 366: ref on day 364 and date on day 2
		// of the next year give (366 - 364) + 2 = 4.
		int dd = (year2 == year1) ? (day2 - day1) : ((dayCount1 - day1) + day2);
		// A date before ref in the same year gives a negative offset, logged with a stack dump and
		// still returned.
		if (dd < 0) {
			Logger.log(1, "\n-------\n dd1=" + dd);
			Logger.log(1, ref + "\n" + day1 + "\n" + dayCount1 + "\n" + year1);
			Logger.log(1, date + "\n" + day2 + "\n" + year2);
			Logger.log(1, "---------");
			Thread.dumpStack();
		}
		return dd;
	}

	/**
	 * Weak references to per-channel lock objects, keyed weakly by channel equals/hashCode. An entry can disappear
	 * once its channel is no longer referenced.
	 */
	private final WeakHashMap LOCKS = new WeakHashMap();
	
	/**
	 * Returns the stored hash code, or -1 when the range misses the stored dates or any exception
	 * is printed. Without both bounds, segments 0 to Integer.MAX_VALUE, meaning all, are read.
	 */
	private int loadChanneEventsMap(RCChannel ch, Date from, Date to, SortedMap destMap, int[] seg) {
		int hashCode = -1;
		int startSeg = 0, endSeg = Integer.MAX_VALUE;
		boolean partial = from != null && to != null;
		// getLock returns the same object while setEvents holds it, so this nested lock re-enters
		// rather than blocking.
		synchronized (getLock(ch)) {
			try {
				Date[] dates = StbCacheFiles.readChannelDates(this, ch);
				Date start = dates[0];
				Date end = dates[1];
				if (partial) {
					if (to.before(start) || from.after(end)) {
						return hashCode;
					}
					// E.g. stored start Monday, from Wednesday, to Thursday gives segments 2 to 3;
					// seg hands them back for trimming.
					startSeg = getSeg(start, from);
					endSeg = getSeg(start, to);
				}
				seg[0] = startSeg;
				seg[1] = endSeg;
				hashCode = StbCacheFiles.loadChannel(this, ch, destMap, startSeg, endSeg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return hashCode;
		}
	}

	/**
	 * events must be non-empty, since segments count days from events[0]'s start date, or from the
	 * stored start date when stored events are kept and that date is earlier. If the
	 * stored hash code differs, stored events are discarded; otherwise new events are merged into
	 * them. A TreeSet keeps the element already present when an equal one is added, so a stored
	 * event outranks a new one that sorts the same.
	 */
	public boolean setEvents(RCChannel channel, RCEvent[] events, int hashCode) {
		synchronized (getLock(channel)) {
			SortedMap eventsMap = new TreeMap(INT_CMP);
			int old = loadChanneEventsMap(channel, null, null, eventsMap, new int[2]);
			if (old != hashCode) {
				eventsMap.clear();
			}
			Logger.log(1, "## StbCache.setChannel() 1");
			// Throws ArrayIndexOutOfBoundsException for an empty array. An event starting before
			// events[0] gets a negative segment and triggers getSeg's log.
			Date startOfDay = events[0].getStartDate();
			if (!eventsMap.isEmpty()) {
				try {
					Date storedStart = StbCacheFiles.readChannelDates(this, channel)[0];
					// Keys stay relative to the earlier date: an earlier stored start is kept,
					// otherwise stored keys are shifted to the new start.
					if (storedStart.before(startOfDay)) {
						startOfDay = storedStart;
					} else {
						eventsMap = rebase(eventsMap, storedStart, startOfDay);
					}
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			for (int i = 0; i < events.length; i++) {
				// E.g. an event starting two days after startOfDay lands in segment 2, in a
				// TreeSet ordered by start.
				int segOfDay = getSeg(startOfDay, events[i].getStartDate());
				SortedSet curSet = (SortedSet) eventsMap.get(segOfDay);
				if (curSet == null) {
					eventsMap.put(segOfDay, curSet = new TreeSet(StbCacheFiles.EVENT_START_ORDER));
				}
				curSet.add(events[i]);
			}
			try {
				Logger.log(1, "## StbCache.setChannel() 2");
				StbCacheFiles.commitChannel(this, channel, eventsMap, hashCode);
				Logger.log(1, "## StbCache.setChannel() 3");
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		
	}

	// Re-keys stored day sets so they count days from base instead of from the stored start.
	private static SortedMap rebase(SortedMap stored, Date storedStart, Date base) {
		// shift is the day offset from base to the stored start: stored start on day 10, base on
		// day 8 gives 2, so stored key 0 becomes 2.
		int shift = getSeg(base, storedStart);
		SortedMap rebased = new TreeMap(INT_CMP);
		for (Iterator it = stored.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			rebased.put(((Integer) e.getKey()) + shift, e.getValue());
		}
		return rebased;
	}

	public int getEventInfoUpdateTime(RCChannel channel) {
		int hashCode = -1;
		try {
			// Returns what readChannelCount reads for the channel, or -1 after printing an
			// IOException; no channel lock is taken.
			hashCode = StbCacheFiles.readChannelCount(this, channel);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hashCode;
	}

	/**
	 * Event holding only a start date, used as a bound for subsets of events ordered by start date.
	 */
	static final class StartDateEvent implements RCEvent {
		Date startDate;

		StartDateEvent(Date date) {
			this.startDate = date;
		}

		public final Date getEndDate() {
			return null;
		}

		public final String getEventId() {
			return null;
		}

		public final String getName() {
			return null;
		}

		public final Date getStartDate() {
			return startDate;
		}

		public final String getSynopsis() {
			return null;
		}

		public final RCChannel getChannel() {
			return null;
		}

		public final String getAttribute(String s) {
			return null;
		}

		public final Enumeration getAttributeKeys() {
			return null;
		}
	}

	public StoredRCEvents getEvents(RCChannel channel){
		return getEvents(channel, null, null);
	}

	/**
	 * -1 means nothing was stored, the range missed, or loading failed. Days strictly between the
	 * bounds are copied whole. On the boundary days, events are cut by start date with
	 * StartDateEvent probes, where subSet includes from and excludes to, plus the event running at
	 * from. Any exception gives the empty store.
	 */
	public StoredRCEvents getEvents(RCChannel channel, Date from, Date to) {
			SortedMap result = new TreeMap(INT_CMP);
			int[] seg = new int[2];
			int hashCode = loadChanneEventsMap(channel, from, to, result, seg);
			int startSeg, endSeg;
			if (hashCode == -1) {
				return StoredRCEvents.EMPTY_EVENTS_STORE;
			} else {
				try {
					List list = new ArrayList();
					startSeg = seg[0];
					endSeg = seg[1];
					boolean partial = from != null && to != null;
					if (partial) {
						// Both ends inclusive, so a single-day range visits one segment and trims
						// it by both bounds.
						for (int i = startSeg; i <= endSeg; i++) {
							SortedSet curSet = (SortedSet) result.get(i);
							if (curSet != null) {
								if (i < endSeg && i > startSeg) {
									list.addAll(curSet);
								} else {
									// E.g. from 10:00 to 12:00 with events starting 9:00 (ending
									// 10:30), 10:00, 11:00 and 12:00: the subset gives 10:00 and
									// 11:00, the scan adds 9:00 ahead of them, 12:00 is left out.
									SortedSet subSet = curSet.subSet(new StartDateEvent(from), new StartDateEvent(to));
									// Of the events starting before from, the first still ending
									// after from (the one running at from) is included as well.
									SortedSet headSet = curSet.headSet(new StartDateEvent(from));
									for (Iterator iterator = headSet.iterator(); iterator.hasNext();) {
										RCEvent rcEvent = (RCEvent) iterator.next();
										// headSet iterates in ascending order, so the
										// earliest-starting event still running at from is taken,
										// then the scan stops.
										if (rcEvent.getEndDate().after(from)) {
											list.add(rcEvent);
											break;
										}
									}
									list.addAll(subSet);
								}
							}
						}
					} else {
						for (Iterator iterator = result.values().iterator(); iterator.hasNext();) {
							list.addAll((Collection) iterator.next());
						}
					}
					if (list.isEmpty()) {
						Logger.log(1, this, " getEvents() "
								," Empty result  for cchannel: "+channel.getName() +"/"+ channel.getLocator());
					}
					// An empty result gives EMPTY_EVENTS_STORE; a hit carries the loaded hash code
					// as update time and no time slot.
					if (!list.isEmpty()) {
						return new StoredRCEvents(hashCode, channel.getLocator(),
								(RCEvent[]) list.toArray(new RCEvent[list.size()]));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return StoredRCEvents.EMPTY_EVENTS_STORE;
			}
	}

	public boolean isCacheAvailable() {
		// True once any channel list is in memory; channels alone do not count.
		return !clists.isEmpty();
	}

	private Object getLock(RCChannel ch) {
		synchronized (LOCKS) {
			WeakReference ref = (WeakReference) LOCKS.get(ch);
			Object lock = ref == null ? null : ref.get();
			if (lock == null) {
				// The lock refers to its own key, which keeps the entry while the lock is in use.
				lock = new Object[] { ch };
				// WeakHashMap.put keeps an existing equal key, so the stale entry is removed first
				// and the key becomes ch, which the lock refers to.
				LOCKS.remove(ch);
				LOCKS.put(ch, new WeakReference(lock));
			}
			return lock;
		}
	}


	public synchronized void removeChannelList(RCChannelList cl) {
		clists.remove(cl.getChannelListId());
	}

	public synchronized int getChannelsCount() {
		return channels.size();
	}

	public synchronized void setChannels(RCChannel[] ch) {
		channels.clear();
		for (int i = 0; i < ch.length; i++) {
			channels.put(ch[i].getLocator(), ch[i]);
		}
	}

	public synchronized void removeChannelList(String[] chListIds) {
		for (int i = 0; i < chListIds.length; i++) {
			clists.remove(chListIds[i]);
		}
	}

	public RCTimeSlot getChannelEventTimeSlot(RCChannel ch) {
		Date startDay = null, endDay = null;
		try {
			Date[] readChannelDates = StbCacheFiles.readChannelDates(this, ch);
			startDay = readChannelDates[0];
			endDay = readChannelDates[1];
		} catch (IOException e) {
			e.printStackTrace();
			// On a read failure the slot has null start and end.
			return new RCTimeSlot(null, null);
		}
		return new RCTimeSlot(startDay, endDay);
	}

}
