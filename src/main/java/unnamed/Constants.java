package unnamed;

/**
 * Shared constants.
 */
public final class Constants {

    /**
     * How many title parts (getPart1..getPart4) a fragment gives AbstractTitledFragment.buildTitle.
     */
    public static final class TitlePartCount {
        public static final int ONE = 1;
        public static final int TWO = 2;
        public static final int THREE = 3;
        public static final int FOUR = 4;
    }
}
