package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The Java field name differs from its JSON key "URLTermsOfService".
 */
public final class TermsConfig {

    /**
     * url terms
     */
    @SerializedName(value = "URLTermsOfService")
    public String urlTermsOfService;

    /**
     * Pass portail id, read by PassAuth when FeatureFlags.portailIdFromConfig is on
     */
    @SerializedName("portailId")
    public String portailId;

}
