package unnamed;

import java.util.ArrayList;
import com.google.gson.annotations.SerializedName;

/**
 * Labelled section description with contained program items.
 */
public final class LabelledSection {
    /**
     * Section title.
     */
    @SerializedName("label")
    public String label;

    /**
     * List of section program models.
     */
    @SerializedName("contents")
    public ArrayList<Program> contents;
}
