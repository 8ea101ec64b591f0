package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The signature the stream API (hapi) client signs its requests with (ApiConfigLoader).
 */
public final class HapiConfig {
    @SerializedName("signature")
    public String signature;
}
