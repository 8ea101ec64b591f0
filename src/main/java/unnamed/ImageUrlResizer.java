package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 *         <p>
 *         Class that can be used to resize image URL by adding the resolution to it
 *         </p>
 */
public class ImageUrlResizer extends UpdateChecker {

    /**
     * True when the URL carries the {resolutionXY} size placeholder.
     */
    public static boolean isResizable(final String imageUrl) {
        return imageUrl != null && imageUrl.contains("{resolutionXY}");
    }

    /**
     * Method that generate the url of the bitmap
     *
     * @param imageUrl   The base image url
     * @param context    The context, used to read the loaded configuration
     * @param resolution The resolution, written as "widthxheight"
     * @param forcePng   To request a PNG image whatever the source format
     * @return The new URL
     */
    public static String resizeImageUrl(final String imageUrl, final Context context,
                                        final String resolution, final boolean forcePng) {
        // A null or empty URL is returned unchanged, with no placeholder substitution and no
        // resizing.
        String newImageUrl = imageUrl;

        if (!TextUtils.isEmpty(newImageUrl)) {
            if (newImageUrl.contains("{resolutionXY}")) {
                newImageUrl = newImageUrl.replace("{resolutionXY}", resolution);
            }
            final ProfileConfig stateProfile = ApiConfigLoader.getState(context);
            if (stateProfile != null && stateProfile.repicture != null && stateProfile.repicture.enabled) {
                // URLs containing this host string are never passed to the resizer; only the
                // placeholder substitution applies to them.
                if (!newImageUrl.contains("thumb.images.example")) {
                    try {
                        // Resolution must read "widthxheight": "640x360" gives width 640 and
                        // height 360. A missing "x" or a non-numeric part throws, and the catch
                        // below returns the URL with only the placeholder replaced.
                        final int width = Integer.valueOf(resolution.substring(0, resolution.indexOf("x")));
                        final int height = Integer.valueOf(resolution.substring(resolution.indexOf("x") + 1, resolution.length()));
                        final RePictur.ResizeUrlBuilder builder = new RePictur.ResizeUrlBuilder();
                        builder.imageUrl = newImageUrl;
                        builder.width = width;
                        builder.height = height;
                        // The ".png" test ignores case and matches anywhere in the URL. Everything
                        // else is requested as JPEG at quality 70.
                        if (!forcePng && !newImageUrl.toLowerCase().contains(".png")) {
                            builder.format = "JPEG";
                            builder.jpegQuality = 70;
                        } else {
                            builder.format = "PNG";
                        }
                        final String newImageUrlReponsive = builder.buildUrl();
                        new StringBuilder("We use rePictuR to resize the image from URL '").append(newImageUrl).append("' ('")
                                .append(newImageUrlReponsive).append("')");
                        newImageUrl = newImageUrlReponsive;
                    } catch (final Exception e) {
                    }
                }
            }
        }
        return newImageUrl;
    }
}
