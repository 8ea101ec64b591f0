// Stand-in for ExoPlayer 1.x's MediaPresentationDescription (exoplayer r1 dash, not served).
package com.google.android.exoplayer.dash.mpd;

import java.util.List;

public class MediaPresentationDescription {

    /** In milliseconds; -1 when the manifest gives none. */
    public final long duration;

    public final boolean dynamic;

    public final List<Period> periods;

    public MediaPresentationDescription(long duration, boolean dynamic, List<Period> periods) {
        this.duration = duration;
        this.dynamic = dynamic;
        this.periods = periods;
    }
}
