/*
 * Base for page models, holding display config, parameters, paging and tracking. Its paging and
 * name helpers treat a missing part as no further page or as an empty name.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import android.text.TextUtils;

public class Page {
    @SerializedName("currentPage")
    public DisplayConfig currentPage;
    @SerializedName("pageParameters")
    public DisplaySettings pageParameters;
    @SerializedName("paging")
    public Pagination paging;
    @SerializedName("tracking")
    public AnalyticsInfo tracking;

    public final boolean hasNextPage() {
        // Depends only on a non-empty pageUrl; isLastPage asks Pagination separately.
        return (this.paging == null || TextUtils.isEmpty(this.paging.pageUrl)) ? false : true;
    }

    public final boolean isLastPage() {
        return this.paging == null || this.paging.isLastPage();
    }

    public final String getPagingToken() {
        // Gives an empty string when there is no paging.
        return this.paging != null ? this.paging.buildPageUrl() : "";
    }

    public String getPageName() {
        return this.currentPage != null ? this.currentPage.displayTemplate : "";
    }
}
