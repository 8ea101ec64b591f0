package unnamed;

import java.util.List;

/**
 * Groups the wholesale and canal subscriptions of one entry.
 */
public final class SubscriptionGroup {
    @JsonKey("wholesalesSubscriptions") public List<WholesaleSubscription> wholesalesSubscriptions;
    @JsonKey("canalSubscriptions") public List<WholesaleSubscription> canalSubscriptions;

    /**
     * True when any wholesale id equals GOOGLE ignoring case. Canal subscriptions are not checked,
     * and a null list gives false.
     */
    public final boolean hasGoogleWholesale() {
        boolean hasGoogle = false;
        if (wholesalesSubscriptions != null) {
            for (WholesaleSubscription wholesaleSubscription : wholesalesSubscriptions) {
                if (wholesaleSubscription.isGoogle()) {
                    hasGoogle = true;
                    break;
                }
            }
        }

        return hasGoogle;
    }
}
