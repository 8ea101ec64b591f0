/*
 * Groups the ad creatives and tracking events of one ad break.
 */
package unnamed;

import java.util.ArrayList;

public final class AdBreak {
	public ArrayList<TrackingEvent> trackingEvents = new ArrayList<>();
	public ArrayList<AdCreative> ads = new ArrayList<>();
	public String id;

	public AdBreak() {}
}
