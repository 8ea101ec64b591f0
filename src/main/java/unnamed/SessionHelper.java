package unnamed;

/**
 * Created by ProgramAdapter, which keeps one and calls nothing on it.
 */
public final class SessionHelper {
}
