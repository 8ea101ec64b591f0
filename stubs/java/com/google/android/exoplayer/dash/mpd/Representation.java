// Stand-in for ExoPlayer 1.x's Representation (exoplayer r1 dash, not served): one downloadable file of an
// adaptation set, at its resolved base URL.
package com.google.android.exoplayer.dash.mpd;

import com.google.android.exoplayer.chunk.Format;

public class Representation {

    public final Format format;

    /** The representation's base URL, resolved against the manifest's. */
    public final String baseUrl;

    private final RangedUri initializationUri;

    public Representation(Format format, String baseUrl, RangedUri initializationUri) {
        this.format = format;
        this.baseUrl = baseUrl;
        this.initializationUri = initializationUri;
    }

    public RangedUri getInitializationUri() {
        return initializationUri;
    }
}
