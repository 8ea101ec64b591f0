/*
 * Gson-bound pair of strings, a dev key and a region code, each read from its annotated JSON key.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class AppsFlyerConfig {
    @SerializedName("appsFlyerDevKey")
    public String appsFlyerDevKey;

    @SerializedName("regionCode")
    public String regionCode;
}
