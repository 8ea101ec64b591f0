package unnamed;

import java.util.ArrayList;

/**
 * Labelled section description with contained program items.
 */
public final class LabelledSection {
    /**
     * Section title.
     */
    @JsonKey("label")
    public String label;

    /**
     * List of section program models.
     */
    @JsonKey("contents")
    public ArrayList<Program> contents;
}
