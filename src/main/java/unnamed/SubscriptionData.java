/*
 * Wraps the list of subscription groups found under "data" and answers questions about it by
 * scanning groups and their wholesale entries. The has-checks classify entries through
 * WholesaleSubscription's Google, Apple and Google TV tests and tolerate a null list.
 * getSubscriptionLabel and getFirstProductId both stop at the first group that has a Google
 * wholesale entry and read the first external product of that group's first Google entry. The
 * label is built from resource strings chosen by substrings of that product identifier.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import android.content.Context;
import android.content.res.Resources;

import java.util.List;

public class SubscriptionData {
    @SerializedName("data") public List<SubscriptionGroup> subscriptions;

    /**
     * True as soon as one group reports a Google wholesale entry; false for a null or empty list.
     */
    public final boolean hasGoogleSubscription() {
        boolean hasGoogle = false;
        if (subscriptions != null) {
            for (SubscriptionGroup subscriptionGroup : subscriptions) {
                if (subscriptionGroup.hasGoogleWholesale()) {
                    hasGoogle = true;
                    break;
                }
            }
        }
        return hasGoogle;
    }

    /**
     * Stops at the first wholesale entry that is a Google TV product. Groups whose wholesale list
     * is null are skipped.
     */
    public final boolean hasGoogleTvSubscription() {
        boolean result = false;
        if (subscriptions != null) {
            for (SubscriptionGroup subscriptionGroup : subscriptions) {
                if (subscriptionGroup.wholesalesSubscriptions != null) {
                    for (WholesaleSubscription wholesaleSubscription : subscriptionGroup.wholesalesSubscriptions) {
                        if (wholesaleSubscription.isGoogleTvProduct()) {
                            result = true;
                            break;
                        }
                    }
                    // The inner break only leaves the entry loop, so this second break is what
                    // ends the group loop.
                    if (result) {
                        break;
                    }
                }
            }
        }

        return result;
    }
    /**
     * The same scan as hasGoogleTvSubscription, but matching Apple entries instead.
     */
    public final boolean hasAppleSubscription() {
        boolean result = false;
        if (subscriptions != null) {
            for (SubscriptionGroup subscriptionGroup : subscriptions) {
                if (subscriptionGroup.wholesalesSubscriptions != null) {
                    for (WholesaleSubscription wholesaleSubscription : subscriptionGroup.wholesalesSubscriptions) {
                        if (wholesaleSubscription.isApple()) {
                            result = true;
                            break;
                        }
                    }
                    if (result) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * A group counts when it has any canal subscription, or else a wholesale entry that is neither
     * a Google TV product nor Apple. A Google entry without any ".tv." product therefore counts.
     */
    public final boolean hasAnySubscription() {
        boolean result = false;
        if (subscriptions != null) {
            for (SubscriptionGroup subscriptionGroup : subscriptions) {
                if (subscriptionGroup.canalSubscriptions != null && subscriptionGroup.canalSubscriptions.size() > 0){
                    result = true;
                    break;
                } else if (subscriptionGroup.wholesalesSubscriptions != null) {
                    for (WholesaleSubscription wholesaleSubscription : subscriptionGroup.wholesalesSubscriptions) {
                        if (!wholesaleSubscription.isGoogleTvProduct() && !wholesaleSubscription.isApple()) {
                            result = true;
                            break;
                        }
                    }
                    if (result) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Only the first group with a Google wholesale entry is examined, and its first Google entry
     * decides the label. Every other path returns an empty string. Unlike the has-methods, this
     * method needs subscriptions to be non-null.
     */
    public final String getSubscriptionLabel(Context context) {
        for (SubscriptionGroup subscriptionGroup : subscriptions) {
            if (subscriptionGroup.hasGoogleWholesale()) {
                if (subscriptionGroup.wholesalesSubscriptions != null) {
                    for (WholesaleSubscription wholesaleSubscription : subscriptionGroup.wholesalesSubscriptions) {
                        if (wholesaleSubscription.isGoogle()) {
                            if (wholesaleSubscription.externalProducts != null && wholesaleSubscription.externalProducts.size() > 0) {

                                // Only the first external product is used, and its externalId must
                                // be non-null for the contains checks below.
                                String productId = wholesaleSubscription.externalProducts.get(0).externalId;

                                Resources res = context.getResources();
                                String label = "";

                                // "essentielfamille" is tested first because it also contains
                                // "essentiel", so at most one of those two labels is added.
                                if (productId.contains("essentielfamille")) {
                                    label = ChannelFilter.joinLabels(label, res.getString(R.string.SLCT_30));
                                } else if (productId.contains("essentiel")) {
                                    label = ChannelFilter.joinLabels(label, res.getString(R.string.SLCT_29));
                                }

                                // The remaining checks are independent of each other. An
                                // identifier containing both "sport" and "cineseries" therefore
                                // gets both labels, passed through ChannelFilter.joinLabels
                                // starting from an empty label.
                                if (productId.contains("sport")) {
                                    label = ChannelFilter.joinLabels(label, res.getString(R.string.SLCT_17));
                                }
                                if (productId.contains("leschainescanal")) {
                                    label = ChannelFilter.joinLabels(label, res.getString(R.string.SLCT_13));
                                }
                                if (productId.contains("cineseries")) {
                                    label = ChannelFilter.joinLabels(label, res.getString(R.string.SLCT_15));
                                }

                                // Stays empty when no substring matched.
                                return label;
                            } else {
                                return "";
                            }
                        }
                    }

                    return "";
                } else {
                    return "";
                }
            }
        }

        return "";
    }

    /**
     * Follows the same path as getSubscriptionLabel and returns the first Google entry's first
     * externalId, or an empty string when there is none. subscriptions must be non-null.
     */
    public final String getFirstProductId() {
        for (SubscriptionGroup subscriptionGroup : subscriptions) {
            if (subscriptionGroup.hasGoogleWholesale()) {
                if (subscriptionGroup.wholesalesSubscriptions != null) {
                    for (WholesaleSubscription wholesaleSubscription : subscriptionGroup.wholesalesSubscriptions) {
                        if (wholesaleSubscription.isGoogle()) {
                            return wholesaleSubscription.externalProducts != null && wholesaleSubscription.externalProducts.size() > 0
                                    ? wholesaleSubscription.externalProducts.get(0).externalId : "";
                        }
                    }

                    return "";
                } else {
                    return "";
                }
            }
        }

        return "";
    }
}
