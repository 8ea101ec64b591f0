package unnamed;

public final class ErrorUtils {

    /**
     * A null throwable is ignored; nothing is written out in either case.
     */
    public static void logError(Throwable e) {
        if (e != null) {
            // the message is read but not logged
            e.getMessage();
        }
    }
}
