/*
 * A Page holding a plain title and a body text.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class TextBlock extends Page {
    @SerializedName("title") public String title;
    @SerializedName("text") public String text;
}
