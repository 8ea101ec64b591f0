/*
 * Gson model for a subscription offer, plus a manual org.json parser that builds offers from a
 * JSON array. parseOffers reads the scalar fields, the optional onClick AppLink and three nested
 * arrays. It hands subtitles to Subtitle.parseSubtitles and both channelsList and servicesList to
 * Channel4.parseChannels, each appending to a list created for the offer. Each finished offer is
 * appended to the caller's list.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subscription offer details.
 */
public final class SubscriptionOffer {
    /**
     * Offer type.
     */
    @SerializedName("type")
    public String type;
    /**
     * Product title.
     */
    @SerializedName("title")
    public String title;
    /**
     * Array of product subtitles.
     */
    @SerializedName("subtitles")
    public List<Subtitle> subtitles;
    /**
     * Array of subscription channels.
     */
    @SerializedName("channelsList")
    public List<Channel4> channels;
    /**
     * Array of subscription services.
     */
    @SerializedName("servicesList")
    public List<Channel4> services;
    /**
     * In-App purchase product ID.
     */
    @SerializedName("inAppProductID")
    public String inAppProductId;
    /**
     * Subscription period.
     */
    @SerializedName("subscriptionDurationLabel")
    public String subscriptionDurationLabel;
    /**
     * Product description.
     */
    @SerializedName("description")
    public String description;

    /**
     * Button title for the product.
     */
    @SerializedName("buttonTitle")
    public String buttonTitle;

    /**
     * Link opened on click.
     */
    @SerializedName("onClick")
    public AppLink onClick;

    /**
     * Loads offers from JSON array.
     *
     * @param out list to collected loaded offers in.
     * @param jArray JSON array with objects.
     */
    public final static void parseOffers(List<SubscriptionOffer> out, JSONArray jArray) {
        // A null output list makes the call a no-op, and a null input array is treated as empty.
        if (out != null) {
            try {
                int count = jArray == null ? 0 : jArray.length();
                for (int i = 0; i < count; ++i) {
                    JSONObject jOffer = jArray.optJSONObject(i);
                    // Entries that are not JSON objects, nulls included, are skipped, so the
                    // output can be shorter than the input.
                    if (jOffer == null) continue;
                    SubscriptionOffer offer = new SubscriptionOffer();
                    try {
                        // optString returns an empty string rather than null for a missing key.
                        offer.type = jOffer.optString("type");
                        offer.title = jOffer.optString("title");
                        offer.inAppProductId = jOffer.optString("inAppProductID");
                        offer.subscriptionDurationLabel = jOffer.optString("subscriptionDurationLabel");
                        offer.description = jOffer.optString("description");
                        offer.buttonTitle = jOffer.optString("buttonTitle");
                        // Link parsing has its own try so a failure there does not skip the
                        // subtitles, channels and services; onClick stays null when the key is
                        // absent.
                        try {
                            JSONObject jLink = jOffer.optJSONObject("onClick");
                            if (jLink != null) {
                                offer.onClick = new AppLink();
                                AppLink.populateFromJson(offer.onClick, jLink);
                            }
                        } catch (Exception ignore) { }
                        JSONArray jSubtitles = jOffer.optJSONArray("subtitles");
                        int subCount = jSubtitles == null ? 0 : jSubtitles.length();
                        // Lists are created only for non-empty arrays, so a missing or empty array
                        // leaves the field null and callers must null-check it.
                        if (subCount > 0) {
                            if (offer.subtitles != null) {
                                offer.subtitles.clear();
                            } else {
                                offer.subtitles = new ArrayList<>();
                            }
                            Subtitle.parseSubtitles(offer.subtitles, jSubtitles);
                        }
                        JSONArray jChannels = jOffer.optJSONArray("channelsList");
                        int chCount = jChannels == null ? 0 : jChannels.length();
                        if (chCount > 0) {
                            if (offer.channels != null) {
                                offer.channels.clear();
                            } else {
                                offer.channels = new ArrayList<>();
                            }
                            // Channel4.parseChannels keeps only object entries and reads EpgId and
                            // URLImage from each; services use the same item type and parser.
                            Channel4.parseChannels(offer.channels, jChannels);
                        }
                        JSONArray jServices = jOffer.optJSONArray("servicesList");
                        int svCount = jServices == null ? 0 : jServices.length();
                        if (svCount > 0) {
                            if (offer.services != null) {
                                offer.services.clear();
                            } else {
                                offer.services = new ArrayList<>();
                            }
                            Channel4.parseChannels(offer.services, jServices);
                        }
                    } catch (Exception ignore) { }
                    // The offer is added even if a step above threw, with the fields set before
                    // the failure; an exception in the outer try ends the loop but keeps the
                    // offers already added.
                    out.add(offer);
                }
            } catch (Exception ignore) { }
        }
    }
}
