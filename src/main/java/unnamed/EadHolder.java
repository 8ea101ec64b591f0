/*
 * A Page whose only own content is the response under "EAD".
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class EadHolder extends Page {
    @SerializedName("EAD") public RecordResponse ead;
}
