package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The SerializedName value, not the field name, gives the JSON key.
 */
public final class IabConfig {
    @SerializedName("iabModification")
    public String iabModification;
}
