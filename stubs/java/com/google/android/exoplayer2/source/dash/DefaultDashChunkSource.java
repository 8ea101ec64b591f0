// Stand-in for ExoPlayer 2.5's DefaultDashChunkSource (exoplayer-dash, not served): the stand-in loads no chunk.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource implements DashChunkSource {

    public static final class Factory implements DashChunkSource.Factory {

        public Factory(DataSource.Factory dataSourceFactory) {}
    }
}
