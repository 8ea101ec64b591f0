/*
 * Gson-bound holder whose single field is read from the urlGeoip key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class GeoipConfig {
    @SerializedName("urlGeoip")
    public String geoipUrl;
}
