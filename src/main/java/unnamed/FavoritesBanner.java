package unnamed;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public final class FavoritesBanner extends CatalogPage {
    @JsonKey("title") public String title;
    @JsonKey("text") public String text;
    @JsonKey("button") public ButtonModel button;

    @Override
    public final boolean isPageOptionSet() {
        // True only when the page title contains "favoris" in any letter case.
        return (currentPage != null && !TextUtils.isEmpty(currentPage.title) && currentPage.title.toLowerCase().contains("favoris"));
    }

    @NonNull
    public final String buttonLink() {
        // Never null: "" when there is no button or no title.
        return button != null && button.title != null ? button.title : "";
    }
}
