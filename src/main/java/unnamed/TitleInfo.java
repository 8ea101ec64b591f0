/*
 * Gson model holding a title and description read from matching JSON keys.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Title description.
 */
public final class TitleInfo {
    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;
}
