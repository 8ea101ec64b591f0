/*
 * Describes one wholesale subscription by its wholesale id and its external products. It offers
 * checks for the Google and Apple ids, compared ignoring case, and a check for Google TV products.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class WholesaleSubscription {
    @SerializedName("wholesaleId") public String wholesaleId;
    @SerializedName("externalProducts") public List<ExternalProduct> externalProducts;

    /**
     * A null wholesaleId gives false, because equalsIgnoreCase is called on the constant.
     */
    public final boolean isGoogle() {
        return "GOOGLE".equalsIgnoreCase(wholesaleId);
    }

    public final boolean isApple() {
        return "APPLE".equalsIgnoreCase(wholesaleId);
    }

    /**
     * True only for a Google entry with at least one externalId containing ".tv.", and null
     * identifiers are skipped. For example "a.tv.b" matches, while "atv" does not.
     */
    public final boolean isGoogleTvProduct() {
        if (isGoogle() && externalProducts != null) {
            for (ExternalProduct externalProduct : externalProducts) {
                boolean contains = externalProduct.externalId != null && externalProduct.externalId.contains(".tv.");
                if (contains) {
                    return true;
                }
            }
        }

        return false;
    }
}
