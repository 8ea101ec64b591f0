/*
 * Holds the list of episode references read from the JSON key showPlaybackPosition.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;

public final class PlaybackPositionContainer {

    @SerializedName("showPlaybackPosition")
    public RealmList<EpisodeReference> playbackPositions;
}
