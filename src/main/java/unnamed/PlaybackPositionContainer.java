package unnamed;

public final class PlaybackPositionContainer {

    @cpz(a = "showPlaybackPosition")
    public dzv<EpisodeReference> playbackPositions;
}
