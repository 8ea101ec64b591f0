/*
 * Fires ad tracking beacons. trackProgress moves a creative through impression and quartile
 * checkpoints as playback advances and fires the matching event name. fireEvents sends every URL
 * registered under one event name, and fireEvent sends a single event's URL. Every request goes
 * through HttpClient with a listener that ignores the outcome and shows a no-connection toast when
 * the network is unavailable. The static failureCount is shared state that AdFetchTask increments
 * when a fetch fails.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvenix.android.canal.R;

import java.util.ArrayList;

public final class AdTracker {
	public static AsyncTask<Void, Void, AdFetchResult> pendingTask;
	public static int failureCount;

	public interface AdListCallback {
		void onResponse(ArrayList<AdBreak> data);
	}

	// Single progress event tracking
	public static int trackProgress(Context context, AdCreative creative, long progress, int checkpoint) {
		// A checkpoint below 0 means nothing has fired yet, and 0 to 3 stand for impression, first
		// quartile, midpoint and third quartile; at most one event fires per call, and the
		// creative's fired flags stop repeats. Example: a duration of 20 s gives 20000 ms, and
		// progress 11000 with checkpoint 1 passes 10000 (50%) but not 15000 (75%), so midpoint
		// fires and 2 is returned.
		int result = checkpoint; // Default not moving
		double total = creative.duration * 1000; // From seconds to millisec
		// A zero duration fires nothing and returns the checkpoint unchanged.
		if (total > 0) {
			// Checked from the highest mark down, so a jump past 75% fires only thirdQuartile in
			// this call; if that flag is already set, the lower branches are not tried.
			if (progress >= total * 0.75 && checkpoint < 3) { // Third quartile
				if (! creative.thirdQuartileFired) {
					creative.thirdQuartileFired = true;
					fireEvents(context, creative, "thirdQuartile");
					result = 3;
				}
			} else if (progress >= total * 0.50 && checkpoint < 2) { // Mid point
				if (! creative.midpointFired) {
					creative.midpointFired = true;
					fireEvents(context, creative, "midpoint");
					result = 2;
				}
			} else if (progress >= total * 0.25 && checkpoint <= 0) { // First quartile
				if (! creative.firstQuartileFired) {
					creative.firstQuartileFired = true;
					fireEvents(context, creative, "firstQuartile");
					result = 1;
				}
			} else if (progress < total * 0.25 && checkpoint < 0) {
				if (! creative.impressionFired) {
					creative.impressionFired = true;
					fireEvents(context, creative, "Impression");
					result = 0;
				}
			}
		}
		return result;
	}

	// Direct event firing
	public static void fireEvents(final Context context, AdCreative creative, String id) {
		// Event names must match exactly and case-sensitively, for example Impression with a
		// capital I; a null creative or an empty id sends nothing.
		final ArrayList<TrackingEvent> events = new ArrayList<>();
		if (creative != null && creative.trackingEvents != null && ! TextUtils.isEmpty(id)) {
			int prefiltered = creative.trackingEvents.size();
			for (int i = 0; i < prefiltered; i ++) {
				if (creative.trackingEvents.get(i).event.equals(id)) {
					events.add(creative.trackingEvents.get(i));
				}
			}
		}
		final int total = events.size();
		if (total > 0) {
			HttpClient http = new HttpClient();
			for (int i = 0; i < total; i ++) {
				String url = events.get(i).url;
				if (! TextUtils.isEmpty(url)) {
					// One request per matching URL, skipping empty URLs, so each request that
					// finds no network can show its own toast.
					http.sendSync(context, false, url, null, null, 1,
							new HttpClient.ResponseListener() {
								public void onComplete(byte[] data) {
									// Do nothing
								}

								public void onSuccess(byte[] data) {
									// Do nothing
								}

								public void onFailure(int httpCode, byte[] data) {
									// Do nothing
								}

								public void onNetworkUnavailable() { // manage network failure
									Toast.makeText(context, R.string.tvplayer_no_connection, Toast.LENGTH_LONG).show();
								}
							});
				}
			}
		}
	}

	/**
	 * A null event or an empty URL sends nothing.
	 */
	public static void fireEvent(final Context context, TrackingEvent adClick) {
		if (adClick != null && ! TextUtils.isEmpty(adClick.url)) {
			HttpClient http = new HttpClient();
			http.sendSync(context, false, adClick.url, null, null, 1,
					new HttpClient.ResponseListener() {
						public void onComplete(byte[] data) {
							// Do nothing
						}

						public void onSuccess(byte[] data) {
							// Do nothing
						}

						public void onFailure(int httpCode, byte[] data) {
							// Do nothing
						}

						public void onNetworkUnavailable() { // manage network failure
							Toast.makeText(context, R.string.tvplayer_no_connection, Toast.LENGTH_LONG).show();
						}
					});
		}
	}
}
