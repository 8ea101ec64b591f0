// Stand-in for ExoPlayer 1.x's chunk Format (exoplayer r1, not served): the fields the download code reads.
package com.google.android.exoplayer.chunk;

public class Format {

    public final String id;

    public final String mimeType;

    public final int bitrate;

    public final String language;

    public Format(String id, String mimeType, int bitrate, String language) {
        this.id = id;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.language = language;
    }
}
