package unnamed;

final class Preconditions {

    /**
     * Ensures the argument is true.
     *
     * @throws AssertionError if state is false
     */
    public static void checkState(boolean state, String message) {
        // AssertionError is an Error, so catch blocks for Exception do not intercept it.
        if (!state) {
            throw new AssertionError(message);
        }
    }

    /**
     * Ensures the argument is not null.
     * Throws {@link IllegalArgumentException} otherwise.
     */
    public static <T> T checkNotNull(T argument, String reference) {
        if (argument == null) {
            throw new IllegalArgumentException(reference + " should not be null!");
        }

        // Returns the argument so the check can be used inline in an assignment.
        return argument;
    }
}
