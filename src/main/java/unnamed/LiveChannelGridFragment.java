/*
 * Turns the grid into a live channel list. Headers come from the same page request, but each
 * header's contents are fetched as a channel catalog, turned into program rows by EpgListBuilder
 * and shown through a ChannelListAdapter2. Paging is off, and the header position is saved to
 * preferences on pause and restored by findSelectedIndex. While resumed, refreshRunnable asks the
 * channel cache to refetch every REFRESH_INTERVAL_MS. A cache load calls reloadChannels, which
 * reruns loadContents with forceReload set so that updateChannels patches rows in place and keeps
 * focus. Selecting a live program can show a start-over hint toast, limited by counters in
 * preferences.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenix.android.tv.activities.TvFavoriteActivity;
import com.pelvenix.android.tv.activities.TvPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LiveChannelGridFragment extends ChannelGridFragment implements ChannelListAdapter2.ChannelListListener {
    /**
     * Uses the same argument keys as the base newInstance, so the inherited onCreate reads them.
     */
    public static LiveChannelGridFragment newInstance3(AppLink onClick, boolean drawerOpened) {
        LiveChannelGridFragment fragment = new LiveChannelGridFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("argument_on_click", onClick);
        bundle.putBoolean("argument_is_drawer_opened", drawerOpened);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 300,000 ms, that is five minutes between channel-cache refetches.
     */
    private static final int REFRESH_INTERVAL_MS = 300_000;

    // Set once the start-over hint check has run.
    boolean hintShown;

    /**
     * Kept apart from the base class's private subscription, which the overriding loadRubriques
     * cannot reach; onDestroy cancels it.
     */
    private Subscription rubriquesSubscription2;
    /**
     * Drives refreshRunnable and focusRunnable; onDestroy sets it to null.
     */
    private Handler refreshHandler = new Handler();
    /**
     * Skips the reload on the first resume, when onCreateView has already started the initial load
     * when a link is set.
     */
    private boolean firstResume = true;
    /**
     * Header position last selected, saved to preferences in onPause.
     */
    private int selectedPosition = 0;
    /**
     * Set in place of the base restoreFocusPending when the root gains focus before any items
     * exist.
     */
    protected boolean emptyPending = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registers for channel-cache events before the views exist; onDestroy removes the
        // listener.
        CacheManager.getInstance(getContext()).cache.addListener(playerListener);

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Set again after super, and the adapter, a ChannelListAdapter2 from createAdapter, also
        // gets this fragment as its second listener.
        adapter.listener = this;
        ((ChannelListAdapter2) adapter).setListener2(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps a single refresh cycle, and posting at once starts a fetch on every
        // resume.
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.post(refreshRunnable);
        // Later resumes reload the current header to pick up changes made while paused.
        if (!firstResume) {
            reloadChannels();
        } else {
            firstResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the header position, stops the refresh cycle and focus work, and schedules the
        // navigation block to be released.
        saveSelectedPosition(selectedPosition);
        refreshHandler.removeCallbacksAndMessages(null);
        setNavigationBlocked(false);
    }


    @Override
    public void onDestroy() {
        // Unregisters the cache listener and cancels the hint toast and the header request before
        // the handler is cleared.
        CacheManager.getInstance(getContext()).cache.removeListener(playerListener);
        ToastHelper2.cancelToast();
        RxUtils.unsubscribeQuietly(rubriquesSubscription2);
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler = null;
        super.onDestroy();
    }

    @Override
    public void onItemSelected(View view, Object item, int position) {
        // Base centring runs first, then the start-over hint check for the first live program
        // selected.
        super.onItemSelected(view, item, position);

        final ChannelModel.Program chan = (ChannelModel.Program) item;
        if (!hintShown && chan.contentItem != null && chan.contentItem.isLive()) {
            hintShown = true;
            final Context context = getContext();
            int clicks = AppPreferences.getStartOverClickedCount(context);
            int count = AppPreferences.getStartOverMessagesCount(context);
            // The hint shows only while start-over has been used fewer than 3 times and the hint
            // has been shown fewer than 15 times, and each showing adds one. Example: clicks 2 and
            // count 14 show it and store 15, after which the limit holds.
            if (clicks < 3 && count < 15) {
                AppPreferences.setStartOverMessagesCount(context, count + 1);
                ToastHelper2.showCustomToast(context);
            }
        }
    }

    @Override
    public void onItemClicked(Object item) {
        final ChannelModel.Program program = (ChannelModel.Program) item;
        // A multiliveSetup action opens the dialog for that set; any other program starts the
        // player with the toggle flag false.
        if ("multiliveSetup".equals(program.action)) {
            MultiLiveDialog.newInstance(getFragmentManager(), program.multiliveId, false);
        } else {
            startActivity(TvPlayerActivity.createProgramIntent(getActivity(), program, clickItem, false));
        }
    }

    /**
     * Starts the player with the checked state and counts a start-over click, which feeds the hint
     * limit in onItemSelected.
     */
    @Override
    public void onItemToggled(Object item, boolean checked) {
        final ChannelModel.Program program = (ChannelModel.Program) item;
        final Intent intent = TvPlayerActivity.createProgramIntent(
                getActivity(), program, clickItem, checked);
        startActivity(intent);
        AppPreferences.incrementStartOverClicked(getContext());
        PlayerAnalytics.sendStartover("live grid", program.getTitle());
    }

    /**
     * Remembered so that onPause can save it.
     */
    @Override
    public final void onHeaderSelected(View view, Rubrique rubrique, int position) {
        selectedPosition = position;
        super.onHeaderSelected(view, rubrique, position);
    }

    /**
     * Same forwarding as the base class, except that an empty list sets emptyPending, so no focus
     * restore is scheduled after the next load here.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (selectedView != null && selectedView.getParent() != null) {
                selectedView.requestFocus();
            } else if (adapter != null && adapter.getItemCount() != 0) {
                int position = adapter.selectedPosition;
                if (position >=0) {
                    View rubRecyclerView = recyclerView.getChildAt(0);
                    if (rubRecyclerView != null && rubRecyclerView instanceof RecyclerView) {
                        View childView =  ((RecyclerView)rubRecyclerView).getLayoutManager().findViewByPosition(position);
                        if (childView != null && childView.isFocusable()) {
                            childView.requestFocus();
                        } else {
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
                emptyPending = true;
            }
        }
    }

    @Override
    public final void onButtonClick() {
        startActivity(TvFavoriteActivity.newIntent(getContext()));
    }

    /**
     * Only reports to tracking whether any favourite channels are stored.
     */
    @Override
    public final void onLoadMore2() {
        String favChannelsIds = AppPreferences.getFavChannels(getContext());
        boolean noFav = TextUtils.isEmpty(favChannelsIds) || favChannelsIds.isEmpty();
        OmnitureTracker.trackLiveTvFavorites(getContext(), !noFav);
    }

    /// protected zone ///

    @Override
    protected ItemAdapter createAdapter() {
        // Channel rows need ChannelListAdapter2; onCreateView and the loaders cast the adapter to
        // it.
        return new ChannelListAdapter2();
    }

    /**
     * Replaces the base loader: appends &get=500 to the header's URL and renders the reply as
     * channels instead of a paged content list.
     */
    @Override
    protected final void loadContents(final Rubrique item) {
        RxUtils.unsubscribeQuietly(contentSubscription);
        loading = false;
        Observable rxContent = ApiServices.getCanalService(getActivity()).getPageChannels(item.urlPage + "&get=500")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        contentSubscription = rxContent.subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                CatalogPage epgPage = (CatalogPage) o;
                contents = epgPage;
                // Program-centric headers replace all rows, and other headers go through
                // updateChannels, which keeps focus during a forced reload.
                if (selectedItem.programCentric) {
                    showChannels(epgPage, forceReload);
                } else {
                    updateChannels(epgPage, false, forceReload);
                }
                setNavigationBlocked(false);
                OmnitureTracker.trackWithSource(getContext(), epgPage, null);
            }

            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(contentSubscription);
                // forceReload is cleared only when the stream ends, so onNext still sees the value
                // set by reloadChannels.
                forceReload = false;
            }

            @Override
            public void onError(Throwable e) {
                RxUtils.unsubscribeQuietly(contentSubscription);
                // On a failed forced reload the current rows stay; otherwise the list is emptied.
                // The empty message shows in both cases.
                if (!forceReload) {
                    ((ChannelListAdapter2) adapter).setItems(new ArrayList<ChannelModel.Program>(), false, false, item.programCentric);
                }
                forceReload = false;
                showMessage(R.string.message_empty, true);
            }
        });
    }

    /**
     * Paging is disabled, since the channel list arrives in one request.
     */
    @Override
    protected final void loadNextContents() {
        return;
    }

    /**
     * Prefers the position saved in preferences while it fits the new list, otherwise the base
     * rules apply. Example: saved 3 with 5 headers gives 3; with 2 headers it falls back.
     */
    @Override
    protected final int findSelectedIndex(List<Rubrique> rubs) {
        if (getContext() != null) {
            int savedPosition = AppPreferences.getPagerPosition(getContext());
            if (savedPosition < rubs.size()) {
                return savedPosition;
            }
        }
        return super.findSelectedIndex(rubs);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_channel_grid2;
    }

    /**
     * Stores the header position for findSelectedIndex to restore later.
     */
    protected void saveSelectedPosition(int newPosition) {
        Context context = getContext();
        AppPreferences.setPagerPosition(context, newPosition);
    }

    protected void showChannels(CatalogPage epgPage, boolean keep) {
        // Program-centric rows always replace the adapter's items and hide the message.
        List< ChannelModel.Program> prgms = EpgListBuilder.getPrograms(getContext(), epgPage.channels, null, false, true);
        ((ChannelListAdapter2) adapter).setItems(prgms, false, false, true);
        showMessage(0, false);
    }

    /**
     * Set by reloadChannels and cleared when the load ends; marks the load in flight as a
     * background refresh.
     */
    private boolean forceReload;
    /**
     * A cache load reloads the current header, and an update asks the cache to show its date error
     * dialog.
     */
    private final ChannelManager.Listener playerListener = new ChannelManager.Listener() {
        @Override
        public void onLoaded(boolean changed) {
            reloadChannels();
        }

        @Override
        public void onError(int status) {
        }

        @Override
        public void onUpdated() {
            CacheManager.getInstance(getContext()).cache.showDateErrorDialog(getActivity());
        }
    };

    /**
     * Asks the cache to refetch and reposts itself, so it repeats every REFRESH_INTERVAL_MS until
     * onPause or onDestroy removes it.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            CacheManager.getInstance(getContext()).cache.fetchChannelGroups();
            refreshHandler.removeCallbacks(refreshRunnable);
            refreshHandler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };

    /**
     * Does nothing until a header has been selected.
     */
    private void reloadChannels() {
        if (selectedItem != null) {
            forceReload = true;
            loadContents(selectedItem);
        }
    }

    /**
     * Child index to focus once a shrinking update settles; -1 after use.
     */
    private int focusIndex;
    /**
     * Runs 200 ms after an update that left focus beyond the new list. It refocuses that child
     * index, or the list if the child is gone, then releases navigation.
     */
    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            if (focusIndex >= 0) {
                View child = recyclerView.getChildAt(focusIndex);
                if (child != null) {
                    child.requestFocus();
                } else {
                    recyclerView.requestFocus();
                }
                focusIndex = -1;
            }
            setNavigationBlocked(false);
        }
    };

    protected void updateChannels(CatalogPage epgPage, boolean keep, boolean forceReload) {
        // Builds program rows using the header's noButton and programCentric flags.
        final List<ChannelModel.Program> prgms = EpgListBuilder.getPrograms(getContext(), epgPage.channels, null, selectedItem.noButton, selectedItem.programCentric);
        if (adapter != null) {
            // Forced reloads animate in 0 ms, so rows change without visible motion; normal loads
            // use 200 ms.
            int duration = forceReload ? 0 : 200;
            recyclerView.getItemAnimator().setAddDuration(duration);
            recyclerView.getItemAnimator().setRemoveDuration(duration);
            recyclerView.getItemAnimator().setChangeDuration(duration);
            recyclerView.getItemAnimator().setMoveDuration(duration);

            // A normal load replaces all rows, while a forced reload keeps the focused row by
            // reporting ranges instead.
            if (!forceReload) {
                ((ChannelListAdapter2) adapter).setItems(prgms, keep, !selectedItem.noButton, selectedItem.programCentric);
            } else {
                View child = recyclerView.getFocusedChild();
                if (child != null) {
                    // indexOfChild gives the index among laid-out children, not the adapter
                    // position.
                    int index = recyclerView.indexOfChild(child);
                    focusIndex = index;
                    // If that index lies beyond the new count, focus moves to the root and
                    // navigation stays blocked until focusRunnable runs.
                    if (index > prgms.size()) {
                        getView().requestFocus();
                        setNavigationBlocked(true);
                    }
                    final ChannelListAdapter2 listAdapter = (ChannelListAdapter2) adapter;
                    // Same count: every row is reported changed in place, offset by one when a
                    // header row exists. Example: a header and 10 rows give a change at 1 for 10.
                    if (prgms.size() == listAdapter.items.size()) {
                        int headerCount = listAdapter.headers.size() > 0 ? 1 : 0;
                        int itemCount = Math.max(listAdapter.items.size(), prgms.size());
                        listAdapter.items.clear();
                        listAdapter.items.addAll(prgms);
                        listAdapter.notifyItemRangeChanged(headerCount, itemCount);
                    } else if (prgms.size() > listAdapter.items.size()) {
                        int headerCount = listAdapter.headers.size() > 0 ? 1 : 0;
                        int itemCount = listAdapter.items.size();
                        listAdapter.items.clear();
                        listAdapter.items.addAll(prgms);
                        listAdapter.notifyItemRangeChanged(headerCount, itemCount);
                        listAdapter.notifyItemRangeInserted(headerCount + itemCount, prgms.size() - itemCount);
                    } else {
                        int headerCount = listAdapter.headers.size() > 0 ? 1 : 0;
                        int itemCount = prgms.size();
                        int oldCount =  listAdapter.items.size();
                        listAdapter.items.clear();
                        listAdapter.items.addAll(prgms);
                        listAdapter.notifyItemRangeChanged(headerCount, itemCount);
                        listAdapter.notifyItemRangeRemoved(headerCount + itemCount, oldCount - itemCount);
                    }

                    // Focus is restored later only when it was beyond the new list; otherwise
                    // navigation is released now.
                    if (focusIndex > prgms.size()) {
                        refreshHandler.postDelayed(focusRunnable, 200);
                    } else {
                        setNavigationBlocked(false);
                    }
                } else {
                    ((ChannelListAdapter2) adapter).setItems(prgms, false, !selectedItem.noButton, selectedItem.programCentric);
                    setNavigationBlocked(false);
                }
            }
        }
        // The error message shows only with no rows, a page marked last and a header that is not
        // program-centric.
        if (prgms.size() > 0 || !contents.isLastPage() || selectedItem.programCentric) {
            showMessage(0, false);
        } else {
            showMessage(R.string.message_error, true);
        }
    }

    /**
     * Same flow as the base loadRubriques but tracked in rubriquesSubscription2.
     */
    @Override
    protected final void loadRubriques() {
        Observable rxRubriques = ApiServices.getCanalService(getContext()).getPageRubriques(clickItem.urlPage)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread());
        rubriquesSubscription2 = rxRubriques.subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                SearchFilters rubs = (SearchFilters) o;
                int position = findSelectedIndex(rubs.rubriques);
                if (position >= 0) {
                    Rubrique rub = rubs.rubriques.get(position);
                    adapter.setHeaders(rubs.rubriques, position);
                    onHeaderSelected(null, rub, position);
                    recyclerView.putChildIndex(0, position);
                } else {
                    showMessage(R.string.message_empty, true);
                }
                OmnitureTracker.trackPage(getContext(), rubs, null);
            }

            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(rubriquesSubscription2);
            }

            @Override
            public void onError(Throwable e) {
                RxUtils.unsubscribeQuietly(rubriquesSubscription2);
                showMessage(R.string.message_empty, true);
            }
        });
    }
}
