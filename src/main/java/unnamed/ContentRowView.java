/*
 * Horizontal row of cards for one ContentSection that remembers the last focused item and loads
 * further pages on demand. The LoadMoreAdapter calls onLoadMore and onItemClick, the recycler
 * reports focus moves to onPositionChanged, and the row relays these to one ContentRowListener.
 * section, focusedPosition, loading and subscription are shared between the focus code and the
 * paging request, whose results arrive on the main thread.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvenix.android.tv.widgets.TvLinearRecyclerView;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ContentRowView extends FrameLayout implements TvLinearRecyclerView.ChildViewProvider, LoadMoreAdapter.LoadMoreListener {

    public ContentSection section;
    public TextView titleView;
    private TvLinearRecyclerView recyclerView;
    public LoadMoreAdapter adapter;
    /**
     * -1 means no item has been focused yet; the focus listener then falls back to focusing the
     * list itself.
     */
    private int focusedPosition = -1;

    public int selectedPosition;

    public interface ContentRowListener {

        void onFocusedPosition(int pos);

        void onItemClick(ContentItem item);
    }

    private ContentRowListener listener;

    public ContentRowView(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.view_content_row, this);
        titleView = (TextView) view.findViewById(R.id.content_title_view);
        recyclerView = (TvLinearRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setFocusIntervalTime(100);

        adapter = new LoadMoreAdapter();
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        SpacingDecoration decoration = new SpacingDecoration(context);
        recyclerView.addItemDecoration(decoration);

        setFocusable(true);
        setOnFocusChangeListener(focusListener);
    }

    public final void setListener(ContentRowListener listener) {
        this.listener = listener;
    }

    /**
     * Scrolls so the focused child sits in the middle, where dx is the left edge a centred child
     * would have. Example: a 1000 px list and a 300 px child give dx = 350, so a child at left 600
     * is scrolled by 250. The listener receives the public selectedPosition field, not the item
     * position.
     */
    @Override
    public final void onPositionChanged(int position) {
        focusedPosition = position;

        // Scroller
        View child = recyclerView.getFocusedChild();
        if (null != child) {
            final int dx = recyclerView.getMeasuredWidth() / 2 - child.getMeasuredWidth() / 2;
            recyclerView.smoothScrollBy(child.getLeft() - dx, 0);
        }

        if (null != listener) {
            listener.onFocusedPosition(selectedPosition);
        }
    }

    @Override
    public final void onItemClick(ContentItem item) {
        if (null != listener) {
            listener.onItemClick(item);
        }

    }

    @Override
    public final void onLoadMore() {
        // Loads only when a section is set, hasPaging() is true, isLastPage() is false and
        // no load is running.
        if(null != section &&
                section.hasPaging() &&
                !section.isLastPage()) {
            if (!loading) {
                loading = true;
                loadMoreItems();
            }
        }
    }

    @Override
    public final View getViewAt(int position) {
        return recyclerView.getLayoutManager().findViewByPosition(position);
    }

    // Restores focus on the last focused item of the row, or on the list itself
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                if (focusedPosition >= 0) {
                    View view = recyclerView.getLayoutManager().findViewByPosition(focusedPosition);
                    if (null != view) {
                        view.requestFocus();
                    } else {
                        // findViewByPosition returns null when the item has no laid-out view, for
                        // example after it scrolled away, so focus goes to the list instead.
                        recyclerView.requestFocus(FOCUS_DOWN);
                    }

                } else {
                    recyclerView.requestFocus(FOCUS_DOWN);
                }
            }
        }
    };


    /**
     * The pending page request. It is cancelled before each new one, so only one response at a
     * time can update the section.
     */
    Subscription subscription;

    /**
     * Set before a request and cleared in onCompleted or onError, so onLoadMore ignores calls
     * while a page is in flight.
     */
    boolean loading = false;

    /**
     * Requires section to be set with a next page URL. The request runs on a new thread, and its
     * callbacks arrive on the main thread.
     */
    private void loadMoreItems() {
        RxUtils.unsubscribeQuietly(subscription);

        Observable<ListPage> o = ApiServices.getCanalService(getContext()).getContents(section.getNextPageUrl()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
        subscription = o.subscribe(new Subscriber<ListPage>() {

            @Override
            public final void onCompleted() {
                RxUtils.unsubscribeQuietly(subscription);
                loading = false;
            }

            @Override
            public final void onError(Throwable e) {
                RxUtils.unsubscribeQuietly(subscription);
                loading = false;
                // Appends nothing and passes false, the same flag onNext passes when no further
                // page follows, so the adapter still hears that this load ended.
                adapter.appendItems(new ArrayList<ContentItem>(), false);
            }

            @Override
            public final void onNext(ListPage pager) {

                // Copies the new paging values into the section, so the next onLoadMore checks and
                // the next page URL reflect this page.
                section.paging.indexEnd = pager.paging.indexEnd;
                section.paging.nbContents = pager.paging.nbContents;
                section.paging.pageUrl = pager.paging.pageUrl;
                section.paging.totalAvailableContents = pager.paging.totalAvailableContents;

                adapter.appendItems(pager.contents, pager.hasNextPage() && !pager.isLastPage());
                OmnitureTracker.trackWithSource(getContext(), pager, null);
            }
        });
    }
}
