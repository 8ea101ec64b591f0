/*
 * Holds one external product identifier, read from "externalId".
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class ExternalProduct {
    @SerializedName("externalId") public String externalId;
}
