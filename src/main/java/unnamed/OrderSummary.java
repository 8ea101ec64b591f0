/*
 * An order summary page grouping the subscription detail, a confirmation header and the button
 * configuration for the legal terms.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public final class OrderSummary extends Page {
    @SerializedName("detail") public SubscriptionSummary detail;
    @SerializedName("confirmation") public Header confirmation;
    @SerializedName("legalTerms") public ButtonConfig legalTerms;
}
