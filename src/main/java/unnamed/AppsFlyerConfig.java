package unnamed;

/**
 * Holds the dev key and region code, read under the listed keys.
 */
public final class AppsFlyerConfig {
    @JsonKey(name = "appsFlyerDevKey")
    public String appsFlyerDevKey;

    @JsonKey(name = "regionCode")
    public String regionCode;
}
