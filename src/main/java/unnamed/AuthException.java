package unnamed;

/**
 * Thrown when a call needs an authentication token that is missing. Unchecked, because it is thrown
 * inside Func1.call.
 */
public class AuthException extends RuntimeException {
    public AuthException(String message) {
        super(message);
    }
}
