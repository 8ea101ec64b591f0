package unnamed;

/**
 * What ExoplayerFragment reports about the video it plays once it is ready: the selected video
 * format's bitrate and size (0 when unknown).
 */
public final class PlayerInfo {

    public int bitrate;

    public int width;

    public int height;
}
