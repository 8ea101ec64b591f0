package unnamed;

/**
 * Kept by HomeAdapter; it creates no holder of its own.
 */
public final class ChannelFactory {
}
