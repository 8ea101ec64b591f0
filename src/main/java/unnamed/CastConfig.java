/*
 * Holds a single Gson-bound string whose JSON key is receiverAppIdV3, not the field name.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class CastConfig {
    @SerializedName("receiverAppIdV3")
    public String receiverAppId;
}
