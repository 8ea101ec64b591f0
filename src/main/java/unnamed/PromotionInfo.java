/*
 * Gson model for a promotion: an ongoing flag plus a title and subtitle.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Promotion details.
 */
public final class PromotionInfo {
    @SerializedName("promotionOnGoing")
    public boolean promotionOnGoing;

    @SerializedName("title")
    public String title;

    @SerializedName("subtitle")
    public String subtitle;

}
