/*
 * Creating the store registers it with the Editorial service, and cleanUp removes that
 * registration. cacheEventsForTimeSlot fetches events from the STB, turns each ScheduleEvent into
 * an RCEventImpl, stores them in the connected STB's cache and posts a change event. The getEvents
 * methods then read back from that cache. Each call looks up the connected STB again, so with none
 * connected these calls throw RCException. postEventImpl hands events to storeListeners.
 */
package mhwp.nds.rc;

import com.solvolia.rc.RCChannel;
import com.solvolia.rc.RCEvent;
import com.solvolia.rc.RCEventStore;
import com.solvolia.rc.RCException;
import com.solvolia.rc.RCManager;
import com.solvolia.rc.RCStb;
import com.solvolia.rc.RCTimeSlot;
import com.solvolia.rc.event.RCEventStoreEvent;
import com.solvolia.rc.event.RCEventStoreListener;
import com.solvolia.rc.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import mhwp.nds.rc.cache.StbCache;

import unnamed.DateLocator;
import unnamed.EditorialService;
import unnamed.EventId;
import unnamed.EventDispatcher;
import unnamed.ListenerDispatcher;
import unnamed.ScheduleEvent;
import unnamed.StbUpnpManager;
import unnamed.ThreadedEventDispatcher;
import unnamed.TimeRange;

/**
 * EPG store of the connected STB: events are read from its Editorial-Data service and kept per
 * channel in the STB cache. Editorial-Data update notifications are passed on to
 * RCEventStoreListeners as the channels whose events changed.
 */
public class RCEventStoreImpl extends RCEventStore implements Observer {

	/**
	 * Each listener call is wrapped separately, so a throwable from one listener is logged and the
	 * remaining listeners still get the event. The casts hold because the dispatcher is created
	 * for RCEventStoreListener.
	 */
	private ListenerDispatcher storeListeners =
			new ThreadedEventDispatcher(new EventDispatcher() {
				@Override
				public final void dispatch(EventListener[] src, EventObject evt) {
					RCEventStoreListener[] listeners = (RCEventStoreListener[]) src;
					RCEventStoreEvent event = (RCEventStoreEvent) evt;
					for (int i = 0; i < listeners.length; i++) {
						try {
							listeners[i].eventsUpdatedForLocators(event);
						} catch (Throwable t) {
							if (Logger.isErrorEnabled()) {
								String cls = RCEventStore.class.getName();
								Logger.log(4, cls, "dispatch method", "Exception while dispatching event", t);
							}
						}
					}
				}
			}, RCEventStoreListener.class);

	public RCEventStoreImpl() {
		// The service keeps a reference to this store until cleanUp runs.
		StbUpnpManager.getService(EditorialService.getServiceId()).addObserver(this);
	}

	/**
	 * Stops listening to Editorial-Data notifications (the manager is being detached).
	 */
	public void cleanUp() {
		StbUpnpManager.getService(EditorialService.getServiceId()).deleteObserver(this);
	}

	/**
	 * The cache is resolved on every call, so after the connected STB changes, later calls use the
	 * new STB's cache.
	 */
	private StbCache getCache() throws RCException {
		RCStb stb = RCManager.getInstance().getConnectedSTB();
		if (stb == null) {
			throw new RCException("No connected STB");
		}
		return StbCache.getInstance(stb);
	}

	@Override
	public void addListenerImpl(RCEventStoreListener listener) {
		storeListeners.addListener(listener);
	}

	@Override
	public void removeListenerImpl(RCEventStoreListener listener) {
		storeListeners.removeListener(listener);
	}

	@Override
	public void postEventImpl(RCEventStoreEvent event) {
		storeListeners.dispatch(event);
	}

	@Override
	public void updateDetails(RCEvent event) throws RCException {
		// The event is identified by its channel's locator together with its own id.
		EventId eventId = new EventId(event.getChannel().getLocator(), event.getEventId());
		((RCEventImpl) event).getAttributes().putAll(EditorialService.getEventAttributes(eventId));
	}

	@Override
	public void cacheEventsForTimeSlot(RCChannel channel, RCTimeSlot timeSlot) throws RCException {
		StbCache cache = getCache();
		TimeRange range = new TimeRange();
		range.startTime = timeSlot.getStartTime().getTime();
		range.endTime = timeSlot.getEndTime().getTime();
		// The language is the default locale's code, for example "fr", and the request carries a
		// single range.
		EditorialService.EventInfo info = EditorialService.getEventInfo(channel,
				Locale.getDefault().getLanguage(), new TimeRange[] { range });
		// Only a null array counts as a read failure; an empty array means the slot has no events.
		if (info.events == null) {
			throw new RCException("Events of " + channel.getName() + " could not be read");
		}
		List<RCEvent> events = new ArrayList<RCEvent>();
		for (int i = 0; i < info.events.length; i++) {
			ScheduleEvent se = info.events[i];
			// Missing name, synopsis or id objects become null fields. The end is the start plus
			// the duration in milliseconds: for example, start 1000000 and duration 1800000 give
			// an end of 2800000, thirty minutes later.
			events.add(new RCEventImpl(se.name != null ? se.name.value : null,
					se.synopsis != null ? se.synopsis.value : null,
					se.eventId != null ? se.eventId.id : null,
					new Date(se.startTime), new Date(se.startTime + se.duration), channel));
		}
		// An empty result leaves the cache untouched and posts nothing.
		if (!events.isEmpty()) {
			// The service's lastUpdate is stored with the events. When storing fails, the failure
			// surfaces as an exception and no change event is posted.
			if (!cache.setEvents(channel, events.toArray(new RCEvent[events.size()]), info.lastUpdate)) {
				throw new RCException("Events of " + channel.getName() + " could not be stored");
			}
			post(new RCEventStoreEvent(this, new RCChannel[] { channel }));
		}
	}

	@Override
	public RCEvent[] getEventsForTimeSlot(RCChannel channel, RCTimeSlot timeSlot) throws RCException {
		// This always fetches from the STB before reading, so each call costs a request;
		// getEventsFromCacheForTimeSlot reads without fetching.
		cacheEventsForTimeSlot(channel, timeSlot);
		return getEventsFromCacheForTimeSlot(channel, timeSlot);
	}

	@Override
	public RCEvent[] getEventsFromCacheForTimeSlot(RCChannel channel, RCTimeSlot timeSlot) throws RCException {
		return getCache().getEvents(channel, timeSlot.getStartTime(), timeSlot.getEndTime()).getEvents();
	}

	/**
	 * Editorial-Data notification: the locators whose events changed on the STB.
	 */
	@Override
	public void update(Observable o, Object arg) {
		// Other notification payloads are ignored.
		if (arg instanceof DateLocator[]) {
			DateLocator[] updates = (DateLocator[]) arg;
			List<RCChannel> channels = new ArrayList<RCChannel>();
			try {
				StbCache cache = getCache();
				for (int i = 0; i < updates.length; i++) {
					// Locators the cache does not know give null and are skipped. The contains
					// check removes duplicates using the channels' own equals.
					RCChannel channel = cache.getChannel(updates[i].locator);
					if (channel != null && !channels.contains(channel)) {
						channels.add(channel);
					}
				}
			} catch (RCException e) {
				// If getCache fails, the list stays empty and nothing is posted.
				if (Logger.isDebugEnabled()) {
					Logger.log(1, this, "update", "No connected STB", e);
				}
			}
			if (!channels.isEmpty()) {
				// A single event carries every changed channel.
				post(new RCEventStoreEvent(this, channels.toArray(new RCChannel[channels.size()])));
			}
		}
	}
}
