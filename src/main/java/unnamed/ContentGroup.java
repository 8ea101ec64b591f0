/*
 * A labelled group of content items, with no parsing logic of its own.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ContentGroup {
    @SerializedName("label")
    public String label;
    @SerializedName("contents")
    public List<ContentItem> contents;
}
