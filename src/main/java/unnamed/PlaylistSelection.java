package unnamed;

import com.iheartradio.m3u8.data.TrackData;

import java.util.List;

/**
 * The variant of an HLS master playlist chosen for a download: its playlist URL, its segments and
 * their total duration in ms.
 */
public final class PlaylistSelection {

    public final String url;
    public final List<TrackData> tracks;
    public final int duration;

    public PlaylistSelection(String url, List<TrackData> tracks, int duration) {
        this.url = url;
        this.tracks = tracks;
        this.duration = duration;
    }
}
