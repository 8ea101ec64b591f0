package unnamed;

import java.util.List;

/**
 * Presentation page with title, feature tiles, promotions and subscription offers.
 */
public final class PresentationPage extends Page {
    @JsonKey("presentation") public TitleInfo presentation;
    @JsonKey("featuresDescription") public TileSection featuresDescription;
    @JsonKey("promotions") public PromotionInfo promotions;
    @JsonKey("contents") public List<SubscriptionOffer> contents;
}
