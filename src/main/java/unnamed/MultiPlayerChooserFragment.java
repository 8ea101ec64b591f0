/*
 * Shows the live programs of one channel so the user can pick channels to open together in the
 * multi player. Arguments read in onCreate decide the channel, the player mode and the playing epg
 * id; onCreateView builds the toolbar, footer button and list, and registers a ChannelManager
 * listener that onDestroy removes. onResume loads the multi-live setup for the channel's urlPage
 * and starts a task that refreshes channel groups every five minutes; onPause stops it. The span
 * count, computed from screen width, drives the grid manager, the item decorations and the
 * adapter's layoutMode together.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.activities.BaseActivity;
import com.pelvenix.android.canal.multiplayers.MultiPlayerActivity;

import java.io.IOException;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MultiPlayerChooserFragment extends Fragment implements View.OnClickListener, PlayerListAdapter.SelectionListener {
    private static final String TAG = MultiPlayerChooserFragment.class.getSimpleName();

    /**
     * Receives the toolbar navigation click; may stay null, in which case the click does nothing.
     */
    public Listener listener;

    /**
     * Read from "extra_is_from_player". It selects the toolbar look and title size, forces one
     * column in landscape, and puts the adapter in selection mode.
     */
    private boolean fromPlayer;
    private AppLink channel;
    /**
     * Channel id of the program playing now, or -1 when none was given.
     */
    private int epgPlayingId;

    // Views
    private GridLayoutManager layoutManager;
    private ProgressBar progressBar;
    private TextView emptyText;
    private Group actionGroup;
    private Button actionButton;
    private RecyclerView recyclerView;
    private PlayerListAdapter adapter;
    /**
     * The pending setup request; loadLiveSetup cancels it before starting a new one, and onDestroy
     * cancels it too.
     */
    private Subscription subscription;
    /**
     * Shared by computeSpanCount, updateLayout, SpanLookup and adapter.layoutMode; a value of 1
     * means a single-column list.
     */
    private int spanCount;

    /**
     * Five minutes: 5 × 60000 = 300000 ms.
     */
    private final int refreshIntervalMs = (int) (5f * DateUtils.MINUTE_IN_MILLIS);
    private final NoSpacingDecoration dividerDecoration = new NoSpacingDecoration();
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new SpanLookup();
    /**
     * Built in onCreate because it needs resources; onCreateView gives it the adapter so it can
     * tell which position is the title.
     */
    private PlayerItemDecoration spacingDecoration;
    private Handler handler = new Handler();


    private final ChannelManager.Listener playerListener = new ChannelManager.Listener() {
        @Override
        public final void onLoaded(boolean success) {
            // The list is reloaded whether or not the load succeeded; the flag is not checked.
            loadLiveSetup();
        }

        @Override
        public final void onUpdated() {
            CacheManager.getInstance(getContext()).cache.showDateErrorDialog(getActivity());
        }

        @Override
        public void onError(int requestCode) { }
    };
    /**
     * Runs once when posted in onResume, then re-posts itself, so it repeats until onPause or
     * onDestroy clears the handler.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public final void run() {
            // Fetch player setups
            CacheManager.getInstance(getContext()).cache.fetchChannelGroups();

            // Restart refreshing task
            handler.removeCallbacks(refreshTask);
            // The removeCallbacks just before this keeps at most one pending copy of this task in
            // the queue.
            handler.postDelayed(this, refreshIntervalMs);
        }
    };

    /**
     * Factory to generate a new fragment instance.
     *
     * @param isEnabled defines if fragment should display items in selectable mode
     * @param item      the {@link ClickAction} instance wrapping intent data
     * @return a fragment instance with supplied configuration
     */
    public static MultiPlayerChooserFragment newInstance(boolean isEnabled, AppLink item) {
        // -1 is the value read back as "no playing epg".
        return newInstance(isEnabled, item, -1);
    }

    /**
     * Factory to generate a new fragment instance.
     *
     * @param isEnabled      defines if fragment should display items in selectable mode
     * @param item           the {@link ClickAction} instance wrapping intent data
     * @param whatsComingEpg the id of the playing epg, or -1
     * @return a fragment instance with supplied configuration
     */
    public static MultiPlayerChooserFragment newInstance(boolean isEnabled, AppLink item, int whatsComingEpg) {
        final MultiPlayerChooserFragment fragment = new MultiPlayerChooserFragment();

        final Bundle args = new Bundle();
        // These keys must match the ones read in onCreate, or the defaults (false, null, -1) are
        // used.
        args.putBoolean("extra_is_from_player", isEnabled);
        args.putParcelable("extra_on_click", item);
        args.putInt("extra_playing_epg_id", whatsComingEpg);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Default Constructor for instance creation.
     */
    public MultiPlayerChooserFragment() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments set through newInstance; getArguments() is dereferenced directly.
        fromPlayer = getArguments().getBoolean("extra_is_from_player", false);
        channel = getArguments().getParcelable("extra_on_click");
        epgPlayingId = getArguments().getInt("extra_playing_epg_id", -1);
        // Spacing is the player_list_radius_spacing dimension, distinct from the padding used in
        // updateLayout.
        spacingDecoration = new PlayerItemDecoration(getResources().getDimensionPixelSize(R.dimen.player_list_radius_spacing));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final Context ctx = getContext();
        final ChannelManager cm = CacheManager.getInstance(ctx).cache;
        // Registered on every view creation and removed only in onDestroy.
        cm.addListener(playerListener);

        final View rootView = inflater.inflate(R.layout.activity_multi_player_chooser, container, false);

        // Toolbar
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        final TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        final String titleText;

        // First non empty title of the channel
        if (channel != null) {
            // Takes the first non-empty name: displayName, then backOfficeName, then path. For
            // example, an empty displayName and a backOfficeName "News" give "News".
            if (!TextUtils.isEmpty(channel.displayName)) {
                titleText = channel.displayName;
            } else if (!TextUtils.isEmpty(channel.backOfficeName)) {
                titleText = channel.backOfficeName;
            } else {
                titleText = channel.path;
            }
        } else {
            titleText = null;
        }

        // A null channel or an empty path falls back to the default title string.
        if (!TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        } else {
            title.setText(R.string.player_selection_default_title);
        }

        title.setTypeface(SpanUtils.typefaceRegular);
        final float textSizeDefault = getResources().getDimension(R.dimen.textSizeTitle);
        final float textSizeBis = getResources().getDimension(R.dimen.textSizeTitleBis);
        // getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
        // scaling it twice.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, !fromPlayer ? textSizeDefault : textSizeBis);

        if (!fromPlayer) {
            toolbar.setNavigationIcon(R.drawable.ic_close);
        } else {
            // Work-around to prevent icon to be displayed.
            toolbar.setNavigationIcon(null);
            // In player mode the toolbar gets a fixed player_selection_height instead of its
            // layout height.
            final ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.player_selection_height);
            toolbar.setLayoutParams(params);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Navigation clicks are reported through onSelectionChanged; no selection data is
                // passed.
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });

        // Setup our actionBar
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            // Up navigation is shown only outside the player.
            actionBar.setDisplayHomeAsUpEnabled(!fromPlayer);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Bottom actions
        actionGroup = (Group) rootView.findViewById(R.id.footer_action_group);
        actionButton = (Button) rootView.findViewById(R.id.footer_action_button);
        actionButton.setTypeface(SpanUtils.typefaceRegular);
        actionButton.setOnClickListener(this);
        // Stays disabled until onSelectionChanged sees at least two selected ids.
        actionButton.setEnabled(false);

        // Progress, empty view and list
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);
        emptyText.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);

            // Decoration
            spanCount = computeSpanCount();
            // Vertical grid; with one span it behaves as a plain list.
            layoutManager = new GridLayoutManager(ctx, spanCount, GridLayoutManager.VERTICAL, false);
            layoutManager.setSpanSizeLookup(spanSizeLookup);

            recyclerView.setLayoutManager(layoutManager);
            // Must run after setLayoutManager, since updateLayout does nothing while layoutManager
            // is null.
            updateLayout();

            // Adapter
            adapter = new PlayerListAdapter(ctx, fromPlayer, epgPlayingId);
            // The adapter reads layoutMode to choose view types, so it must match the span count.
            adapter.layoutMode = spanCount;
            adapter.listener = this;
            recyclerView.setAdapter(adapter);

            // Pass the adapter to the spacing decoration to retrieve the item position in the collection
            spacingDecoration.adapter = adapter;
        }

        // Display error if no channel object was found
        if (channel == null) {
            // With no channel the error stays shown, and onResume neither loads nor starts
            // refreshing.
            showError(R.string.player_selection_on_error);
        }

        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Kept to compare after recomputing, so the adapter rebinds only on a real change.
        final int previousCount = spanCount;

        try {
            spanCount = computeSpanCount();
            updateLayout();

            // View types depend on layoutMode, so existing views must rebind when the column count
            // changes; for example, going from 1 to 4 columns changes the row layouts.
            if (spanCount != previousCount && adapter != null) {
                adapter.layoutMode = spanCount;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Errors here are logged and swallowed so a rotation never crashes the fragment.
            ErrorUtils.logError(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // Make sure to start / resume the task only once
        handler.removeCallbacks(refreshTask);

        // Fetch the setup and start refreshing it
        if (channel != null) {
            // Posting runs the refresh right away and then every five minutes; loadLiveSetup
            // fetches the list immediately as well.
            handler.post(refreshTask);
            loadLiveSetup();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        // Clears every pending message, including refreshTask, so no refresh runs while paused.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Remove listeners and callbacks
        final ChannelManager cm = CacheManager.getInstance(getContext()).cache;
        // Pairs with the addListener in onCreateView so the manager stops calling back into this
        // fragment.
        cm.removeListener(playerListener);

        // Cancels an in-flight request so its callbacks won't touch views after destruction.
        RxUtils.unsubscribeQuietly(subscription);
        handler.removeCallbacksAndMessages(null);

        // Cleanup
        handler = null;
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        switch (viewId) {
        // Opens the multi player with the adapter's current selected ids.
        case R.id.footer_action_button:
            // Open the multi player with the updated ids
            startActivity(MultiPlayerActivity.createIntent(getContext(), adapter.selectedIds, true));
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSelectionChanged() {
        // The adapter caps the selection at four, so the button is enabled for two to four
        // channels.
        actionButton.setEnabled(adapter.selectedIds.size() >= 2);
    }

    /**
     * Loads the live players setup.
     */
    private void loadLiveSetup() {
        // Dropping the old request ensures only the latest response fills the list.
        RxUtils.unsubscribeQuietly(subscription);
        final String id = getEpgId();

        // Using the banner setup
        if (!TextUtils.isEmpty(id)) {
            Observable observable = ApiServices.getCanalService(getContext()).getMultiLiveSetup(getEpgId());
            // The request runs on a new thread and its results are delivered on the main thread,
            // where views are updated.
            observable = observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

            subscription = observable.subscribe(new Subscriber() {
                @Override
                public final void onNext(Object o) {
                    // The subscriber is raw, so the response is cast here.
                    final FavoritesBanner response = (FavoritesBanner) o;

                    // UI updating
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    final ArrayList<ChannelModel.Program> programs = EpgListBuilder.getPrograms(getContext(),
                            response.channels, response.getPageTitle(), response.hasPageOption(), response.isPageOptionSet());

                    // Set the adapter items
                    final PlayerListAdapter ada = adapter;
                    // Index 0 holds the header text and programs follow; isFirstItem, SpanLookup
                    // and PlayerItemDecoration all treat position 0 as that full-width title.
                    ada.items.clear();
                    ada.items.add(response.text);
                    ada.items.addAll(programs);
                    adapter.notifyDataSetChanged();

                    // Action button text
                    final String text = response.buttonLink();
                    // An empty button link falls back to the "open classic" string.
                    if (!TextUtils.isEmpty(text)) {
                        actionButton.setText(text);
                    } else {
                        actionButton.setText(R.string.player_selection_open_classic);
                    }

                    // Activate action group
                    actionGroup.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onCompleted() {
                    // Clean-up
                    RxUtils.unsubscribeQuietly(subscription);
                }

                @Override
                public final void onError(Throwable e) {
                    // Clean-up
                    RxUtils.unsubscribeQuietly(subscription);

                    // Display error message
                    if (e instanceof IOException) {
                        // I/O failures show the data retrieval message; any other error shows the
                        // generic selection error.
                        showError(R.string.live_programs_retrieve_data_error);
                    } else {
                        showError(R.string.player_selection_on_error);
                    }
                }
            });
        }
    }

    @Nullable
    private String getEpgId() {
        // The channel's urlPage is the id sent to getMultiLiveSetup.
        return channel != null ? channel.urlPage : null;
    }


    private void showError(@StringRes int messageResId) {
        // INVISIBLE keeps the list's layout space while the message is shown.
        recyclerView.setVisibility(View.INVISIBLE);

        progressBar.setVisibility(View.GONE);
        actionGroup.setVisibility(View.GONE);

        emptyText.setText(messageResId);
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * Worked cases: 400 dp gives 1, 500 dp gives 2, 700 dp gives 3, 900 dp or a negative width
     * gives 4, and landscape in player mode gives 1.
     */
    private int computeSpanCount() {
        int result = 1;

        // Player selected, use default size
        // Handle landscape mode here so that we have a linear layout
        if (fromPlayer && ScreenUtils.isLandscape(getContext())) {
            return result;
        }

        // Otherwise the span count depends on the screen width
        final Configuration config = getResources().getConfiguration();

        if (config != null) {
            if (config.screenWidthDp < 0 || config.screenWidthDp > 432) {
                result = 4;
            }

            if (config.screenWidthDp > 432 && config.screenWidthDp <= 635) {
                result = 2;
            }

            if (config.screenWidthDp > 635 && config.screenWidthDp <= 838) {
                result = 3;
            }
        }

        return result;
    }

    /**
     * Both decorations are removed first, so repeated calls never stack duplicates.
     */
    private void updateLayout() {
        if (recyclerView != null && layoutManager != null) {
            recyclerView.removeItemDecoration(spacingDecoration);
            recyclerView.removeItemDecoration(dividerDecoration);

            // Decoration for single span (list)
            if (spanCount <= 1) {
                recyclerView.setPadding(0, 0, 0, 0);
                recyclerView.addItemDecoration(dividerDecoration);
            } else {
                // Spacing decoration for grid layout
                final int spacing = getResources().getDimensionPixelSize(R.dimen.player_list_spacing);
                recyclerView.setPadding(spacing, spacing, spacing, spacing);
                recyclerView.addItemDecoration(spacingDecoration);
            }

            // Force decoration if we plan on requesting a layout and at the top of the list
            final int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            // Also true for -1, when no item is completely visible; scrolling to the top and
            // invalidating makes the new offsets apply at once.
            if (position <= 0) {
                layoutManager.scrollToPositionWithOffset(0, 0);
                recyclerView.invalidateItemDecorations();
            }

            // Only update the span count while attached to a running activity
            if (getActivity() == null || getActivity().isFinishing()
                    || isRemoving() || isDetached()) return;

            // Applied last, and only while attached to a live activity.
            layoutManager.setSpanCount(spanCount);
        }
    }

    /**
     * Used to provide span sizes to grid layout manager
     */
    final class SpanLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public final int getSpanSize(int position) {
            // The title spans the whole row; for example, with 3 columns position 0 takes 3 spans
            // and every other position takes 1.
            int spanSize = 1;

            if (adapter != null) {
                spanSize = adapter.isFirstItem(position) ? spanCount : 1;
            }

            return spanSize;
        }
    }


    /**
     * Simple callback messenger for the toolbar navigation.
     */
    public interface Listener {
        /**
         * Called when the toolbar navigation icon is clicked.
         */
        void onSelectionChanged();
    }
}
