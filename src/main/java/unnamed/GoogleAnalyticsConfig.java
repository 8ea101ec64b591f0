package unnamed;

/**
 * Holds the activation flag and tracking id, read under the listed keys.
 */
public final class GoogleAnalyticsConfig {
    @JsonKey(name = "googleAnalyticsActivation")
    public boolean googleAnalyticsActivation;
    @JsonKey(name = "googleAnalyticsTrackingId")
    public String googleAnalyticsTrackingId;
}
