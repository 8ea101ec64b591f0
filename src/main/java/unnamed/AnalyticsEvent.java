package unnamed;

/**
 * The app's tracking constants: the events App.trackEvent sends, and the tracking modes.
 */
public final class AnalyticsEvent {

    public enum Event {
        event12, event27, event43, event44, event52, event53
    }

    public static final class Mode {
        public static final int OMNITURE = 0;
        public static final int APP = 1;
    }

    public static final class codes {
        /** The tracking mode of this build. */
        public static final int Authentication = Mode.OMNITURE;
    }
}
