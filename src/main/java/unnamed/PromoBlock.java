/*
 * A promotional page block with a title, body text, an image URL and a button model.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class PromoBlock extends Page {
    @SerializedName("title") public String title;
    @SerializedName("button") public ButtonModel button;
    @SerializedName("text") public String text;
    @SerializedName("URLImage") public String urlImage;
}
