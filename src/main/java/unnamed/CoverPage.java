package unnamed;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Cover and strate sections; both lists start empty rather than null.
 */
public final class CoverPage extends Page {
    @SerializedName("covers") public List<ContentSection> covers = new ArrayList<>();
    @SerializedName("strates") public List<ContentSection> strates = new ArrayList<>();

    /**
     * Provide the image URL of the first content of the first cover, or null if missing
     */
    @Nullable
    public final String getFirstCoverTitle() {
        // Returns the image URL, not a title. Returns null when either list is null or empty, or
        // on any exception.
        try {
            return this.covers.get(0).contents.get(0).imageUrl;
        } catch (Exception ex) {
            return null;
        }
    }
}
