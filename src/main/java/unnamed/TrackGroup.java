package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The episodes of a season page with the subscriber's progress on each (DetailAdapter's
 * personalised rows).
 */
public final class TrackGroup {

    @SerializedName("contents")
    public List<Episode2> contents;
}
