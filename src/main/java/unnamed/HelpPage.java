package unnamed;

import java.util.ArrayList;

/**
 * Help page with titles, an image URL and grouped FAQ entries.
 */
public final class HelpPage extends Page {
    @JsonKey("title") public String title;
    @JsonKey("subtitle")  public String subtitle;
    @JsonKey("thirdTitle") public String thirdTitle;
    @JsonKey("URLImage") public String urlImage;
    @JsonKey("FAQ") public ArrayList<QuestionGroup> faqs;
}
