/*
 * Gson-bound activation flag and tracking ID string, each read from its annotated key. The flag
 * stays false when its key is absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class GoogleAnalyticsConfig {
    @SerializedName("googleAnalyticsActivation")
    public boolean googleAnalyticsActivation;
    @SerializedName("googleAnalyticsTrackingId")
    public String googleAnalyticsTrackingId;
}
