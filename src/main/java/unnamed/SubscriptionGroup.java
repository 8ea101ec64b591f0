/*
 * Groups wholesale and canal subscriptions, both held as WholesaleSubscription entries.
 * hasGoogleWholesale looks only at the wholesale list.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class SubscriptionGroup {
    @SerializedName("wholesalesSubscriptions") public List<WholesaleSubscription> wholesalesSubscriptions;
    @SerializedName("canalSubscriptions") public List<WholesaleSubscription> canalSubscriptions;

    /**
     * False when the wholesale list is null, is empty, or has no entry with a Google wholesale id.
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
