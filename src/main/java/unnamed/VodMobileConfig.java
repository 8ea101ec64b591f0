package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Each field is tied to the JSON key named in its JsonField value.
 */
public final class VodMobileConfig {

    /**
     * vod does not have access to mobile
     */
    @SerializedName(value = "vodMobileRightError")
    public String vodMobileRightError;

}
