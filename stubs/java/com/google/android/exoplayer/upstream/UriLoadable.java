// Stand-in for ExoPlayer 1.x's UriLoadable (exoplayer r1, not served): its Parser interface.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public final class UriLoadable {

    public interface Parser<T> {
        T parse(String connectionUrl, InputStream inputStream) throws IOException;
    }

    private UriLoadable() {}
}
