/*
 * Static helpers for device facts: DRM scheme support and Widevine security level, free and total
 * storage, the active network kind, hex conversion, and error wording read from JSON assets. One
 * process-wide flag, secureDecodeEnabled, links disableSecureDecode to getDrmLevel.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceUtils {

    /**
     * Starts true, and only disableSecureDecode changes it (to false), so once off it stays off
     * for the life of the process.
     */
    private static boolean secureDecodeEnabled = true;
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Looks up mediaErrorCode under "errors" in the asset named wordingFile + "_wording.json". If
     * that object or key is absent, the JSONException switches the lookup to defaultMessage under
     * "defaults". Any other failure, including a missing asset or a missing default key, returns
     * null.
     */
    public final static String getWordingText(Context context, String wordingFile, String defaultMessage, String mediaErrorCode) {
        String wordingText = null;
        try {
            String wordingData = readAssetText(context, wordingFile + "_wording.json");
            JSONObject root = new JSONObject(wordingData);
            try {
                JSONObject errors = root.getJSONObject("errors");
                wordingText = errors.getString(mediaErrorCode);
            } catch (JSONException e) {
                JSONObject defs = root.getJSONObject("defaults");
                wordingText = defs.getString(defaultMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordingText;
    }


    public final static void disableSecureDecode() {
        secureDecodeEnabled = false;
    }

    /**
     * True until disableSecureDecode is called; the detail header offers downloads only then.
     */
    public final static boolean isSecureDecodeEnabled() {
        return secureDecodeEnabled;
    }

    /**
     * @return 1 when PlayReady is supported and secure decode is enabled <br/>
     * 2 when Widevine is supported <br/>
     * 0 otherwise <br/>
     */
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final static int getDrmLevel() {
        boolean isPlayReady = false;
        boolean isWidevine = false;

        isPlayReady = isPlayReadySupported();
        isWidevine = isWidevineSupported();

        int lvl = 0;
        // PlayReady wins only while secure decode is on. With both schemes present and secure
        // decode disabled, the result is 2; with neither, it is 0.
        if (isPlayReady && secureDecodeEnabled) {
            lvl = 1;
        } else if (isWidevine) {
            lvl = 2;
        }
        return lvl;
    }

    public final static String getWidevineLevel() {
        boolean isWidevinel1 = false;
        String powerDrm = "Widevine missing";
        MediaDrm mediadrm;
        try {
            // Any failure to open the scheme in C.WIDEVINE_UUID is reported as Widevine missing.
            mediadrm = new MediaDrm(C.WIDEVINE_UUID);
        } catch (Exception ignored) {
            return powerDrm;
        }
        // Asks for L1 and reads the level back. Reading back anything else, or an exception,
        // counts as L3.
        try {
            mediadrm.setPropertyString("securityLevel", "L1");
            String propertyString = mediadrm.getPropertyString("securityLevel");
            isWidevinel1 = !TextUtils.isEmpty(propertyString) && propertyString.equalsIgnoreCase("L1");
            if (isWidevinel1) {
                powerDrm = "Widevine L1";

            } else {
                powerDrm = "Widevine L3";
            }

        } catch (Exception ignored) {
            powerDrm = "Widevine L3";
        }
        mediadrm.release();
        return powerDrm;

    }


    /**
     * Opening a session and releasing it at once is enough to test support. Only
     * UnsupportedSchemeException means false; other exceptions reach the caller.
     */
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final static boolean isWidevineSupported() {
        boolean isWidevine = false;
        try {
            MediaDrm mediadrm = new MediaDrm(C.WIDEVINE_UUID);
            mediadrm.release();
            isWidevine = true;
        } catch (UnsupportedSchemeException ignored) {
        }
        return isWidevine;
    }

    /**
     * Same test as isWidevineSupported, using the PlayReady scheme UUID.
     */
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final static boolean isPlayReadySupported() {
        boolean isPlayready = false;
        try {
            MediaDrm mediadrm = new MediaDrm(C.PLAYREADY_UUID);
            mediadrm.release();
            isPlayready = true;
        } catch (UnsupportedSchemeException ignored) {
        }
        return isPlayready;
    }

    /**
     * Bytes available to apps divided by 2^30; for example, 4096-byte blocks times 262144
     * available blocks gives 1.0. The long getters are used above API 17. On older versions, one
     * int factor is widened to double first, so the product cannot overflow. Any failure, such as
     * a bad path, returns 0.
     */
    public static float getAvailableGb(String path) {
        try {
            final StatFs statFs = new StatFs(path);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return (float) (statFs.getBlockSizeLong() * (double) statFs.getAvailableBlocksLong() / 1073741824.0);
            } else {
                return (float) (statFs.getBlockSize() * (double) statFs.getAvailableBlocks() / 1073741824.0);
            }
        } catch (final Exception ex) {
            return 0.0f;
        }
    }

    /**
     * Same computation as getAvailableGb but with the total block count, so it reports the size of
     * the filesystem holding path.
     */
    public static float getTotalGb(String path) {
        try {
            final StatFs statFs = new StatFs(path);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return (float) (statFs.getBlockSizeLong() * (double) statFs.getBlockCountLong() / 1073741824.0);
            } else {
                return (float) (statFs.getBlockSize() * (double) statFs.getBlockCount() / 1073741824.0);
            }
        } catch (final Exception ex) {
            return 0.0f;
        }
    }


    /**
     * Returns 1 only when mobile is connected or connecting and neither Wi-Fi nor Ethernet is.
     * Everything else, including no network at all, yields 0.
     */
    public static int getNetworkType(Context cx) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // getNetworkInfo returns null for a type the device lacks. For mobile or Wi-Fi, that
            // throws here and the catch leads to 0, while Ethernet is null-checked.
            final NetworkInfo.State mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            final NetworkInfo.State wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            final NetworkInfo ethernetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            final NetworkInfo.State EthernetNetwork = null != ethernetInfo ? ethernetInfo.getState() : null;
            // Wi-Fi and Ethernet take precedence: a device on both mobile and Wi-Fi returns 0. Connecting
            // counts as connected.
            if (null != wifiNetwork && (wifiNetwork == NetworkInfo.State.CONNECTED || wifiNetwork == NetworkInfo.State.CONNECTING)) {
                return 0;
            } else if (null != EthernetNetwork && (EthernetNetwork == NetworkInfo.State.CONNECTED || EthernetNetwork == NetworkInfo.State.CONNECTING)) {
                return 0;
            } else if (null != mobileNetwork && (mobileNetwork == NetworkInfo.State.CONNECTED || mobileNetwork == NetworkInfo.State.CONNECTING)) {
                return 1;
            }

        } catch (final Exception ignored) {
        }
        return 0;
    }

    /**
     * Two upper-case digits per byte, high nibble first; {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public final static String toHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Inverse of toHexString for even-length input in either case: "0aFF" gives {0x0A, (byte)
     * 0xFF}. An odd length returns null.
     */
    public final static byte[] fromHexString(String s) {
        int len = s.length();
        if (len % 2 != 0) {
            return null;
        }
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Decodes the asset as UTF-8 and returns null if it cannot be opened or read.
     */
    private final static String readAssetText(Context context, String file) {
        String res = null;
        try {
            InputStream is = context.getAssets().open(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            res = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }
}
