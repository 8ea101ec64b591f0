// Stand-in for ExoPlayer 2.5's Timeline (exoplayer-core, not served): one window per media source.
package com.google.android.exoplayer2;

public abstract class Timeline {

    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            throw new IndexOutOfBoundsException();
        }
    };

    public static final class Window {

        /** Wall-clock time of the window's start, for live windows; 0 otherwise. */
        public long windowStartTimeMs;

        public boolean isSeekable;

        public boolean isDynamic;

        public long defaultPositionUs;

        public long durationUs;

        public long getDefaultPositionMs() {
            return defaultPositionUs / 1000;
        }

        public long getDurationMs() {
            return durationUs / 1000;
        }
    }

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }

    public abstract int getWindowCount();

    public abstract Window getWindow(int windowIndex, Window window);
}
