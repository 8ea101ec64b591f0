/*
 * A Page holding an ordered list of slides, initialised empty rather than null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public final class SlideList extends Page {
    @SerializedName("slides") public List<Slide> slides = new ArrayList<>();
}
