/*
 * Gson-bound first-playback message and local content limit. hasLocalContents is true only when
 * the limit is above 0, so a missing key or a value of 0 gives false.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class LocalContentConfig {
    @SerializedName("firstPlaybackMessage")
    public String firstPlaybackMessage;
    @SerializedName("maxLocalContents")
    public int maxLocalContents;

    public final boolean hasLocalContents() {
        return this.maxLocalContents > 0;
    }
}
