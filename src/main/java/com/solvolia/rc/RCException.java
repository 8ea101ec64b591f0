package com.solvolia.rc;

/**
 * Exception type for the RC API. Standard exception containing only the simplest constructors.
 */
public class RCException extends Exception {
    /**
     * Create exception object.
     */
    public RCException() {
        // Both message and cause are null; the cause can still be set once through initCause.
        super();
    }

    /**
     * Create exception object.
     * @param s Exception explanation.
     * @param cause previous exception
     */
    public RCException(String s, Throwable cause) {
        super(s, cause);
    }

    /**
     * Create exception object.
     *
     * @param s Exception explanation.
     */
    public RCException(String s) {
        super(s);
    }

    /**
     * Create exception object.
     *
     * @param cause previous exception
     */
    public RCException(Throwable cause) {
        // A non-null cause also becomes the message, as cause.toString().
        super(cause);
    }

}
