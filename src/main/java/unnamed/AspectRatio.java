/*
 * Maps an image ratio key to a width-to-height factor and a matching label; the object is filled
 * by Gson or by populateFromJson from an org.json object. getRatioKey turns a null or empty key
 * into "169", and both static lookups treat a null object as "169". Any unknown key gets the 16:9
 * values, so both lookups always return a value. scaleByRatio multiplies by the factor and
 * truncates to int.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class AspectRatio {

    private static final String TAG = AspectRatio.class.getSimpleName();

    public AspectRatio() {

    }

    public AspectRatio(final String imageRatio) {
        this.imageRatio = imageRatio;
    }

    @SerializedName("imageRatio")
    public String imageRatio;

    @SerializedName("titleDisplayMode")
    public String titleDisplayMode = "";

    public static void populateFromJson(@NonNull final AspectRatio obj, @NonNull final JSONObject json) {
        try {
            // A missing key yields an empty string, which getRatioKey later reads as "169".
            obj.imageRatio = json.optString("imageRatio");
            obj.titleDisplayMode = json.optString("titleDisplayMode");
        } catch (final Exception e) {
        }
    }

    /** @return aspect ratio */
    public static float getAspectRatio(@Nullable final AspectRatio obj) {
        float ret;
        final String imageRatio = (obj != null) ? obj.getRatioKey() : "169";
        // The default label shares the "169" branch, so an unrecognised key such as "43" yields
        // 16/9.
        switch (imageRatio) {
            case "169":
                // no break
            default:
                ret = 16f / 9f;
                break;
            case "166":
                ret = 16f / 6f;
                break;
            case "167":
                ret = 16f / 7f;
                break;
            case "carrousel":
                // 2048 / 538 is about 3.81.
                ret = ((float) 2048 / (float) 538);
                break;
        }
        return ret;
    }

    /** @return scaled value multiplied by aspect ratio */
    public static int scaleByRatio(final int value, @Nullable final AspectRatio obj) {
        // The cast truncates toward zero. Example: value 90 with a null object gives 90 * 16/9 =
        // 160, and key "166" gives 90 * 16/6 = 240.
        return (int)(value * getAspectRatio(obj));
    }

    /** @return aspect ratio format */
    public static String getRatioLabel(@Nullable final AspectRatio obj) {
        String ret;
        final String imageRatio = (obj != null) ? obj.getRatioKey() : "169";
        switch (imageRatio) {
            case "169":
                // no break
            default:
                ret = "16:9";
                break;
            case "166":
                ret = "16:6";
                break;
            case "167":
                ret = "16:7";
                break;
            case "carrousel":
                ret = "2048:538";
                break;
        }
        return ret;
    }

    public final String getRatioKey() {
        return (!TextUtils.isEmpty(imageRatio)) ? imageRatio : "169";
    }

}
