package unnamed;

import java.util.List;

/**
 * Subscription info model.
 */
public final class SubscriptionSummary {
    /**
     * Uses the same JSON keys as SubscriptionOffer, without description, button title or link.
     */
    @JsonKey("title")
    public String title;

    @JsonKey("type")
    public String type;

    @JsonKey("subtitles")
    public List<Subtitle> subtitles;

    @JsonKey("channelsList")
    public List<Channel4> channels;

    @JsonKey("servicesList")
    public List<Channel4> services;

    @JsonKey("inAppProductID")
    public String inAppProductId;

    @JsonKey("subscriptionDurationLabel")
    public String subscriptionDurationLabel;
}
