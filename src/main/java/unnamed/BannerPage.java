/*
 * Models a banner page with its image URLs, texts, button, screenshots and per-image variants,
 * filled from JSON by populateFromJson. getImageUrls then picks one URL per image for the screen
 * size class and orientation, and falls back to the screenshots lists when no images were parsed.
 * Nested objects are reused across parses, and the images list grows on each parse rather than
 * being replaced.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BannerPage extends Page {
    @SerializedName("URLImageRegular")
    public String imageUrlRegular;
    @SerializedName("URLImageCompact")
    public String imageUrlCompact;
    @SerializedName("title")
    public String title;
    @SerializedName("text")
    public String text;
    @SerializedName("copyrights")
    public String copyrights;
    @SerializedName("button")
    public ButtonModel button;
    @SerializedName("screenshots")
    public Screenshots screenshots;
    /**
     * Null until populateFromJson sees an images array; once it is set, later parses append to it.
     */
    public ArrayList<Image> images;
    @SerializedName("URLImage")
    public String imageUrl;

    /**
     * With no images, returns the screenshots compact list when ScreenUtils.screenSizeClass is 1
     * and the regular list otherwise, or null when there are no screenshots; those lists are
     * handed out directly. Otherwise it builds a new list with exactly one entry per image.
     */
    public final List<String> getImageUrls(boolean landscapeOrientation) {
        if (this.images == null || this.images.size() <= 0) {
            return this.screenshots != null ? ScreenUtils.screenSizeClass == 1 ? this.screenshots.compactUrls : this.screenshots.regularUrls : null;
        } else {
            List<String> urls = new ArrayList<>();
            // One url per image: the oriented variant first, then the generic size, then the plain url.
            for (Image image : this.images) {
                String url;
                // Example: with screenSizeClass 1, landscape true, urlCompactLandscape empty and
                // urlCompact "a.jpg", the image yields "a.jpg". If every variant is empty,
                // image.url is used even when it is empty too.
                if (ScreenUtils.screenSizeClass == 1) {
                    if (landscapeOrientation && !TextUtils.isEmpty(image.urlCompactLandscape)) {
                        url = image.urlCompactLandscape;
                    } else if (!landscapeOrientation && !TextUtils.isEmpty(image.urlCompactPortrait)) {
                        url = image.urlCompactPortrait;
                    } else if (!TextUtils.isEmpty(image.urlCompact)) {
                        url = image.urlCompact;
                    } else {
                        url = image.url;
                    }
                } else {
                    if (landscapeOrientation && !TextUtils.isEmpty(image.urlRegularLandscape)) {
                        url = image.urlRegularLandscape;
                    } else if (!landscapeOrientation && !TextUtils.isEmpty(image.urlRegularPortrait)) {
                        url = image.urlRegularPortrait;
                    } else if (!TextUtils.isEmpty(image.urlRegular)) {
                        url = image.urlRegular;
                    } else {
                        url = image.url;
                    }
                }
                urls.add(url);
            }
            return urls;
        }
    }

    /**
     * Nested objects are created only when absent and then filled in place. The plain string keys
     * are always overwritten, with an empty string when a key is missing.
     */
    public static void populateFromJson(BannerPage bannerPage, JSONObject object) {
        try {
            JSONObject currentPage = object.optJSONObject("currentPage");
            if (currentPage != null) {
                if (bannerPage.currentPage == null) {
                    bannerPage.currentPage = new DisplayConfig();
                }
                DisplayConfig.populateFromJson(bannerPage.currentPage, currentPage);
            }
            JSONObject tracking = object.optJSONObject("tracking");
            if (tracking != null) {
                if (bannerPage.tracking == null) {
                    bannerPage.tracking = new AnalyticsInfo();
                }
                AnalyticsInfo.parse(bannerPage.tracking, tracking);
            }
            bannerPage.imageUrl = object.optString("URLImage");
            bannerPage.imageUrlRegular = object.optString("URLImageRegular");
            bannerPage.imageUrlCompact = object.optString("URLImageCompact");
            bannerPage.title = object.optString("title");
            bannerPage.text = object.optString("text");
            bannerPage.copyrights = object.optString("copyrights");
            JSONObject button = object.optJSONObject("button");
            if (button != null) {
                if (bannerPage.button == null) {
                    bannerPage.button = new ButtonModel();
                }
                ButtonModel.parseButton(bannerPage.button, button);
            }
            JSONObject screenshots = object.optJSONObject("screenshots");
            if (screenshots != null) {
                if (bannerPage.screenshots == null) {
                    bannerPage.screenshots = new Screenshots();
                }
                Screenshots.populateFromJson(bannerPage.screenshots, screenshots);
            }
            JSONArray images = object.optJSONArray("images");
            if (images != null) {
                if (bannerPage.images == null) {
                    bannerPage.images = new ArrayList<>();
                }
                // getJSONObject throws on a non-object element, and the outer catch then ends
                // parsing while keeping the images already added. Because images is read last, no
                // other field is lost.
                for (int i = 0; i < images.length(); i++) {
                    ArrayList imageList = bannerPage.images;
                    JSONObject optJSONObject = images.getJSONObject(i);
                    Image image = new Image();
                    image.urlCompactPortrait = optJSONObject.optString("URLImageCompactPortrait");
                    image.urlRegularPortrait = optJSONObject.optString("URLImageRegularPortrait");
                    image.urlCompactLandscape = optJSONObject.optString("URLImageCompactLandscape");
                    image.urlRegularLandscape = optJSONObject.optString("URLImageRegularLandscape");
                    image.urlCompact = optJSONObject.optString("URLImageCompact");
                    image.urlRegular = optJSONObject.optString("URLImageRegular");
                    image.url = optJSONObject.optString("URLImage");
                    // Appends without clearing, so calling populateFromJson twice on the same page
                    // lists every image twice.
                    imageList.add(image);
                }
            }
        } catch (Exception e) {
        }
    }
}
