package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Whether image URLs go through the rePictuR resizer (ImageUrlResizer).
 */
public final class RepictureConfig {
    @SerializedName("enabled")
    public boolean enabled;
}
