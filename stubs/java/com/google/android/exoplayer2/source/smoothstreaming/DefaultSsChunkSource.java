// Stand-in for ExoPlayer 2.5's DefaultSsChunkSource (exoplayer-smoothstreaming, not served): the stand-in loads no
// chunk.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource implements SsChunkSource {

    public static final class Factory implements SsChunkSource.Factory {

        public Factory(DataSource.Factory dataSourceFactory) {}
    }
}
