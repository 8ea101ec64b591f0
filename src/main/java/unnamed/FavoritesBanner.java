/*
 * A catalog page with a title, a text and a button. It counts as set only when the current page's
 * display name contains "favoris", in any letter case.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import com.google.gson.annotations.SerializedName;

public final class FavoritesBanner extends CatalogPage {
    @SerializedName("title") public String title;
    @SerializedName("text") public String text;
    @SerializedName("button") public ButtonModel button;

    @Override
    public final boolean isPageOptionSet() {
        return (currentPage != null && !TextUtils.isEmpty(currentPage.displayName) && currentPage.displayName.toLowerCase().contains("favoris"));
    }

    /**
     * Returns the button's title rather than a link. It returns an empty string when the button or
     * its title is null, so callers never get null.
     */
    @NonNull
    public final String buttonLink() {
        return button != null && button.title != null ? button.title : "";
    }
}
