/*
 * Logging sink with error, warn, info and debug levels, each taking a tag and a message; error and
 * warn can also take a throwable.
 */
package unnamed;

/**
 * A logger accepting messages at several levels.
 */
public interface Logger2 {

    void error(String tag, String message);

    void error(String tag, String message, Throwable throwable);
    
    void warn(String tag, String message);

    void warn(String tag, String message, Throwable throwable);

    void info(String tag, String message);

    void debug(String tag, String message);

}
