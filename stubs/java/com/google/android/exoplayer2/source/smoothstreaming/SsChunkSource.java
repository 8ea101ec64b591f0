// Stand-in for ExoPlayer 2.5's SsChunkSource (exoplayer-smoothstreaming, not served).
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {

    interface Factory {
    }
}
