// Stand-in for ExoPlayer 1.x's Period (exoplayer r1 dash, not served).
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public class Period {

    public final String id;

    public final long startMs;

    public final List<AdaptationSet> adaptationSets;

    public Period(String id, long startMs, List<AdaptationSet> adaptationSets) {
        this.id = id;
        this.startMs = startMs;
        this.adaptationSets = adaptationSets;
    }
}
