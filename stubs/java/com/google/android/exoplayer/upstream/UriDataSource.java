// Stand-in for ExoPlayer 1.x's UriDataSource (exoplayer r1, not served).
package com.google.android.exoplayer.upstream;

import java.io.IOException;

public interface UriDataSource {

    long open(DataSpec dataSpec) throws IOException;

    int read(byte[] buffer, int offset, int readLength) throws IOException;

    String getUri();

    void close() throws IOException;
}
