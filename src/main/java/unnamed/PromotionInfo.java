package unnamed;

/**
 * Promotion details.
 */
public final class PromotionInfo {
    /**
     * Defaults to false until something sets it.
     */
    @JsonKey("promotionOnGoing")
    public boolean promotionOnGoing;

    @JsonKey("title")
    public String title;

    @JsonKey("subtitle")
    public String subtitle;

}
