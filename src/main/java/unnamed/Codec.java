package unnamed;

import android.util.Base64;

/**
 * Turns bytes into a text usable as a file name (the names of ChannelManager's cache files).
 */
public final class Codec {

    /**
     * URL-safe Base64 without padding or line breaks, so the result holds only letters, digits,
     * '-' and '_'.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
