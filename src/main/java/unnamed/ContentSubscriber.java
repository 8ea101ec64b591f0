/*
 * Receives each further page requested by ContentFragment.onLoadMore. It makes that page the
 * fragment's current one, so the next request continues from its paging token, and appends its
 * items to the paged adapter.
 */
package unnamed;

import rx.Subscriber;

final class ContentSubscriber extends Subscriber {

    final ContentFragment fragment;

    ContentSubscriber(ContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Object o) {
        ListPage response = (ListPage) o;
        fragment.content = response;
        ((PagedListAdapter) fragment.adapter).appendPage(response);

        OmnitureTracker.trackPage(fragment.getContext(), response, null);
    }

    @Override
    public void onError(Throwable e) {
        // Clearing loading lets onLoadMore start another request.
        fragment.loading = false;
        RxUtils.unsubscribeQuietly(fragment.subscription);
        fragment.showError(RxUtils.getErrorMessage(e));
    }

    @Override
    public void onCompleted() {
        RxUtils.unsubscribeQuietly(fragment.subscription);
        fragment.loading = false;
    }

}
