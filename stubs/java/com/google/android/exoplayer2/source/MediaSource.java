// Stand-in for ExoPlayer 2.5's MediaSource (exoplayer-core, not served). The stand-in player reads the tracks of
// the prepared source through getTrackGroups (the real one creates media periods instead).
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

public interface MediaSource {

    interface Listener {
        void onSourceInfoRefreshed(MediaSource source, Timeline timeline, Object manifest);
    }

    void prepareSource(ExoPlayer player, boolean isTopLevelSource, Listener listener);

    void maybeThrowSourceInfoRefreshError() throws IOException;

    TrackGroupArray getTrackGroups();

    void releaseSource();
}
