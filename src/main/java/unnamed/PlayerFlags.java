package unnamed;

/**
 * Per-player flags of the multi-player (one per player position), cleared together by
 * MultiPlayerManager.resetPlayerFlags.
 */
public final class PlayerFlags {
    public static boolean player1;
    public static boolean player2;
    public static boolean player3;
    public static boolean player4;
}
