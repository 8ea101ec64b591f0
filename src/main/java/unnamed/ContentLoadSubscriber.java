/*
 * Receives the next page for a ContentRowView3. It copies the page's paging fields into the row's
 * section, so the next request uses the new page URL, appends the contents to the adapter and
 * tracks the page. On completion or error it drops the row's subscription and clears its loading
 * flag. On error it also appends an empty list with the more-pages flag false.
 */
package unnamed;

import java.util.ArrayList;

import rx.Subscriber;

final class ContentLoadSubscriber extends Subscriber {
    final ContentRowView3 row;

    ContentLoadSubscriber(ContentRowView3 row) {
        super();
        this.row = row;
    }

    @Override
    public final void onNext(Object content) {
        ListPage page = (ListPage)content;
        this.row.content.paging.indexEnd = page.paging.indexEnd;
        this.row.content.paging.nbContents = page.paging.nbContents;
        this.row.content.paging.pageUrl = page.paging.pageUrl;
        this.row.content.paging.totalAvailableContents = page.paging.totalAvailableContents;
        // The flag is true only when the page has a next page and is not the last one.
        this.row.adapter.appendItems(page.contents, page.hasNextPage() && !page.isLastPage());
        OmnitureTracker.trackPage(this.row.getContext(), page, null);
    }

    @Override
    public final void onCompleted() {
        RxUtils.unsubscribeQuietly(this.row.loadSubscription);
        this.row.loading = false;
    }

    @Override
    public final void onError(Throwable error) {
        RxUtils.unsubscribeQuietly(this.row.loadSubscription);
        this.row.loading = false;
        this.row.adapter.appendItems(new ArrayList(), false);
    }
}
