package unnamed;

import java.util.List;

/**
 * Tiled section description.
 */
public final class TileSection {
    /**
     * List item title.
     */
    @JsonKey("title")
    public String title;

    /**
     * Tile description array.
     */
    @JsonKey("tiles")
    public List<Tile> tiles;

    /**
     * Button description of the section.
     */
    @JsonKey("button")
    public ButtonModel button;
}
