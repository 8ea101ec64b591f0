/*
 * Shows a TV landing page: it reads a link and a drawer flag from its arguments, fetches a cover
 * page for the link's page URL off the main thread, and fills a header view and a 12-column grid
 * from the result. The grid stays transparent until data arrives; on failure an error text fades
 * in instead. Row focus and click callbacks from the adapter go through scrollToRow, which snaps
 * the first row to the top or centres other rows, while every scroll moves the header by the
 * accumulated vertical offset. The fetch subscription is released in onDestroyView and the Handler
 * in onDestroy.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvenix.android.tv.ui.TvLandingHeaderView;
import com.pelvenix.android.tv.ui.TvProgressBarView;
import com.pelvenix.android.tv.widgets.TvLinearRecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LandingPageFragment extends NavigationFragment implements GridSectionAdapter2.GridListener {
    GridSectionAdapter2 adapter;
    /**
     * Set from the arguments in onCreate; its urlPage picks the page that loadPageStates fetches.
     */
    AppLink clickItem;

    private TvLandingHeaderView headerView;
    private TvLinearRecyclerView recyclerView;
    private SpacingDecoration itemDecoration;

    public TvProgressBarView progressBar;
    public TextView errorView;

    public Subscription subscription;
    /**
     * Passed to createAdapter; defaults to false only when there are no arguments at all.
     */
    private boolean drawerOpened2 = false;
    /**
     * Row index last scrolled to; starting at 0 means a first focus on row 0 does not scroll.
     */
    private int lastPosition = 0;
    /**
     * -1 means no row has been focused or clicked yet, and focusListener then just moves focus
     * downward.
     */
    private int focusedPosition = -1;
    private Handler handler = new Handler();
    /**
     * Running sum of onScrolled dy values, used to move the header; scrollToRow(0) overwrites it.
     */
    private int scrollOffset = 0;

    public static LandingPageFragment newInstance(AppLink clickItem, boolean isDrawerOpened) {
        LandingPageFragment channelFragment = new LandingPageFragment();

        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putParcelable("argument_on_click", clickItem);
        args.putBoolean("argument_is_drawer_opened", isDrawerOpened);
        channelFragment.setArguments(args);

        return channelFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            clickItem = args.getParcelable("argument_on_click");

            // The default of true applies only when a bundle exists but lacks this key.
            drawerOpened2 = args.getBoolean("argument_is_drawer_opened", true);

        }
    }

    @LayoutRes
    public int getLayoutId() {
        return R.layout.tv_fragment_landing_page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        headerView = (TvLandingHeaderView) view.findViewById(R.id.tvLandingHeaderView2);

        recyclerView = (TvLinearRecyclerView) view.findViewById(R.id.pageRecyclerView);
        recyclerView.setFocusIntervalTime(80);

        adapter = createAdapter(drawerOpened2);
        adapter.listener = this;

        // Out of 12 spans, view type 4 takes 4 (three per line), type 5 takes 3 (four per line),
        // and any other type fills a whole line.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 12);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 4: {
                        return 4;
                    }
                    case 5: {
                        return 3;
                    }
                }
                return 12;
            }
        });

        itemDecoration = new SpacingDecoration(getActivity());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Invisible until data loaded
        recyclerView.setAlpha(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down 40 then 10 gives an offset of 50, so the header is shifted up 50
                // pixels and scrolls with the list.
                scrollOffset += dy;
                translateHeader(-scrollOffset);
            }
        });

        progressBar = (TvProgressBarView) view.findViewById(R.id.progressBar);
        errorView = (TextView) view.findViewById(R.id.errorView);
        // Hidden by alpha only; showError fades it back in.
        errorView.setAlpha(0);

        // Called after every view field is assigned, because the subscriber's callbacks touch the
        // header, grid, progress bar and error view.
        loadPageStates();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops a late result from reaching views that are being torn down.
        RxUtils.unsubscribeQuietly(subscription);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // A null handler makes showPage return early, so a result arriving after destruction is
        // ignored.
        handler = null;
        super.onDestroy();
    }

    @Override
    public final void onRowClicked(int index) {
        // Clicking a row has the same effect as focusing it: record it and scroll only when the
        // row changes.
        focusedPosition = index;
        if (lastPosition != index) {
            scrollToRow(index);
            lastPosition = index;
        }
    }

    @Override
    public final void onProgramClicked(ContentItem category) {
        navigation.onItemSelected(category.onClick);
    }

    /**
     * When the root view gains focus, sends it back to the last focused row if that row is still
     * laid out, otherwise lets the grid pick a child going downward.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (focusedPosition >= 0) {
                    View view = recyclerView.getLayoutManager().findViewByPosition(focusedPosition);
                    if (view != null) {
                        view.requestFocus();
                    } else {
                        recyclerView.requestFocus(View.FOCUS_DOWN);
                    }
                } else {
                    recyclerView.requestFocus(View.FOCUS_DOWN);
                }
            }
        }
    };

    @Override
    public final void onRowFocused(int index) {
        focusedPosition = index;
        if (lastPosition != index) {
            scrollToRow(index);
            lastPosition = index;
        }
    }

    protected GridSectionAdapter2 createAdapter(boolean isDrawerOpened) {
        return new GridSectionAdapter2(isDrawerOpened);
    }

    public void loadPageStates() {
        // Requires clickItem, so the fragment must be created with arguments, as newInstance does.
        String id = clickItem.urlPage;
        // The request runs on a new thread and results are delivered on the main thread, so the
        // subscriber can update views directly.
        Observable<CoverPage> observable = ApiServices.getCanalService(getActivity())
                .getPageStrates(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        subscription = observable.subscribe(new Subscriber<CoverPage>() {
            @Override
            public void onCompleted() {
                // The subscription unsubscribes itself on completion or error.
                RxUtils.unsubscribeQuietly(subscription);
            }

            @Override
            public void onError(Throwable e) {
                RxUtils.unsubscribeQuietly(subscription);
                showError(RxUtils.getErrorMessage(e));
            }

            @Override
            public void onNext(CoverPage coverPage) {
                showPage(coverPage);

                OmnitureTracker.trackPage(getContext(), coverPage, null);
            }
        });
    }

    @Override
    protected final void onDrawerOpened() {

    }

    @Override
    protected final void onDrawerClosed() {

    }

    protected final void showPage(CoverPage coverPage) {
        // No view means onDestroyView has run; a null handler means onDestroy has run.
        if (getView() == null || handler == null) {
            return;
        }
        bindHeader(coverPage);
        adapter.setSections(coverPage.strates);
        progressBar.setShown(false);
        recyclerView.animate().alpha(1);

        View view = getView();
        // Makes the root focusable so focusListener can forward focus into the grid.
        view.setOnFocusChangeListener(focusListener);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        // Only when the grid itself, not one of its children, holds focus, it asks again after 300
        // ms to pass focus down into an item.
        if (recyclerView.isFocused()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.requestFocus(View.FOCUS_DOWN);
                }
            }, 300);
        }
    }

    public final void showError(String errorMessage) {
        progressBar.setShown(false);
        errorView.setText(errorMessage);
        errorView.animate().alpha(1);
    }

    public void bindHeader(CoverPage coverPage) {
        // True only when the first cover has at least one content entry; this decides the grid's
        // top padding.
        boolean hasBackground = coverPage.covers != null && coverPage.covers.size() > 0
                && coverPage.covers.get(0).contents != null && coverPage.covers.get(0).contents.size() > 0;

        String titleString = coverPage.currentPage != null ? coverPage.currentPage.displayName : null;
        // A null or empty logo URL hides the logo and puts the title centred at the top instead.
        String logoUrl = coverPage.getFirstCoverTitle();

        headerView.titleView.setText(titleString);
        if (TextUtils.isEmpty(logoUrl)) {
            headerView.logoView.setVisibility(View.GONE);
            headerView.titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        } else {
            RequestCreator request = Picasso.with(headerView.getContext()).load(logoUrl);
            request.noFade();
            // fit() scales the image to the logo view's bounds; no load callback is used.
            request.fit().into(headerView.logoView, null);
        }

        int paddingTop;
        if (hasBackground) {
            // has background
            paddingTop = getResources().getDimensionPixelSize(R.dimen.page_padding_top);
        } else {
            // no background
            paddingTop = getResources().getDimensionPixelSize(R.dimen.page_padding_top_no_image);
        }

        // Only the top padding changes; the other sides keep their current values.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), paddingTop, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
    }

    public void translateHeader(int offset) {
        headerView.setTranslationY(offset);
    }

    private void scrollToRow(int currentRow) {
        if (currentRow == 0) {
            // if current row is first row, then scroll whole thing
            View firstRowView = recyclerView.getLayoutManager().findViewByPosition(currentRow);
            // Expects row 0 to be laid out, since findViewByPosition gives null for a row that is
            // not.
            int forcedOffset = firstRowView.getTop();

            // Distance that puts the first row at the padding top plus spacing; with top 20,
            // padding 100 and spacing 10, delta is 90 and the grid scrolls up by 90.
            int delta = -forcedOffset + recyclerView.getPaddingTop() + itemDecoration.spacing;
            scrollOffset = delta;

            headerView.setTranslationY(-scrollOffset);
            recyclerView.smoothScrollBy(0, -delta);
        } else {
            /**
             * Center the focused row unless it shares its top with the previously focused row
             */
            View currentRowView = recyclerView.getFocusedChild();
            // A second item on the same grid line shares the previous row's top, so moving
            // sideways within a line does not scroll.
            View oldRowView = recyclerView.getLayoutManager().findViewByPosition(lastPosition);
            if (oldRowView == null || currentRowView.getTop() != oldRowView.getTop()) {
                // With a row top of 600, grid height 1000 and row height 200, offset is 600 - (500
                // - 100) = 200, so the row ends up centred at top 400.
                int offset = currentRowView.getTop() - (recyclerView.getMeasuredHeight() / 2 - currentRowView.getMeasuredHeight() / 2);
                recyclerView.smoothScrollBy(0, offset);
            }
        }
    }
}
