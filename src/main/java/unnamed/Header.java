/*
 * Plain data holder for a header title and subtitle, mapped by Gson.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Header details.
 */
public final class Header {
    @SerializedName("title")
    public String title;

    @SerializedName("subtitle")
    public String subtitle;
}
