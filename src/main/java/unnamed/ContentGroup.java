package unnamed;

import java.util.List;

/**
 * Plain holder for a label and its content items; no parsing here.
 */
public final class ContentGroup {
    @JsonKey(name = "label")
    public String label;
    @JsonKey(name = "contents")
    public List<ContentItem> contents;
}
