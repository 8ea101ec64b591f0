package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * One image of a banner page in its size and orientation variants, filled by BannerPage.
 */
public final class Image {
    @SerializedName("URLImageCompactPortrait")
    public String urlCompactPortrait;
    @SerializedName("URLImageRegularPortrait")
    public String urlRegularPortrait;
    @SerializedName("URLImageCompactLandscape")
    public String urlCompactLandscape;
    @SerializedName("URLImageRegularLandscape")
    public String urlRegularLandscape;
    @SerializedName("URLImageCompact")
    public String urlCompact;
    @SerializedName("URLImageRegular")
    public String urlRegular;
    @SerializedName("URLImage")
    public String url;
}
