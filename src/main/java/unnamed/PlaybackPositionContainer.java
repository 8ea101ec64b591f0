package unnamed;

import com.google.gson.annotations.SerializedName;

public final class PlaybackPositionContainer {

    @SerializedName("showPlaybackPosition")
    public dzv<EpisodeReference> playbackPositions;
}
