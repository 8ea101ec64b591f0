/*
 * Shows a TV grid of header tabs (rubriques), fetched from the page behind clickItem, above the
 * content items of the selected header, which are paged in on demand. When clickItem is set,
 * creating the view or calling setClickItem runs loadRubriques. Its result picks a header through
 * findSelectedIndex, and onHeaderSelected then runs loadContents. Reaching the end calls
 * onLoadMore, which fetches further pages through loadNextContents, and the loading flag keeps
 * that to one request at a time. Vertical navigation is blocked while a header's contents load and
 * released DELAY_MS later through the shared Handler. Each fetch runs on a new thread and delivers
 * on the main thread.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DimenRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvenix.android.tv.widgets.TvLinearRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChannelGridFragment extends NavigationFragment implements View.OnFocusChangeListener, ItemAdapter.Listener {
    /**
     * Delay in milliseconds before releasing blocked vertical navigation and before a pending
     * focus restore runs.
     */
    private static final int DELAY_MS = 400;

    /**
     * Link whose urlPage is queried for the headers; while null nothing is loaded until
     * setClickItem supplies one.
     */
    AppLink clickItem;
    /**
     * Header whose contents are currently shown; set by onHeaderSelected before its request is
     * sent.
     */
    Rubrique selectedItem;
    /**
     * Last page of contents received. Its paging state decides whether onLoadMore may fetch more,
     * and its paging token is what loadNextContents requests.
     */
    Page contents;
    TvLinearRecyclerView recyclerView;
    ItemAdapter adapter;
    TextView messageView;

    /**
     * True while a next-page request is in flight, so repeated onLoadMore callbacks send at most
     * one; cleared on completion, on error or by a fresh loadContents.
     */
    boolean loading = false;

    /**
     * Only the base loadRubriques writes this; onDestroy cancels it.
     */
    private Subscription rubriquesSubscription;
    Subscription contentSubscription;

    /**
     * Handler on the looper of the thread that builds the fragment, used for the delayed unblock
     * and focus runnables. onDestroy sets it to null, and setNavigationBlocked checks for that
     * before posting.
     */
    private Handler handler =  new Handler();
    /**
     * Releases the vertical-navigation block set by setNavigationBlocked(true), and does nothing
     * once the list view is gone.
     */
    private Runnable unblockNavigation = new Runnable() {
        @Override
        public void run() {
            if (recyclerView != null){
                recyclerView.setBlockVerticalNavigation(false);
            }
        }
    };
    /**
     * Set when the root view gained focus before any item existed, so that the next successful
     * contents load hands focus to the list after DELAY_MS.
     */
    private boolean restoreFocusPending;
    private Runnable restoreFocusRunnable = new Runnable() {
        @Override
        public void run() {
            restoreFocusPending = false;
            recyclerView.requestFocus();
        }
    };

    View selectedView;

    /**
     * Arguments travel in a Bundle, and onCreate reads them back under the same keys.
     */
    public static ChannelGridFragment newInstance(AppLink onClick, boolean drawerOpened) {
        ChannelGridFragment fragment = new ChannelGridFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("argument_on_click", onClick);
        bundle.putBoolean("argument_is_drawer_opened", drawerOpened);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Restores the link and the inherited drawerOpened flag from the arguments; onCreateView
     * copies the flag into the adapter.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            clickItem = bundle.getParcelable("argument_on_click");
            drawerOpened = bundle.getBoolean("argument_is_drawer_opened");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final LayoutInflater cloneInflater = LayoutInflater.from(getActivity());
        final View view = cloneInflater.inflate(getLayoutResId(), container, false);

        recyclerView = (TvLinearRecyclerView) view.findViewById(R.id.tv_categories_rubriques);
        // The adapter comes from the overridable createAdapter. The fragment listens to it, and
        // loadingEnabled follows the drawer state.
        adapter = createAdapter();
        adapter.listener = this;
        adapter.loadingEnabled = drawerOpened;
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingDecoration(getActivity(), getSpacing()));
        // Spacing and layout manager are also overridable hooks; the default layout is a 4-span
        // grid.
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setFocusIntervalTime(100);

        messageView = (TextView) view.findViewById(R.id.message);

        // The root is made focusable so that focus landing on it can be passed on to a child in
        // onFocusChange.
        view.setOnFocusChangeListener(this);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Without a link there is nothing to fetch yet; setClickItem starts the load later.
        if (clickItem != null) {
            loadRubriques();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels requests still in flight and drops pending runnables before the handler is
        // cleared, so no delayed callback runs after destruction.
        RxUtils.unsubscribeQuietly(rubriquesSubscription);
        RxUtils.unsubscribeQuietly(contentSubscription);
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    /**
     * Copies the drawer state into the adapter's loadingEnabled flag; loadContents applies it
     * again from isDrawerOpened after each load.
     */
    @Override
    protected final void onDrawerOpened() {
        drawerOpened = true;
        adapter.loadingEnabled = true;
    }

    @Override
    protected final void onDrawerClosed() {
        drawerOpened = false;
        adapter.loadingEnabled = false;
    }

    /**
     * Records the header, blocks vertical navigation and starts loading its contents. The block is
     * lifted when that load succeeds or fails.
     */
    @Override
    public void onHeaderSelected(View view, Rubrique rubrique, int position) {
        selectedView = view;
        selectedItem = rubrique;
        setNavigationBlocked(true);
        loadContents(rubrique);
    }

    /**
     * Fetches another page only when the last page reports one, is not marked last and no request
     * is pending. Before the first load contents is null and nothing happens.
     */
    @Override
    public final void onLoadMore() {
        if (contents != null && contents.hasNextPage() && !contents.isLastPage() && !loading) {
            loading = true;
            loadNextContents();
        }
    }

    /**
     * Centres the focused child: it scrolls by the child's top minus (half the list height minus
     * half the child height). Example: a 1000 px list with a 200 px child at top 700 gives 700 -
     * (500 - 100) = 300 px down.
     */
    @Override
    public void onItemSelected(View view, Object item, int position) {
        selectedView = view;
        View focusedChild = recyclerView.getFocusedChild();
        if (focusedChild != null) {
            int scrollY = focusedChild.getTop() - ((recyclerView.getMeasuredHeight() / 2) - (focusedChild.getMeasuredHeight() / 2));
            recyclerView.smoothScrollBy(0, scrollY);
        }
    }

    @Override
    public void onItemClicked(Object item) {
        // Items reaching here are cast to ContentItem, and their onClick link is handed to the
        // navigation owner.
        navigation.onItemSelected(((ContentItem) item).onClick);
    }

    @Override
    public void onItemToggled(Object item, boolean checked) {}

    /**
     * When the root gains focus, focus goes first to the last selected view if it is still
     * attached. Otherwise it goes to the header at the adapter's selected position in the first
     * child, then to a fallback, then to the list. With no items, it only marks a restore for the
     * next load.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (selectedView != null && selectedView.getParent() != null) {
                selectedView.requestFocus();
            } else if (adapter != null && adapter.getItemCount() != 0) {
                int position = adapter.selectedPosition;
                if (position >=0) {
                    // The list's first child is treated as the header row, itself a RecyclerView.
                    View rubRecyclerView = recyclerView.getChildAt(0);
                    if (rubRecyclerView != null && rubRecyclerView instanceof RecyclerView) {
                        View childView =  ((RecyclerView)rubRecyclerView).getLayoutManager().findViewByPosition(position);
                        if (childView != null && childView.isFocusable()) {
                            childView.requestFocus();
                        } else {
                            // If the selected header is not laid out or not focusable, the header
                            // row's first child is tried instead.
                            View child = ((ViewGroup)rubRecyclerView).getChildAt(0);
                            if (child == null || !child.isFocusable()) {
                                recyclerView.requestFocus();
                            } else {
                                child.requestFocus();
                            }
                            recyclerView.requestFocus();
                        }
                    } else {
                        recyclerView.requestFocus();
                    }
                } else {
                    recyclerView.requestFocus();
                }
            } else {
                restoreFocusPending = true;
            }
        }
    }

    /**
     * Replaces the link and reloads the headers; a null link leaves the current content as it is.
     */
    public final void setClickItem(AppLink clickItem) {
        this.clickItem = clickItem;
        if (this.clickItem != null) {
            loadRubriques();
        }
    }

    /// protected zone ///

    protected ItemAdapter createAdapter() {
        // Hook for subclasses; the base grid uses a plain ItemAdapter.
        return new ItemAdapter();
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Four-column grid in which spanSizeFor decides how many columns each view type takes.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter field at layout time, so it follows whichever adapter
                // onCreateView installed.
                return spanSizeFor(adapter.getItemViewType(position));
            }
        });
        return layoutManager;
    }

    /**
     * View types 0, 2, 3 and 4 take the full width of 4 spans. Every other type takes one cell, so
     * four such items share a row.
     */
    protected static int spanSizeFor(int viewType) {
        switch (viewType) {
            case 0:
            case 2:
            case 3:
            case 4:
                return 4;
            default:
                return 1;
        }
    }

    @DimenRes
    protected int getSpacing() {
        return R.dimen.spacing_large;
    }

    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.fragment_channel_grid;
    }

    protected void loadRubriques() {
        // Cancels any earlier header request so that only the latest link's result is applied.
        RxUtils.unsubscribeQuietly(rubriquesSubscription);
        Observable rxRubriques = ApiServices.getCanalService(getActivity()).getPageRubriques(clickItem.urlPage)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread());
        rubriquesSubscription = rxRubriques.subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                SearchFilters rubs = (SearchFilters) o;
                // findSelectedIndex returns -1 only for an empty header list.
                int position = findSelectedIndex(rubs.rubriques);
                if (position >= 0) {
                    Rubrique rub = rubs.rubriques.get(position);
                    // Headers go to the adapter with the chosen index, onHeaderSelected loads that
                    // header's contents, and the position is passed to the list for its first
                    // child via putChildIndex.
                    adapter.setHeaders(rubs.rubriques, position);
                    onHeaderSelected(null, rub, position);
                    recyclerView.putChildIndex(0, position);
                } else {
                    showMessage(R.string.message_empty, true);
                }
                // The page is tracked whether or not a header was found.
                OmnitureTracker.trackPage(getContext(), rubs, null);
            }

            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(rubriquesSubscription);
            }

            @Override
            public void onError(Throwable e) {
                RxUtils.unsubscribeQuietly(rubriquesSubscription);
                // A failed header request shows the same empty message as an empty header list.
                showMessage(R.string.message_empty, true);
            }
        });
    }

    protected void loadContents(Rubrique item) {
        // First-page and next-page requests share contentSubscription, so a new header cancels
        // either kind. Clearing loading lets paging start again.
        RxUtils.unsubscribeQuietly(contentSubscription);
        loading = false;
        Observable page = ApiServices.getCanalService(getContext()).getContents(item.urlPage)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread());
        contentSubscription = page.subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                ListPage listPage = (ListPage) o;
                contents = listPage;
                List<ContentItem> items = listPage.contents;
                // Applies the drawer state again and tells the adapter whether more pages may
                // follow.
                adapter.loadingEnabled = isDrawerOpened();
                adapter.setItems(listPage.contents, listPage.hasNextPage() && !listPage.isLastPage());
                // A non-empty page selects its first item and hides the message; an empty page
                // shows the error message.
                if (items.size() > 0) {
                    onItemSelected(null, items.get(0), 0);
                    showMessage(0, false);
                } else {
                    showMessage(R.string.message_error, true);
                }
                setNavigationBlocked(false);
                // Focus arrived while the list was empty, so it is handed to the list after
                // DELAY_MS.
                if (restoreFocusPending) {
                    handler.postDelayed(restoreFocusRunnable, DELAY_MS);
                }
                OmnitureTracker.trackWithSource(getContext(), listPage, null);
            }

            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(contentSubscription);
            }

            @Override
            public void onError(Throwable e) {
                RxUtils.unsubscribeQuietly(contentSubscription);
                // On failure the list is cleared and navigation is unblocked, so the grid does not
                // stay blocked.
                adapter.setItems(new ArrayList<ContentItem>(), false);
                showMessage(R.string.message_error, true);
                setNavigationBlocked(false);
            }
        });
    }

    protected void loadNextContents() {
        // Continues from the last page's paging token. The reply replaces contents, so the next
        // onLoadMore checks the newest page's state.
        RxUtils.unsubscribeQuietly(contentSubscription);
        Observable rxContent = ApiServices.getCanalService(getActivity()).getContents(contents.getPagingToken())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        contentSubscription = rxContent.subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                ListPage listPage = (ListPage) o;
                contents = listPage;
                // Items are appended, and the flag tells the adapter whether yet another page may
                // follow.
                adapter.appendItems(
                        listPage.contents,
                        listPage.hasNextPage() && !listPage.isLastPage());
                OmnitureTracker.trackWithSource(getContext(), listPage, null);
            }

            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(contentSubscription);
                // loading is cleared here or in onError, not in onNext, so a new page request
                // waits until this stream has ended.
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                RxUtils.unsubscribeQuietly(contentSubscription);
                loading = false;
                // After a failure, nothing is appended and no further pages are reported.
                adapter.appendItems(new ArrayList<ContentItem>(), false);
            }
        });
    }

    /**
     * Fades the message in or out. resId is read only when show is true, so callers pass 0 to hide
     * it. The alpha checks skip the animation when the view is already at the target.
     */
    protected final void showMessage(@StringRes int resId, boolean show) {
        if (show) {
            messageView.setText(resId);
            if (messageView.getAlpha() < 1) {
                messageView.animate().alpha(1);
            }
        } else if (messageView.getAlpha() > 0) {
            messageView.animate().alpha(0);
        }
    }

    /**
     * Blocking takes effect at once, while unblocking waits DELAY_MS through the handler and is
     * skipped once onDestroy has cleared it.
     */
    protected final void setNavigationBlocked(boolean block) {
        if (block) {
            if(recyclerView != null){
                recyclerView.setBlockVerticalNavigation(true);
            }
        } else if (handler != null) {
            handler.postDelayed(unblockNavigation, DELAY_MS);
        }
    }

    /**
     * Returns -1 for an empty list, otherwise the first header flagged selected (calling
     * onHeaderSelected for it), or 0 when none is flagged. Example: flags false, true, true give
     * 1.
     */
    protected int findSelectedIndex(List<Rubrique> rubs) {
        int count = rubs.size();
        if (count > 0) {
            for (int index = 0; index < count; index++) {
                Rubrique rub = rubs.get(index);
                if (rub.selected) {
                    onHeaderSelected(null, rub, index);
                    return index;
                }
            }
            return 0;
        } else {
            return -1;
        }
    }
}
