package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Product In-App purchase details.
 */
public final class ProductDetails {
    /**
     * Product ID.
     */
    @SerializedName("productId")
    public String productId;
    /**
     * Product description.
     */
    @SerializedName("description")
    public String description;
    /**
     * Price in decimal currency.
     */
    @SerializedName("price")
    public String price;
    /**
     * Price amount in micros.
     */
    @SerializedName("price_amount_micros")
    public int priceAmountMicros;
    /**
     * Price international currency code.
     */
    @SerializedName("price_currency_code")
    public String priceCurrencyCode;
    /**
     * Product title.
     */
    @SerializedName("title")
    public String title;

    /**
     * Product type.
     */
    @SerializedName("type")
    public String type;
}
