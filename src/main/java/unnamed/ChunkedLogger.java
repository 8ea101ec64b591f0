package unnamed;

/**
 * Splits messages into lines and chunks of at most {@link #CHUNK_SIZE} characters when enabled.
 */
public final class ChunkedLogger {
    /**
     * Defines if the logger should process any messages
     */
    public static boolean enabled = false;
    /**
     * The max chunk size measured in character count
     */
    private static final int CHUNK_SIZE = 2000;

    /**
     * Split a message into chunks
     * @param message The verbatim message
     */
    public static void logVerbose(String message) {
        // A disabled logger does nothing, even for a null message. When enabled, a null message
        // throws NullPointerException.
        if (enabled) {
            int start = 0;
            int length = message.length();

            // Each line is cut into pieces of at most 2000 characters. Example: a 4500-character
            // line gives 2000, 2000 and 500.
            while(start < length) {
                int lineBreakPosition = message.indexOf('\n', start);
                final int end = (lineBreakPosition != -1) ? lineBreakPosition : length;

                // Runs once even for an empty line, such as between two consecutive newlines,
                // producing one empty chunk.
                do {
                    final int chunkEnd = Math.min(end, start + CHUNK_SIZE);

                    message.substring(start, chunkEnd);
                    start = chunkEnd;
                } while(start < end);

                // Skips the newline itself. A trailing newline ends the loop without an extra
                // empty chunk.
                start = end + 1;
            }
        }
    }

    /**
     * Split a message into chunks
     * @param message The verbatim message
     */
    public static void logDebug(String message) {
        // Splits the same way as logVerbose.
        if (enabled) {
            int start = 0;
            int length = message.length();

            while(start < length) {
                int lineBreakPosition = message.indexOf('\n', start);
                final int end = (lineBreakPosition != -1) ? lineBreakPosition : length;

                do {
                    final int chunkEnd = Math.min(end, start + CHUNK_SIZE);

                    message.substring(start, chunkEnd);
                    start = chunkEnd;
                } while(start < end);

                start = end + 1;
            }
        }
    }

    /**
     * Split a message into chunks
     * @param message The verbatim message
     */
    public static void logInfo(String message) {
        // Splits the same way as logVerbose.
        if (enabled) {
            int start = 0;
            int length = message.length();

            while(start < length) {
                int lineBreakPosition = message.indexOf('\n', start);
                final int end = (lineBreakPosition != -1) ? lineBreakPosition : length;

                do {
                    final int chunkEnd = Math.min(end, start + CHUNK_SIZE);

                    message.substring(start, chunkEnd);
                    start = chunkEnd;
                } while(start < end);

                start = end + 1;
            }
        }
    }
}
