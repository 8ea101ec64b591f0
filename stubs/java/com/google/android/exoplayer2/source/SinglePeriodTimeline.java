// Stand-in for ExoPlayer 2.5's SinglePeriodTimeline (exoplayer-core, not served). For a live window, its start
// is given as a wall-clock time.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

public final class SinglePeriodTimeline extends Timeline {

    private final long windowDurationUs;
    private final long windowDefaultStartPositionUs;
    private final long windowStartTimeMs;
    private final boolean isSeekable;
    private final boolean isDynamic;

    public SinglePeriodTimeline(long durationUs, boolean isSeekable) {
        this(0, durationUs, 0, isSeekable, false);
    }

    public SinglePeriodTimeline(long windowStartTimeMs, long windowDurationUs, long windowDefaultStartPositionUs,
            boolean isSeekable, boolean isDynamic) {
        this.windowStartTimeMs = windowStartTimeMs;
        this.windowDurationUs = windowDurationUs;
        this.windowDefaultStartPositionUs = windowDefaultStartPositionUs;
        this.isSeekable = isSeekable;
        this.isDynamic = isDynamic;
    }

    @Override
    public int getWindowCount() {
        return 1;
    }

    @Override
    public Window getWindow(int windowIndex, Window window) {
        if (windowIndex != 0) {
            throw new IndexOutOfBoundsException();
        }
        window.windowStartTimeMs = windowStartTimeMs;
        window.isSeekable = isSeekable;
        window.isDynamic = isDynamic;
        window.defaultPositionUs = windowDefaultStartPositionUs;
        window.durationUs = windowDurationUs;
        return window;
    }
}
