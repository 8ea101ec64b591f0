/*
 * Holds one ad tracking beacon, an event name and a URL, and parses such beacons from JSON objects
 * whose content key gives the URL and whose event key gives the name.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TrackingEvent {
	public boolean fired;
	public String event;
	public String url;

	/** Events */
	public static void parseEvents(ArrayList<TrackingEvent> events, JSONArray source) {
		// A null or empty array leaves the list untouched; otherwise the list is cleared and
		// refilled, and a bad element stops parsing but keeps the earlier ones.
		try {
			int total = source != null ? source.length() : 0;
			if (total > 0) {
				if (events == null) {
					events = new ArrayList<>();
				} else {
					events.clear();
				}
				for (int i = 0; i < total; i ++) {
					TrackingEvent event = new TrackingEvent();
					TrackingEvent.parseEvent(event, source.getJSONObject(i));
					events.add(event);
				}
			}
		} catch (Exception e) {
			// Nothing to do
		}
	}

	public static void parseEvent(TrackingEvent target, JSONObject source) {
		try {
			target.url = source.optString("content");
			target.event = source.optString("event");
		} catch (Exception e) {
			// Nothing to do
		}
	}
}
