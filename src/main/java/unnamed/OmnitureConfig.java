package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Each field is tied to the JSON key named in its SerializedName value.
 */
public final class OmnitureConfig {

    /**
     * account
     */
    @SerializedName("omnitureAccount")
    public String omnitureAccount;

    /**
     * activation
     */
    @SerializedName("omnitureActivation")
    public boolean omnitureActivation;

}
