/*
 * A help page model holding three title levels, an image URL and a list of FAQ question groups,
 * mapped by their Gson key names.
 */
package unnamed;

import java.util.ArrayList;
import com.google.gson.annotations.SerializedName;

public final class HelpPage extends Page {
    @SerializedName("title") public String title;
    @SerializedName("subtitle")  public String subtitle;
    @SerializedName("thirdTitle") public String thirdTitle;
    @SerializedName("URLImage") public String urlImage;
    @SerializedName("FAQ") public ArrayList<QuestionGroup> faqs;
}
