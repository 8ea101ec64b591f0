/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns 40 uppercase hex digits, or null if any
 * step throws.
 */
package unnamed;

import java.security.MessageDigest;

@SuppressWarnings("WeakerAccess")
public final class Sha1Util {

    public static String sha1Hex(String str) {

        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(str.getBytes("UTF-8"));
            byte[] sha1hash = md.digest();

            if (sha1hash == null)
                return "";

            StringBuffer buf = new StringBuffer(sha1hash.length * 2);
            for (int i = 0; i < sha1hash.length; ++i) {
                // Masking after the shift removes sign extension, so the byte 0xA3 gives 'A' then
                // '3'.
                buf.append("0123456789ABCDEF".charAt((sha1hash[i] >> 4) & 0x0f)).append("0123456789ABCDEF".charAt(sha1hash[i] & 0x0f));
            }
            digest = buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return digest;
    }
}
