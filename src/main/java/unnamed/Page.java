package unnamed;

import android.text.TextUtils;

public class Page {
    @JsonKey(name = "currentPage")
    public DisplayConfig currentPage;
    @JsonKey(name = "pageParameters")
    public DisplaySettings pageParameters;
    @JsonKey(name = "paging")
    public Pagination paging;
    @JsonKey(name = "tracking")
    public AnalyticsInfo tracking;

    public final boolean hasNextPage() {
        // True only when paging exists and its pageUrl is non-empty.
        return (this.paging == null || TextUtils.isEmpty(this.paging.pageUrl)) ? false : true;
    }

    public final boolean isLastPage() {
        // No paging counts as the last page.
        return this.paging == null || this.paging.isLastPage();
    }

    public final String getPagingToken() {
        // "" when there is no paging.
        return this.paging != null ? this.paging.buildPageUrl() : "";
    }

    public String getPageName() {
        return this.currentPage != null ? this.currentPage.displayTemplate : "";
    }
}
