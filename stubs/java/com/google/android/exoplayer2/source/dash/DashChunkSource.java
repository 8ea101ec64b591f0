// Stand-in for ExoPlayer 2.5's DashChunkSource (exoplayer-dash, not served).
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {

    interface Factory {
    }
}
