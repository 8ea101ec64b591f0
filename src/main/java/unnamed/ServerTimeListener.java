/*
 * Handles the GetTime response from syncTime: it reads NowUTC as a GMT time and calls onUpdated on
 * every manager listener when the device clock is 90 seconds or more off the server clock. The
 * other callbacks do nothing, and any parse failure is silently ignored.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

final class ServerTimeListener implements HttpClient.ResponseListener {
    final ChannelManager channelManager;

    ServerTimeListener(ChannelManager channelManager) {
        this.channelManager = channelManager;
    }

    @Override
    public final void onNetworkUnavailable() {
        // Not Used.
    }

    @Override
    public final void onSuccess(byte[] data) {
        try {
            JSONObject resMessage = new JSONObject(new String(data));

            // Parse the server time
            long serverTime;
            String drmNowUTC = resMessage.getJSONObject("ServiceResponse").getString("NowUTC");
            // The first 14 characters are read as a four-digit year followed by two digits each
            // for month, day, hour, minute and second.
            String year = drmNowUTC.substring(0, 4);
            String month = drmNowUTC.substring(4, 6);
            String day = drmNowUTC.substring(6, 8);
            String hour = drmNowUTC.substring(8, 10);
            String minutes = drmNowUTC.substring(10, 12);
            String seconds = drmNowUTC.substring(12, 14);
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // The month is reduced by 1 because Calendar months start at 0; set() leaves the
            // current milliseconds in place, so serverTime can be up to 999 ms past the parsed
            // second.
            calendar.set(Integer.valueOf(year), Integer.valueOf(month) - 1,
                    Integer.valueOf(day), Integer.valueOf(hour),
                    Integer.valueOf(minutes), Integer.valueOf(seconds));
            serverTime = calendar.getTimeInMillis();

            // Compare device to server time.
            long currentTime = System.currentTimeMillis();
            // Gaps strictly under 90,000 ms either way pass; a gap of exactly 90 seconds triggers
            // onUpdated.
            if ((currentTime <= serverTime - 1000 * 90) || (currentTime >= serverTime + 1000 * 90)) {
                // Notify channel manager listeners
                try {
                    int size = channelManager.listeners.size();
                    for (int i = 0; i < size; i++) {
                        channelManager.listeners.get(i).onUpdated();
                    }
                } catch (Exception ex) {
                    ErrorUtils.logError(ex);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onFailure(int statusCode, byte[] errorResponse) {
        // Not Used.
    }

    @Override
    public final void onComplete(byte[] response) {
        // Not Used.
    }
}
