/*
 * Downloads a .bif thumbnail file over HTTP and serves single frames from it as Bitmaps by
 * playback time. Either load overload builds a URL, stores the listener and passes this object to
 * HttpClient as its callback. onComplete keeps the raw bytes and parses the header, and onSuccess,
 * onFailure or onNetworkUnavailable then report to the listener. Every read goes through the
 * shared data array via readBytes and bytesToInt, so getThumbnailAt only finds frames after a
 * successful load.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

public final class BifThumbnailParser implements HttpClient.ResponseListener {

    private HttpClient loader;

    public int bitDepth;
    public int channels;
    public int frameInterval;
    public int width;
    public int height;
    public String signature;
    /**
     * Reset to 0 when parsing fails, which makes getThumbnailAt return null without reading
     * anything.
     */
    public int imageCount;

    /**
     * Null until onComplete stores a body, and null again after any failure; onSuccess treats its
     * nullness as the result.
     */
    private byte[] data;

    private BifLoadListener listener;

    public BifThumbnailParser() {
        loader = new HttpClient();
    }

    public interface BifLoadListener {
        void onResult(boolean success);
    }

    public final void load(String bifUrl, BifLoadListener listener) {
        this.listener = listener;
        String url = getBifUrl(bifUrl);
        loader.send(true, url, this);
    }

    public final void load(String manifestUrl, String episodeId, BifLoadListener listener) {
        this.listener = listener;
        String url = buildBifUrl(manifestUrl, episodeId);
        loader.send(true, url, this);
    }

    /**
     * Numeric header fields are little-endian, hence reverse=true. The signature keeps file order
     * and becomes a String in the platform charset. A body too short for these reads throws, which
     * clears data and zeroes imageCount.
     */
    @Override
    public void onComplete(byte[] result) {
        try {
            this.data = result;
            byte[] imageCount = readBytes(12, 4, true);
            byte[] frameInterval = readBytes(16, 4, true);
            byte[] signature = readBytes(20, 4, false);
            byte[] width = readBytes(24, 2, true);
            byte[] height = readBytes(26, 2, true);
            byte[] bitdepth = readBytes(28, 1, true);
            byte[] channels = readBytes(29, 1, true);
            byte[] reservedBytes = readBytes(30, 1, true);
            this.signature = new String(signature);
            this.frameInterval = bytesToInt(frameInterval);
            this.imageCount = bytesToInt(imageCount);
            this.width = bytesToInt(width);
            this.height = bytesToInt(height);
            this.bitDepth = bytesToInt(bitdepth);
            this.channels = bytesToInt(channels);
        } catch (Exception ignored) {
            this.data = null;
            this.imageCount = 0;
        }
    }

    /**
     * Depends on onComplete having run first for the same response; a parse failure there turns
     * this into a false result.
     */
    @Override
    public void onSuccess(byte[] result) {
        if (null != listener) {
            listener.onResult(null != data);
        }
    }

    @Override
    public void onFailure(int error, byte[] result) {
        this.data = null;
        if (null != listener) {
            listener.onResult(false);
        }
    }

    @Override
    public void onNetworkUnavailable() {
        this.data = null;
        if (null != listener) {
            listener.onResult(false);
        }
    }

    /**
     * Index entries are 8 bytes each, starting at offset 72: a 4-byte timestamp, then a 4-byte
     * file offset. Image i's offset therefore sits at 76 + 8*i, for example 84 for i = 1.
     */
    private int getImageOffset(int i) {
        byte[] imageOffset = readBytes(68 + (i + 1) * 8, 4, true);
        return bytesToInt(imageOffset);
    }

    /**
     * Example: frameInterval 1000, stored timestamps 0, 1, 2 and ms = 1500 give 0, then 1000, then
     * 2000 > 1500 at i = 2, so image 1 is returned. If no entry passes ms, the result is null.
     */
    public final Bitmap getThumbnailAt(long ms) {
        // Take the image before the first timestamp past the given time
        for (int i = 0; i < imageCount; i++) {
            int timestamp = 64 + (i + 1) * 8;
            try {
                byte[] timestampBytes = readBytes(timestamp, 4, true);
                int time = bytesToInt(timestampBytes);
                if ((time * frameInterval) > ms) {
                    return getImage(i - 1);
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * The length is the gap to the next entry's offset, so the last image needs one index entry
     * after it. Any read or decode failure gives null.
     */
    private Bitmap getImage(int i) {
        Bitmap bitmap = null;
        try {
            // Read start offset from index
            int offset1 = getImageOffset(i);
            int offset2 = getImageOffset(i + 1);

            // Determine length of image
            int imageLength = offset2 - offset1;

            // Extract bitmap
            byte[] image = readBytes(offset1, imageLength, false);

            // Decode bitmap
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (Exception ignored) {
        }

        return bitmap;
    }

    private final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Prints the bytes as hex and parses that string, so they are read big-endian: {0x00, 0x00,
     * 0x01, 0x2C} gives "0000012C", which is 300. An empty array, or 4 bytes with the top bit set,
     * makes parseInt fail and returns -1.
     */
    private int bytesToInt(byte[] bytes) {
        int value = -1;
        try {
            // bytesToHex method
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            // Integer parseInt
            String intHex = new String(hexChars);
            value = Integer.parseInt(intHex, 16);
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * With reverse, the copy runs from the last byte back, so file order 2C 01 becomes {0x01,
     * 0x2C} for bytesToInt. Throws if data is null or shorter than start + len.
     */
    private byte[] readBytes(int start, int len, boolean reverse) {
        byte[] target = new byte[len];
        int j = 0;
        int end = start + len;
        if (!reverse) {

            for (int i = start; i < end; i++) {
                target[j] = data[i];
                j++;
            }
        } else {
            for (int i = start + len - 1; i >= start; i--) {
                target[j] = data[i];
                j++;
            }
        }
        return target;
    }

    /**
     * For a manifest path ending in video.ism/Manifest and episodeId 42, the /Manifest suffix is
     * stripped (in any of three casings) and video.ism is replaced by 42_IMG_BIF_10.bif. Empty or
     * null input returns null.
     */
    public static String buildBifUrl(String manifestUrl, String episodeId) {
        String urlBif = null;
        if (!TextUtils.isEmpty(manifestUrl)) {
            String fixedUrl = manifestUrl.replace("/Manifest", "").replace("/manifest", "").replace("/MANIFEST", "");
            Uri uri = Uri.parse(fixedUrl);
            if (uri != null) {
                String last = uri.getLastPathSegment();
                urlBif = uri.toString().replace(last, "");
                urlBif += episodeId + "_" + "IMG_BIF_10.bif";
            }
        }
        return urlBif;
    }


    /**
     * The last segment is split on underscores if it has any, otherwise on hyphens, and fields 1
     * to 3 are joined. Example: X_A_B_C_D.ism gives A_B_C_IMG_BIF_10.bif, and any _OTT is then
     * removed. Fewer than four fields, or empty input, returns null.
     */
    public final static String getBifUrl(String bifGuessingUrl) {

        String urlBif = null;
        if (!TextUtils.isEmpty(bifGuessingUrl)) {
            String fixedUrl = bifGuessingUrl.replace("/Manifest", "").replace("/manifest", "").replace("/MANIFEST", "");
            Uri uri = Uri.parse(fixedUrl);
            if (uri != null) {
                String last = uri.getLastPathSegment();
                String regex = "-";
                if (last.contains("_")) {
                    regex = "_";
                }
                String[] splitLast = last.split(regex);
                if (splitLast != null && splitLast.length >= 4) {
                    String guess = splitLast[1] + "_" + splitLast[2] + "_" + splitLast[3];
                    String regularUrl = guess + "_IMG_BIF_10.bif";
                    String out = fixedUrl.replace(last, "");
                    urlBif = out + regularUrl.replace("_OTT", "");
                }
            }

        }
        return urlBif;
    }
}
