package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tiled sub list item details.
 */
public final class Tile {
    /**
     * Tile label.
     */
    @SerializedName("label")
    public String label;
    /**
     * Tile image asset URL.
     */
    @SerializedName("URLImage")
    public String urlImage;

    /**
     * Load a group of tile descriptions from JSON array.
     *
     * @param out list to collect loaded objects in.
     * @param jTiles JSON array with the objects.
     */
    public final static void parseTiles(List<Tile> out, JSONArray jTiles) {
        // A null output list makes this a no-op, and a null array adds nothing.
        if (out != null) {
            try {
                int count = jTiles == null ? 0 : jTiles.length();
                for (int i = 0; i < count; ++i) {
                    JSONObject jTile = jTiles.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (jTile == null) continue;
                    Tile tile = new Tile();
                    // Missing keys give an empty string rather than null. Every object entry
                    // yields a tile.
                    try {
                        tile.label = jTile.optString("label");
                        tile.urlImage = jTile.optString("URLImage");
                    } catch (Exception ignore) { }
                    out.add(tile);
                }
            } catch (Exception ignore) { }
        }
    }
}
