/*
 * Gson-mapped subscription summary that uses the same JSON keys as SubscriptionOffer for title,
 * type, subtitles, channel and service lists, product ID and duration label, but has no
 * description, button or link.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Subscription info model.
 */
public final class SubscriptionSummary {
    @SerializedName("title")
    public String title;

    @SerializedName("type")
    public String type;

    @SerializedName("subtitles")
    public List<Subtitle> subtitles;

    @SerializedName("channelsList")
    public List<Channel4> channels;

    @SerializedName("servicesList")
    public List<Channel4> services;

    @SerializedName("inAppProductID")
    public String inAppProductId;

    @SerializedName("subscriptionDurationLabel")
    public String subscriptionDurationLabel;
}
