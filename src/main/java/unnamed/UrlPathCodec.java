package unnamed;

import android.util.Base64;

/**
 * Turns the last path segment of a progressive download's URL into a text that is safe both as a
 * URL path segment and as a file name, and back: enqueueDownload stores the encoded URL (the file
 * is saved under the encoded name), startProgressiveDownload decodes it to request the media.
 */
public final class UrlPathCodec {

    /**
     * URL-safe Base64 without padding or line breaks, so the result holds only letters, digits,
     * '-' and '_'.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Throws IllegalArgumentException for a text encode did not produce.
     */
    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
