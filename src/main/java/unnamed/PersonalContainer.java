/*
 * Wraps the user's personal ContentItem3 found under the JSON key perso.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class PersonalContainer {

    @SerializedName("perso")
    public ContentItem3 personalData;
}
