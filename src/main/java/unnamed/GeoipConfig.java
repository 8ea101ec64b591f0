package unnamed;

/**
 * Holds a single URL, read under the urlGeoip key.
 */
public final class GeoipConfig {
    @JsonKey(name = "urlGeoip")
    public String geoipUrl;
}
