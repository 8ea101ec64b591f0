package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A replay of a programme, one tile of the detail page's "replays" grid (DetailAdapter type 50):
 * its image, its title, and its broadcast time in seconds, shown when the title is empty.
 */
public final class Episode {

    @SerializedName("URLImage")
    public String imageUrl;

    @SerializedName("title")
    public String title;

    @SerializedName("timestamp")
    public long timestamp;
}
