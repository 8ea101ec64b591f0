package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ISO country code description.
 */
public final class CountryInfo {
    /**
     * ISO country code.
     */
    @Expose
    @SerializedName("country_code")
    public String countryCode;

    /**
     * Country name.
     */
    public String displayName;
}
