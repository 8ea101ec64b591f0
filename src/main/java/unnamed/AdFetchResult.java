/*
 * Turns one parsed ad-server answer into AdBreak objects, each holding its AdCreative ads, and
 * appends them to target.breaks in the order of the JSON arrays. Entries of "breaks" or "ads" that
 * are not JSON objects are skipped rather than failing the whole answer, so a partly malformed
 * answer still yields the readable breaks.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The ad breaks of one ad-server answer: {"breaks": [{"id", "trackingEvents": [...], "ads": [{"mediaUrl",
 * "breakType", "duration" (s), "trackingEvents": [{"event", "content"}]}]}]}.
 */
public final class AdFetchResult {

    public ArrayList<AdBreak> breaks = new ArrayList<>();

    public static void populate(Context context, int connectTimeout, AdFetchResult target, JSONObject source) {
        // A null source or a missing "breaks" array gives total 0 and adds nothing. target is
        // never cleared, so populating the same target twice appends the breaks a second time.
        JSONArray breaks = source != null ? source.optJSONArray("breaks") : null;
        int total = breaks != null ? breaks.length() : 0;
        for (int i = 0; i < total; i++) {
            JSONObject breakJson = breaks.optJSONObject(i);
            if (breakJson == null) {
                continue;
            }
            AdBreak adBreak = new AdBreak();
            // The null fallback leaves id null when the key is absent, instead of an empty string.
            adBreak.id = breakJson.optString("id", null);
            // Break-level tracking events go into the break's own list, kept apart from the events
            // of each ad.
            TrackingEvent.parseEvents(adBreak.trackingEvents, breakJson.optJSONArray("trackingEvents"));
            JSONArray ads = breakJson.optJSONArray("ads");
            int count = ads != null ? ads.length() : 0;
            for (int j = 0; j < count; j++) {
                JSONObject adJson = ads.optJSONObject(j);
                if (adJson == null) {
                    continue;
                }
                AdCreative ad = new AdCreative();
                ad.mediaUrl = adJson.optString("mediaUrl", null);
                ad.breakType = adJson.optString("breakType", null);
                // Falls back to 0 when "duration" is absent or cannot be read as a number.
                ad.duration = adJson.optDouble("duration", 0);
                TrackingEvent.parseEvents(ad.trackingEvents, adJson.optJSONArray("trackingEvents"));
                adBreak.ads.add(ad);
            }
            // A break is kept even when none of its ads could be read.
            target.breaks.add(adBreak);
        }
    }
}
