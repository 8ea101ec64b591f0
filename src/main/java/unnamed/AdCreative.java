package unnamed;

import java.util.ArrayList;

/**
 * One ad of an ad break: its break type ("preroll" or "postroll"), its duration in seconds, its
 * tracking events and the flags that keep each tracking event from firing twice.
 */
public final class AdCreative {

    public String mediaUrl;

    public String breakType;

    public double duration;

    public ArrayList<TrackingEvent> trackingEvents = new ArrayList<>();

    public boolean impressionFired;

    public boolean firstQuartileFired;

    public boolean midpointFired;

    public boolean thirdQuartileFired;

    public boolean errorReported;
}
