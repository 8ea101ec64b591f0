package unnamed;

/**
 * Order page combining the subscription detail, confirmation header and legal-terms button.
 */
public final class OrderSummary extends Page {
    @JsonKey("detail") public SubscriptionSummary detail;
    @JsonKey("confirmation") public Header confirmation;
    @JsonKey("legalTerms") public ButtonConfig legalTerms;
}
