/*
 * A presentation page model gathering a title block, a feature description section, promotion
 * info, a header and a list of subscription offers, mapped through Gson.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class PresentationPage extends Page {
    @SerializedName("presentation") public TitleInfo presentation;
    @SerializedName("featuresDescription") public TileSection featuresDescription;
    @SerializedName("promotions") public PromotionInfo promotions;
    @SerializedName("header") public Header header;
    @SerializedName("contents") public List<SubscriptionOffer> contents;
}
