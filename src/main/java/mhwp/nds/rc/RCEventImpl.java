/*
 * The descriptive fields are fixed at construction. Only the attribute table changes afterwards,
 * and getAttributes hands out that live table, so entries written through it show up in
 * getAttribute and getAttributeKeys.
 */
package mhwp.nds.rc;

import com.solvolia.rc.RCChannel;
import com.solvolia.rc.RCEvent;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An EPG event of a channel. The attributes are filled afterwards (StbCacheFiles when reading,
 * RCEventStoreImpl.updateDetails from the STB).
 */
public class RCEventImpl implements RCEvent {

	private final String name;
	private final String synopsis;
	private final String eventId;
	private final Date startDate;
	private final Date endDate;
	private final RCChannel channel;
	/**
	 * Hashtable rejects null keys and values, so putting a null attribute throws
	 * NullPointerException.
	 */
	private final Hashtable<String, String> attributes = new Hashtable<String, String>();

	public RCEventImpl(String name, String synopsis, String eventId, Date startDate, Date endDate, RCChannel channel) {
		this.name = name;
		this.synopsis = synopsis;
		this.eventId = eventId;
		this.startDate = startDate;
		this.endDate = endDate;
		this.channel = channel;
	}

	@Override
	public RCChannel getChannel() {
		return channel;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getSynopsis() {
		return synopsis;
	}

	@Override
	public String getEventId() {
		return eventId;
	}

	@Override
	public Date getStartDate() {
		return startDate;
	}

	@Override
	public Date getEndDate() {
		return endDate;
	}

	@Override
	public String getAttribute(String key) {
		return attributes.get(key);
	}

	@Override
	public Enumeration<String> getAttributeKeys() {
		return attributes.keys();
	}

	public Hashtable<String, String> getAttributes() {
		// This is the table itself, not a copy, so callers can fill it directly.
		return attributes;
	}
}
