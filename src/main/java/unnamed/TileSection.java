package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Tiled section description.
 */
public final class TileSection {
    /**
     * List item title.
     */
    @SerializedName("title")
    public String title;

    /**
     * Tile description array.
     */
    @SerializedName("tiles")
    public List<Tile> tiles;

    /**
     * Button description of the section.
     */
    @SerializedName("button")
    public ButtonModel button;
}
