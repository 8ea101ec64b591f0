/*
 * Shows one paged list of contents as a landing page and loads further pages on demand.
 * loadPageStates fetches the first page from the link's urlPage on a new thread and stores it in
 * content. It then wraps that page into a single-section cover page for showPage. Later pages come
 * through onLoadMore, which uses the stored page's paging token and hands the results to
 * ContentSubscriber. The loading flag is set here and cleared by that subscriber, so only one page
 * request runs at a time.
 */
package unnamed;

import android.os.Bundle;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContentFragment extends LandingPageFragment implements PagedListAdapter.LoadMoreListener {

    ListPage content;
    boolean loading = false;

    /**
     * @param isDrawerOpened drawer state at the beginning of the transition
     * @return the content instance
     */
    public static ContentFragment newInstance2(AppLink clickItem, boolean isDrawerOpened) {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        // Uses the same argument keys as PageSlidesFragment.newInstance.
        args.putParcelable("argument_on_click", clickItem);
        args.putBoolean("argument_is_drawer_opened", isDrawerOpened);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onLoadMore() {
        // There is nothing to fetch before the first page arrives (content is null), or once the
        // stored page says it has no next page or is the last one.
        boolean missing = content == null || !content.hasNextPage() || content.isLastPage();
        if (!missing && !loading) {
            // ContentSubscriber clears this again on error or completion, and until then repeated
            // calls are ignored.
            loading = true;

            RxUtils.unsubscribeQuietly(subscription);

            Observable pageObservable = ApiServices.getCanalService(getActivity())
                    .getContents(content.getPagingToken())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread());

            subscription = pageObservable.subscribe(new ContentSubscriber(this));
        }
    }

    /**
     * This implementation adds paging support to the adapter
     */
    @Override
    protected final GridSectionAdapter2 createAdapter(boolean isDrawerOpened) {
        PagedListAdapter adapter = new PagedListAdapter(isDrawerOpened);
        // Connects the adapter to onLoadMore through its loadMoreListener field.
        adapter.loadMoreListener = this;
        return adapter;
    }

    @Override
    public void loadPageStates() {
        String segment = clickItem.urlPage;

        Observable pageObservable = ApiServices.getCanalService(getActivity()).getContents(segment)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        subscription = pageObservable.subscribe(new Subscriber() {

            @Override
            public void onNext(Object o) {
                ListPage response = (ListPage) o;
                // Stored so that onLoadMore has a paging token to continue from.
                content = response;
                showContent(response);

                OmnitureTracker.trackPage(getContext(), response, null);
            }

            @Override
            public void onError(Throwable e) {
                RxUtils.unsubscribeQuietly(subscription);
                showError(RxUtils.getErrorMessage(e));
            }

            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(subscription);
            }
        });


    }

    public final void showContent(ListPage page) {

        CoverPage coverPage = new CoverPage();
        coverPage.currentPage = page.currentPage;
        coverPage.tracking = page.tracking;

        ContentSection section = new ContentSection();
        section.contents = page.contents;
        section.paging = page.paging;
        // The single section takes its type from the page name and keeps the page's paging data.
        section.type = page.getPageName();
        section.displayParameters = page.displayParameters;
        coverPage.strates.add(section);

        super.showPage(coverPage);
    }

}
