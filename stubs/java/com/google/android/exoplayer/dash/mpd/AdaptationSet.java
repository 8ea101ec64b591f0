// Stand-in for ExoPlayer 1.x's AdaptationSet (exoplayer r1 dash, not served). Its types are the ones the download
// code switches on: 1 audio, 2 video, 3 text.
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public class AdaptationSet {

    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_TEXT = 3;

    public final int id;

    public final int type;

    public final List<Representation> representations;

    public AdaptationSet(int id, int type, List<Representation> representations) {
        this.id = id;
        this.type = type;
        this.representations = representations;
    }
}
