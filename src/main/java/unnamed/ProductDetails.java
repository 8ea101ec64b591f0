package unnamed;

/**
 * Product In-App purchase details.
 */
public final class ProductDetails {
    /**
     * Product ID.
     */
    @JsonKey("productId")
    public String productId;
    /**
     * Product description.
     */
    @JsonKey("description")
    public String description;
    /**
     * Price in decimal currency.
     */
    @JsonKey("price")
    public String price;
    /**
     * Price amount in micros.
     */
    @JsonKey("price_amount_micros")
    public int priceAmountMicros;
    /**
     * Price international currency code.
     */
    @JsonKey("price_currency_code")
    public String priceCurrencyCode;
    /**
     * Product title.
     */
    @JsonKey("title")
    public String title;

    /**
     * Product type.
     */
    @JsonKey("type")
    public String type;
}
