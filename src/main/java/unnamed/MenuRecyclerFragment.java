/*
 * Shows a page of channel cards in a grid. A tap switches channel on every remote path that is set
 * up: RCManager digit keys, the MessageSender, timed HTTP key requests and a websocket command.
 * loadContent requests the page through the token requester, onComplete fills pageState from the
 * JSON body, and onSuccess rebuilds the toolbar's filter menu and replaces the adapter's items. A
 * choice made in a filter popup is stored in selectedOptions and appended to the next request URL.
 * The loading flag keeps one request at a time, and updateGridSpan sets one to four columns from
 * configuration.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.services.WebsocketIOService;
import com.solvolia.rc.RCException;
import com.solvolia.rc.RCManager;
import com.solvolia.rc.RCReturnCode;
import com.loopj.android.http.AsyncHttpClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps its view in rootView across onCreateView calls, so the views, adapter and listeners are
 * built once and the same tree is handed back when the view is asked for again.
 */
public final class MenuRecyclerFragment extends IndexedFragment {
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    TextView emptyView;
    Toolbar toolbar;
    private View rootView;
    /**
     * Holds the channel cards; its items list is emptied and refilled on each successful load, and
     * its displayMode is set to the span count by updateGridSpan.
     */
    ProgramCardAdapter adapter;

    /**
     * Set only by newInstance, like websocketService, and not from the arguments, so a fragment
     * created any other way has it null and skips that zap path.
     */
    MessageSender listener;
    Vibrator vibrator;
    private GridLayoutManager gridLayoutManager;

    /**
     * Starts at 100 and is replaced by a value from 1 to 4 once updateGridSpan sees a
     * configuration; the adapter and layout manager are created with whatever value it holds at
     * that moment.
     */
    private int spanCount = 100;
    /**
     * Span last applied to the adapter and layout manager; it starts at 0, so the first computed
     * span, which is 1 to 4, always differs and gets applied.
     */
    private int lastSpanCount = 0;

    /**
     * Read from the activity at the end of each onCreateView and replaced in
     * onConfigurationChanged; while it is null, updateGridSpan changes nothing.
     */
    Configuration configuration;
    /**
     * Exactly one of the two decorations is attached at a time: this one for two or more columns,
     * edgeDecoration for a single column.
     */
    private SpacingDecoration2 gridSpacingDecoration;
    private final NoSpacingDecoration edgeDecoration = new NoSpacingDecoration();

    private AppBarLayout appBarLayout;
    /**
     * Filled in place by CatalogPage.populateFromJson on each response; its paging is reset to
     * null on pull-to-refresh and when a new filter label is chosen.
     */
    final CatalogPage pageState = new CatalogPage();
    /**
     * Set by loadContent and reset at the end of onSuccess, onFailure and onNetworkUnavailable;
     * while it is true, loadContent returns without sending anything.
     */
    boolean loading;

    /**
     * Non-null only when onCreate finds a stored R5 address; it gates the digit-key path of a tap
     * and the device search after a failed send.
     */
    RCManager rcManager;
    /**
     * Queues the delayed HTTP key presses; all its pending callbacks are dropped when a new tap
     * arrives and in onDestroy.
     */
    final Handler handler = new Handler();
    WebsocketIOService websocketService;

    /**
     * One slot per filter group, holding the filterAction of the chosen label or null for the
     * group's first label; non-empty slots become extra query parameters.
     */
    String[] selectedOptions;

    /**
     * Created by the first delayed key press that runs and reused afterwards; a new tap cancels
     * its requests in flight before posting new keys.
     */
    AsyncHttpClient remoteControlClient;

    /**
     * The listener and websocketService go straight into fields, while the item and a false
     * with-app-bar flag go into the arguments read back in onCreate. With that flag false,
     * onCreateView picks the grid layout and keeps the toolbar hidden until a response brings
     * filters.
     */
    public static MenuRecyclerFragment newInstance(ContentItem item, MessageSender listener, WebsocketIOService websocketService) {
        MenuRecyclerFragment fragment = new MenuRecyclerFragment();
        fragment.listener = listener;
        fragment.websocketService = websocketService;
        Bundle arguments = new Bundle();
        arguments.putParcelable("argument_cms_item", item);
        arguments.putBoolean("argument_with_app_bar", false);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Runs before onCreateView, which relies on item and isCastEnabled being read from the
     * arguments here.
     */
    @Override
    final public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The single tile margin spaces cards in multi-column mode; the padding set in
        // updateGridSpan uses the doubled margin resource instead.
        gridSpacingDecoration = new SpacingDecoration2(resources.getDimensionPixelSize(R.dimen.recycler_view_tile_margin));

        Bundle arguments = getArguments();
        if (arguments != null) {
            item = arguments.getParcelable("argument_cms_item");
            // The with-app-bar argument lands in isCastEnabled, which then chooses the layout,
            // whether the app bar shows and whether a template change reopens the item.
            isCastEnabled = arguments.getBoolean("argument_with_app_bar", false);
        }

        // Without a stored R5 address rcManager stays null, and onItemClick skips its digit-key
        // path.
        if (!TextUtils.isEmpty(AppPreferences.getR5Ip(getContext()))) {
            rcManager = RCManager.getInstance();
        }

        // Used for the short vibration at the end of each tap.
        vibrator = (Vibrator) getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Builds the view tree only while rootView is null and returns the same rootView on later
     * calls. The first build wires pull-to-refresh, the adapter and its click handlers, the empty
     * view, the grid and the toolbar, then starts the first load.
     */
    @Nullable
    @Override
    final public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            int layoutId = isCastEnabled ? R.layout.fragment_menu_recycler_view : R.layout.fragment_grid_recycler_view;
            rootView = inflater.inflate(layoutId, container, false);

            // When the activity is finishing or the fragment is being removed or detached,
            // rootView is still returned but without listeners, adapter or a load.
            if (getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
                refreshLayout.setColorSchemeColors(ResourcesCompat.getColor(resources, R.color.vc_orange, theme), ResourcesCompat.getColor(resources, R.color.vc_red, theme));
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    // Empties the list and drops the paging state before reloading; if a load is
                    // already running, loadContent returns and the list stays empty until that
                    // request's onSuccess refills it.
                    @Override
                    final public void onRefresh() {
                        if (adapter != null) {
                            adapter.clear();
                        }
                        pageState.paging = null;
                        loadContent();
                    }
                });

                // On a first creation spanCount still holds its starting value here;
                // updateGridSpan later writes the real span into adapter.displayMode.
                adapter = new ProgramCardAdapter(appContext, spanCount, new ProgramCardAdapter.ProgramCardListener() {
                    // Sends one tap to four independent paths, each guarded by its own setting or
                    // field: RCManager digit keys, the MessageSender, timed HTTP key presses and a
                    // websocket command. None waits for another's result, and the vibration runs
                    // whichever of them ran.
                    @Override
                    final public void onItemClick(final Channel3 channel) {
                        if (rcManager != null) {
                            // Channel lookups and key sends run off the main thread;
                            // SERIAL_EXECUTOR runs such tasks one after another, so the digits of
                            // two quick taps do not interleave.
                            new AsyncTask<Void, Void, Void>() {
                                RCReturnCode result = null;

                                @Override
                                final protected Void doInBackground(Void[] objects) {
                                    String[] channelKeys;
                                    int channelKeysSize;
                                    try {
                                        // Looks up by epgId and falls back to the name when that
                                        // gives 0 or less; an exception in a lookup ends the task
                                        // with result still null, so the not-in-offer toast
                                        // follows.
                                        int epgId = CacheManager.getInstance(appContext).cache.getIdByNumber(channel.epgId);
                                        if (epgId <= 0) {
                                            epgId = CacheManager.getInstance(appContext).cache.getIdByCode(channel.name);
                                        }
                                        // For id 123 the string is "123" and the keys sent are 1,
                                        // 2 and 3; an id of 0 from both lookups is still sent as
                                        // the single key 0.
                                        String channelId = String.valueOf(epgId);
                                        // split into single digits
                                        channelKeys = TextUtils.isEmpty(channelId) ? null : channelId.split("(?!^)");
                                        channelKeysSize = channelKeys != null ? channelKeys.length : 0;
                                    } catch (Exception ignored) {
                                        return null;
                                    }
                                    // Digits go out in order. result keeps the return code of the
                                    // last key; a key that throws clears it and stops the sending.
                                    for (int i = 0; i < channelKeysSize; i++) {
                                        try {
                                            result = rcManager.sendKeyNumber(Integer.valueOf(channelKeys[i]));
                                        } catch (Exception ignored) {
                                            result = null;
                                            break;
                                        }
                                    }
                                    return null;
                                }

                                // Runs on the main thread after all keys are sent. A null or
                                // non-OK final return code shows the not-in-offer toast and queues
                                // a device search in the same serial executor, where an
                                // RCException is dropped.
                                @Override
                                protected void onPostExecute(Void result) {
                                    if (this.result == null || this.result.returnCode != RCReturnCode.RCReturnCodeOK.returnCode) {
                                        ToastHelper2.showTextToast(appContext, resources.getString(R.string.live_channel_not_in_offer), Toast.LENGTH_SHORT);
                                        new AsyncTask<Void, Void, Void>() {
                                            @Override
                                            protected Void doInBackground(Void[] objects) {
                                                try {
                                                    rcManager.searchForSTBs();
                                                } catch (RCException ignored) {
                                                }
                                                return null;
                                            }
                                        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        }

                        // Resolves the id the same way, by epgId and then by name, and passes it
                        // with the R7 address to the listener; this lookup runs on the main
                        // thread.
                        if (listener != null) {
                            int r7Id = CacheManager.getInstance(appContext).cache.getIdByNumber(channel.epgId);
                            if (r7Id <= 0) {
                                r7Id = CacheManager.getInstance(appContext).cache.getIdByCode(channel.name);
                            }
                            listener.zapChannel(AppPreferences.getR7Ip(appContext), r7Id);
                        }

                        // Only runs when an HTTP remote address is stored; the digits are sent as
                        // separate timed key-press requests.
                        if (!TextUtils.isEmpty(AppPreferences.getFreeboxIp(appContext))) {
                            // getEpgLabel returns null on a lookup error or when no channel
                            // number is found. The keys are then null and keysCount 0, so
                            // nothing is posted.
                            String epgId = getEpgLabel(channel.epgId, channel.name);
                            // split into single digits
                            String[] keys = TextUtils.isEmpty(epgId) ? null : epgId.split("(?!^)");
                            final int keysCount = keys != null ? keys.length : 0;

                            // Clearing pending presses and cancelling requests in flight makes a
                            // second quick tap replace the first one's digits instead of mixing
                            // with them.
                            handler.removeCallbacksAndMessages(null);
                            if (remoteControlClient != null) {
                                remoteControlClient.cancelAllRequests(true);
                            }

                            for (int i = 0; i < keysCount; i++) {
                                final int epgIndex = i;
                                // Delay in milliseconds by position: the third key waits 2000, the
                                // others 150 times their index. For 123, keys 1 and 2 go at 0 and
                                // 150 as long presses and 3 at 2000 as a short press; for 12, both
                                // go long at 0 and 150; a single digit goes at once as a short
                                // press.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        switch (keysCount) {
                                            case 1:  // single key: short press
                                                // The address and code are read when the press runs,
                                                // not at tap time, so a preference changed during
                                                // the delay is used.
                                                String urlLong = AppPreferences.getFreeboxIp(appContext) + "/pub/remote_control?code=" + AppPreferences.getFreeboxCode(appContext) + "&key=" + keys[epgIndex] + "&long=false";
                                                // The same 50 is set for connect, response and
                                                // overall timeout; every press then sends through
                                                // this client with remoteCallback.
                                                if (remoteControlClient == null) {
                                                    remoteControlClient = new AsyncHttpClient();
                                                    remoteControlClient.setConnectTimeout(50);
                                                    remoteControlClient.setResponseTimeout(50);
                                                    remoteControlClient.setTimeout(50);
                                                }
                                                remoteControlClient.get(appContext, urlLong, remoteCallback);
                                                break;
                                            default:
                                                if (epgIndex == 2) { // third key: short press
                                                    String urlShort = AppPreferences.getFreeboxIp(appContext) + "/pub/remote_control?code=" + AppPreferences.getFreeboxCode(appContext) + "&key=" + keys[epgIndex] + "&long=false";
                                                    if (remoteControlClient == null) {
                                                        remoteControlClient = new AsyncHttpClient();
                                                        remoteControlClient.setConnectTimeout(50);
                                                        remoteControlClient.setResponseTimeout(50);
                                                        remoteControlClient.setTimeout(50);
                                                    }
                                                    remoteControlClient.get(appContext, urlShort, remoteCallback);
                                                } else {  // other keys: long press
                                                    String url = AppPreferences.getFreeboxIp(appContext) + "/pub/remote_control?code=" + AppPreferences.getFreeboxCode(appContext) + "&key=" + keys[epgIndex] + "&long=true";
                                                    if (remoteControlClient == null) {
                                                        remoteControlClient = new AsyncHttpClient();
                                                        remoteControlClient.setConnectTimeout(50);
                                                        remoteControlClient.setResponseTimeout(50);
                                                        remoteControlClient.setTimeout(50);
                                                    }
                                                    remoteControlClient.get(appContext, url, remoteCallback);
                                                }
                                                break;
                                        }
                                    }
                                }, epgIndex == 2 ? (epgIndex * 1000) : (epgIndex * 150));
                            }
                        }

                        // Sends the raw channel.epgId, not the looked-up id, as a zapToEpgId path
                        // to the ATv address.
                        if (websocketService != null) {
                            websocketService.sendCommand(AppPreferences.getATvIp(appContext), "zapToEpgId/" + channel.epgId);
                        }

                        // A 10 ms vibration confirms the tap.
                        vibrator.vibrate(10);
                    }

                    // Opens the channel's first content entry through ItemRouter; a channel with
                    // no contents, or whose first entry has no onClick, does nothing.
                    @Override
                    final public void onItemLongClick(Channel3 channel) {
                        ContentItem onClick = null;
                        if (channel.contents != null && channel.contents.size() > 0) {
                            onClick = channel.contents.get(0);
                        }

                        if (onClick != null && onClick.onClick != null) {
                            ItemRouter.getInstance().route(getActivity(), onClick, false);
                        }
                    }
                });

                // The empty view and the grid are found inside the refresh layout and start
                // hidden; the grid is faded in by onSuccess, and the empty view is shown by the
                // load callbacks when the adapter ends up empty.
                emptyView = (TextView) refreshLayout.findViewById(R.id.empty_view);
                if (emptyView != null) {
                    emptyView.setTypeface(SpanUtils.typefaceRegular);
                    emptyView.setVisibility(View.GONE);
                }

                recyclerView = (RecyclerView) refreshLayout.findViewById(R.id.recycler_view);
                gridLayoutManager = new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false);
                if (recyclerView != null && gridLayoutManager != null) {
                    recyclerView.setVisibility(View.GONE);

                    // A zero change duration stops item changes from animating, and fixed size
                    // lets RecyclerView skip remeasuring itself when the adapter's contents
                    // change.
                    recyclerView.getItemAnimator().setChangeDuration(0);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(adapter);
                    // On the first build configuration is still null here, so this call changes
                    // nothing and the columns are first set by onResume.
                    updateGridSpan();
                }

                toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
                toolbar.setTitle(null);
                toolbar.setOnMenuItemClickListener(menuItemClickListener);
                // A shared static, overwritten each time this view is built.
                ToolbarUtils.toolbarHeight = toolbar.getLayoutParams().height;

                // With the app bar, the toolbar gets a back icon and a logo or title; without it,
                // the toolbar is hidden until a response brings filters.
                if (isCastEnabled) {
                    appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
                    if (toolbar != null && appBarLayout != null) {
                        appBarLayout.setVisibility(View.VISIBLE);

                        toolbar.setNavigationIcon(R.drawable.ic_back_arrow_nobg_no_svg);

                        final TextView title = (TextView) rootView.findViewById(R.id.toolbar_title);
                        final ImageView logo = (ImageView) rootView.findViewById(R.id.toolbar_logo);
                        if (title != null && logo != null) {
                            title.setTypeface(SpanUtils.typefaceRegular);
                            // The logo loads unless onClick is missing, its URL is empty or it
                            // names the excluded file; Picasso's callback shows the logo on
                            // success and falls back to the display name on error.
                            if (item.onClick != null && !TextUtils.isEmpty(item.onClick.displayLogo) && !item.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
                                Picasso.with(appContext).load(item.onClick.displayLogo).into(logo, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        title.setVisibility(View.GONE);
                                        logo.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError() {
                                        title.setText(item.displayName);
                                        title.setVisibility(View.VISIBLE);
                                        logo.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                title.setText(item.displayName);
                                title.setVisibility(View.VISIBLE);
                                logo.setVisibility(View.GONE);
                            }
                        }

                        try {
                            // Inside MainActivity while isCastReady is false, the activity sets up
                            // the toolbar and can ask to expand the app bar; otherwise the
                            // fragment sets its own back icon calling onBackPressed. Exceptions
                            // from either branch are dropped.
                            if (getActivity() instanceof MainActivity && !isCastReady) {
                                ((MainActivity) getActivity()).setupToolbar(toolbar, new MainActivity.ToolbarCallback() {
                                    @Override
                                    public void onExpandRequested() {
                                        if (appBarLayout != null) {
                                            appBarLayout.setExpanded(true);
                                        }
                                    }
                                });
                            } else {
                                toolbar.setNavigationIcon(R.drawable.ic_back_arrow_no_svg);
                                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            MenuRecyclerFragment.this.getActivity().onBackPressed();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            }
                        } catch (Exception ignored) {

                        }
                    }

                    castButton = (MediaRouteButton) rootView.findViewById(R.id.media_route_button);
                } else {
                    toolbar.setVisibility(View.GONE);
                }

                // The first load, started only when the wiring above ran.
                loadContent();
            }
        }

        // Runs on every call, also when rootView was reused, so the next updateGridSpan sees the
        // activity's current configuration.
        try {
            configuration = getActivity().getResources().getConfiguration();
        } catch (Exception ignored) {
        }

        return rootView;
    }

    /**
     * Writes nothing into outState and does not call the superclass, so a recreated fragment
     * starts again from its arguments.
     */
    @Override
    final public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Reapplies the columns each time the fragment resumes; on first display this is where the
     * span is first computed from configuration.
     */
    @Override
    final public void onResume() {
        super.onResume();
        updateGridSpan();
    }

    /**
     * Posts the change to the refresh layout's queue, so it runs on the UI thread whichever thread
     * calls this; a null layout makes it a no-op.
     */
    private void setRefreshing(final boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    /**
     * Starts one page request when item has a non-empty urlPage and none is running. The URL is
     * urlPage plus "&get=500" plus each non-empty selected option, e.g. options {null, "a=1"} give
     * urlPage&get=500&a=1.
     */
    final void loadContent() {
        if (item != null && item.onClick != null && !TextUtils.isEmpty(item.onClick.urlPage)) {
            if (loading) {
                return;
            }

            loading = true;
            setRefreshing(true);

            String url = item.onClick.urlPage + "&get=500";

            if (selectedOptions != null && selectedOptions.length > 0) {
                for (String option : selectedOptions) {
                    if (!TextUtils.isEmpty(option)) {
                        url += "&" + option;
                    }
                }
            }

            final String requestUrl = url;

            tokenRequester.cancelAll();

            requestToken(new TokenCallback() {
                @Override
                final public void onTokenReceived(String token) {
                    // A non-empty token replaces every {token} in the URL; with an empty token the
                    // URL is sent as built.
                    tokenRequester.sendSync(appContext, true, TextUtils.isEmpty(token) ? requestUrl : requestUrl.replace("{token}", token), null, null, 1, new HttpClient.ResponseListener() {
                        // Set by onComplete; onSuccess reads it, so it only takes effect when
                        // onComplete has already run for the same response.
                        private boolean parseFailed;

                        @Override
                        final public void onSuccess(byte[] responseBody) {
                            if (parseFailed) {
                                // A parse failure is reported through onFailure with status 0,
                                // which stops the spinner, shows the empty message if nothing is
                                // listed and clears loading.
                                onFailure(0, responseBody);
                                return;
                            }

                            // When the page asks for a different displayTemplate than the item was
                            // opened with, the item is updated; with the app bar inside
                            // MainActivity the item is reopened and this response is not shown.
                            if (pageState.currentPage != null && item != null && item.onClick != null && !TextUtils.isEmpty(pageState.currentPage.displayTemplate) && !TextUtils.isEmpty(item.onClick.displayTemplate)) {
                                if (!pageState.currentPage.displayTemplate.equals(item.onClick.displayTemplate)) {
                                    item.onClick.displayTemplate = pageState.currentPage.displayTemplate;
                                    if (getActivity() instanceof MainActivity && isCastEnabled) {
                                        ((MainActivity) getActivity()).openItem(item, true);
                                        return;
                                    }
                                }
                            }

                            // Pull-to-refresh is enabled only when the parsed page asks for it.
                            refreshLayout.setEnabled(pageState.currentPage != null && pageState.currentPage.pullToRefresh);

                            final int filterAndSortCount = pageState.filtersAndSorts != null ? pageState.filtersAndSorts.size() : 0;
                            if (filterAndSortCount > 0) {
                                // Allocated at the first response with filters and grown when a
                                // later one has more groups. Slot i holds the chosen filterAction
                                // for group i; null means the first label.
                                if (selectedOptions == null) {
                                    selectedOptions = new String[filterAndSortCount];
                                } else if (selectedOptions.length < filterAndSortCount) {
                                    selectedOptions = Arrays.copyOf(selectedOptions, filterAndSortCount);
                                }

                                // The whole menu is rebuilt on each response; group, id and order
                                // of each item are its group index i, which the click listener
                                // later uses to find the group.
                                toolbar.getMenu().clear();
                                for (int i = 0; i < filterAndSortCount; i++) {
                                    WidgetConfig config = pageState.filtersAndSorts.get(i);
                                    MenuItem item = null;

                                    int labelCount = config.components != null ? config.components.size() : 0;

                                    // The title shows the label whose filterAction matches the
                                    // saved choice, or the first label when nothing is saved or
                                    // nothing matches. For group Sort with labels A and B and B's
                                    // action saved, the title is "Sort B".
                                    for (int j = 0; j < labelCount; j++) {
                                        FilterLabels displayedLabel = config.components.get(j);
                                        if (selectedOptions[i] != null) {
                                            if (displayedLabel.filterAction.equals(selectedOptions[i])) {
                                                item = toolbar.getMenu().add(i, i, i, config.name + " " + displayedLabel.openedName);
                                                break;
                                            }
                                        }
                                    }

                                    if (item == null && config.components != null && config.components.size() > 0) {
                                        item = toolbar.getMenu().add(i, i, i, config.name + " " + config.components.get(0).openedName);
                                    }

                                    // A group with no labels gets no menu item.
                                    if (item != null) {
                                        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                                        ToolbarUtils.setupMenuItem(item, false, menuItemClickListener);

                                        if (!TextUtils.isEmpty(config.type)) {
                                            // Icon by type, ignoring case: onoff picks the on icon
                                            // when the title contains "on", so "Mode Off" gets the
                                            // off icon; an empty or unknown type gets the filter
                                            // icon.
                                            switch (config.type.toLowerCase()) {
                                                case "sortlist":
                                                    item.setIcon(R.drawable.ic_drawer_sort);
                                                    break;
                                                case "onoff":
                                                    if (!TextUtils.isEmpty(item.getTitle().toString()) && item.getTitle().toString().toLowerCase().contains("on")) {
                                                        item.setIcon(R.drawable.ic_drawer_filter_on);
                                                    } else {
                                                        item.setIcon(R.drawable.ic_drawer_filter_off);
                                                    }
                                                    break;
                                                case "scrollto":
                                                    item.setIcon(R.drawable.ic_drawer_scroll);
                                                    break;
                                                case "filterlist":
                                                default:
                                                    item.setIcon(R.drawable.ic_drawer_filter);
                                                    break;
                                            }
                                        } else {
                                            item.setIcon(R.drawable.ic_drawer_filter);
                                        }
                                    }
                                }

                                // Lays out the rebuilt menu with the configuration read in
                                // onCreateView or the latest change.
                                ToolbarUtils.updateMenuLayout(toolbar, false, configuration);
                            }

                            // Without the app bar, the toolbar is visible only while the page has
                            // filters or sorts.
                            if (!isCastEnabled) {
                                if (filterAndSortCount > 0) {
                                    toolbar.setVisibility(View.VISIBLE);
                                } else {
                                    toolbar.setVisibility(View.GONE);
                                }
                            }

                            // Each response replaces the list: the adapter is emptied, so offset
                            // is 0 and the new channels are inserted from the top.
                            boolean clear = true;
                            if (clear) {
                                adapter.clear();
                            }

                            int itemCount = adapter.getItemCount();
                            int offset = itemCount;

                            List<Channel3> content = pageState.channels;
                            if (content != null && content.size() > 0) {
                                adapter.items.addAll(offset, content);
                                adapter.notifyItemRangeInserted(offset, content.size());
                            }

                            // Shows the grid, hidden since the view was built.
                            ScrollHelper.fadeIn(recyclerView, 250, 0);

                            setRefreshing(false);

                            if (emptyView != null) {
                                if (adapter != null && adapter.getItemCount() <= 0) {
                                    emptyView.setText(resources.getString(R.string.fragment_grid_empty_view_message));
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }

                            loading = false;

                            // Reports the page with buildTitle() after each successful load, as
                            // onAppIndexUpdated does.
                            OmnitureTracker.trackPage(getContext(), pageState, buildTitle());
                        }

                        // Unlike onSuccess, the list is left as it was; the error message is set
                        // but shown only when the adapter is empty.
                        @Override
                        final public void onFailure(int statusCode, byte[] responseBody) {
                            setRefreshing(false);

                            if (emptyView != null) {
                                emptyView.setText(resources.getString(R.string.fragment_grid_empty_view_message));
                                if (adapter != null && adapter.getItemCount() <= 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }

                            loading = false;
                        }

                        // Same handling as onFailure, with the no-connection message instead.
                        @Override
                        final public void onNetworkUnavailable() {
                            setRefreshing(false);

                            if (emptyView != null) {
                                emptyView.setText(resources.getString(R.string.fragment_grid_empty_view_no_connection));
                                if (adapter != null && adapter.getItemCount() <= 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }

                            loading = false;
                        }

                        // Decodes the body with the platform default charset and fills pageState
                        // in place.
                        @Override
                        final public void onComplete(byte[] responseBody) {
                            try {
                                // A parse error is recorded, and onSuccess then reports a
                                // failure instead of showing what pageState held before.
                                CatalogPage.populateFromJson(pageState, new JSONObject(new String(responseBody)));
                            } catch (Exception ignored) {
                                parseFailed = true;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Maps screenWidthDp to columns: 0 to 432 gives 1, 433 to 635 gives 2, 636 to 838 gives 3 and
     * wider gives 4. For 600 dp that is 2 columns, padding of the doubled tile margin and the
     * spacing decoration. Exceptions are dropped.
     */
    private void updateGridSpan() {
        try {
            if (configuration != null) {
                if (configuration.screenWidthDp >= 0 && configuration.screenWidthDp <= 432) {
                    spanCount = 1;
                } else if (configuration.screenWidthDp > 432 && configuration.screenWidthDp <= 635) {
                    spanCount = 2;
                } else if (configuration.screenWidthDp > 635 && configuration.screenWidthDp <= 838) {
                    spanCount = 3;
                } else {
                    spanCount = 4;
                }

                if (adapter != null && recyclerView != null && gridLayoutManager != null) {
                    // Both decorations are removed first, so exactly one is attached after each
                    // call however often it runs.
                    recyclerView.removeItemDecoration(gridSpacingDecoration);
                    recyclerView.removeItemDecoration(edgeDecoration);
                    if (spanCount <= 1) {
                        recyclerView.setPadding(0, 0, 0, 0);
                        recyclerView.addItemDecoration(edgeDecoration);
                    } else {
                        int margin = resources.getDimensionPixelSize(R.dimen.recycler_view_tile_margin_x2);
                        recyclerView.setPadding(margin, margin, margin, margin);
                        recyclerView.addItemDecoration(gridSpacingDecoration);
                    }

                    // When the first visible position is 0 or less, including -1 for an empty
                    // list, the grid is pinned to the top and decorations recomputed, so the new
                    // spacing shows without a scroll.
                    if (gridLayoutManager.findFirstVisibleItemPosition() <= 0) {
                        gridLayoutManager.scrollToPositionWithOffset(0, 0);
                        recyclerView.invalidateItemDecorations();
                    }

                    // The layout manager's span is set only when the span changed and the fragment
                    // is still on a live activity.
                    if (spanCount != lastSpanCount) {
                        if (gridLayoutManager != null) {
                            lastSpanCount = spanCount;
                            adapter.displayMode = spanCount;
                            if (getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached()) {
                                return;
                            }

                            gridLayoutManager.setSpanCount(spanCount);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps the newest configuration so rotations and resizes recompute the columns and the
     * toolbar layout.
     */
    @Override
    final public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configuration = newConfig;
        updateGridSpan();
        ToolbarUtils.updateMenuLayout(toolbar, false, configuration);
    }

    /**
     * Returns the looked-up id as a decimal string, or null when both lookups give 0 or less or a
     * lookup throws; id 42 gives "42", which the caller splits into keys 4 and 2.
     */
    final private String getEpgLabel(int epgId, String name) {
        String channelId;
        try {
            // By epgId first and by name when that gives 0 or less, as on the other remote paths.
            int id = CacheManager.getInstance(appContext).cache.getIdByNumber(epgId);
            if (id <= 0) {
                id = CacheManager.getInstance(appContext).cache.getIdByCode(name);
            }
            channelId = id > 0 ? String.valueOf(id) : null;
        } catch (Exception ignored) {
            channelId = null;
        }
        return channelId;
    }

    /**
     * Drops pending HTTP key presses so none fire after the fragment is gone; requests already
     * sent still report to remoteCallback.
     */
    @Override
    final public void onDestroy() {
        super.onDestroy();
        setRefreshing(false);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reports the page again from the current pageState, which holds whatever the last parsed
     * response put there.
     */
    @Override
    final public void onAppIndexUpdated() {
        OmnitureTracker.trackPage(getContext(), pageState, buildTitle());
    }

    /**
     * Opens a popup with the labels of the tapped toolbar item's group. The group index is the
     * menu item's group id set when the menu was built; the chosen label's filterAction goes into
     * selectedOptions at that index, and a reload follows.
     */
    final Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        final public boolean onMenuItemClick(final MenuItem item) {
            try {
                final int filterAndSortCount = pageState.filtersAndSorts != null ? pageState.filtersAndSorts.size() : 0;
                if (filterAndSortCount > 0) {
                    final MenuItem theItem = item;

                    PopupMenu popup = new PopupMenu(getActivity(), item.getActionView(), Gravity.END);
                    // This listener returns false for every item, so the handler below goes on to
                    // its own logic.
                    PopupMenu.OnMenuItemClickListener existingListener = new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            return false;
                        }
                    };
                    final int groupId = item.getGroupId();

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        final public boolean onMenuItemClick(MenuItem item) {
                            if (existingListener != null && existingListener.onMenuItemClick(item)) {
                                return true;
                            }

                            // Popup items carry the group index as group and the label index as
                            // id, so the id picks the label directly.
                            if (item.getGroupId() == groupId) {
                                WidgetConfig config = pageState.filtersAndSorts.get(groupId);
                                int labelCount = config.components.size();
                                boolean sorted = false;

                                int k = 0;
                                for (; k < labelCount; k++) {
                                    if (k == item.getItemId()) {
                                        FilterLabels displayedLabel = config.components.get(k);
                                        // Writing this slot is what makes the next URL carry the
                                        // label's filterAction.
                                        selectedOptions[groupId] = displayedLabel.filterAction;
                                        sorted = true;
                                        break;
                                    }
                                }
                                if (sorted) {
                                    if (adapter != null) {
                                        pageState.paging = null;
                                    }

                                    // loadContent cancels the running request, so the new
                                    // selection is requested now.
                                    loading = false;
                                    loadContent();

                                    // k is still the matched index after the break; the toolbar
                                    // item is retitled at once, before the response arrives.
                                    theItem.setTitle(config.name + " " + config.components.get(k).openedName);

                                    // The icon follows the new title, as when the menu is built:
                                    // a title containing "on" shows the on icon.
                                    if (config.type.toLowerCase().equals("onoff")) {
                                        if (theItem.getTitle().toString().toLowerCase().contains("on")) {
                                            theItem.setIcon(R.drawable.ic_drawer_filter_on);
                                        } else {
                                            theItem.setIcon(R.drawable.ic_drawer_filter_off);
                                        }
                                    }
                                    ToolbarUtils.updateMenuLayout(toolbar, false, configuration);
                                    return true;
                                }
                            }

                            return false;
                        }
                    });

                    // Popup entries are numbered by label index and padded with spaces; the
                    // selected label, or the first when nothing is selected, is coloured orange.
                    Menu menu = popup.getMenu();
                    int checkedItem = 0;
                    {
                        WidgetConfig config = pageState.filtersAndSorts.get(groupId);
                        int labelCount = config.components.size();
                        for (int j = 0; j < labelCount; j++) {
                            FilterLabels displayedLabel = config.components.get(j);
                            if (selectedOptions[groupId] == null) {
                                if (j == 0) {
                                    menu.add(groupId, j, 0, SpanUtils.spanLabelWithColor("   " + displayedLabel.openedName + "  ", ResourcesCompat.getColor(resources, R.color.vc_orange, theme)));
                                } else {
                                    menu.add(groupId, j, 0, SpanUtils.spanLabel("   " + displayedLabel.openedName + "  "));
                                }
                            } else {
                                if (displayedLabel.filterAction.equals(selectedOptions[groupId])) {
                                    menu.add(groupId, j, 0, SpanUtils.spanLabelWithColor("   " + displayedLabel.openedName + "  ", ResourcesCompat.getColor(resources, R.color.vc_orange, theme)));
                                    // Remembers the selected index; with nothing selected it stays
                                    // 0, the first label.
                                    checkedItem = j;
                                } else {
                                    menu.add(groupId, j, 0, SpanUtils.spanLabel("   " + displayedLabel.openedName + "  "));
                                }
                            }
                        }
                    }
                    // Makes the group single-choice; findItem looks up by id, which is the label
                    // index, and an exception there leaves nothing checked.
                    menu.setGroupCheckable(groupId, true, true);
                    try {
                        menu.findItem(checkedItem).setChecked(true);
                    } catch (Exception ignored) {
                    }

                    popup.show();
                }
            } catch (Exception ignored) {
            }
            // Each tap is reported as handled, even with no groups or when building the popup
            // threw.
            return true;
        }
    };

    /**
     * Shared by all HTTP key presses: a success is ignored, and each failed press shows a
     * remote-control error toast, so a failed three-digit send can show up to three.
     */
    final RemoteCallback remoteCallback = new RemoteCallback() {
        @Override
        final public void onSuccess(byte[] bytes) {
        }

        @Override
        final public void onFailure(byte[] bytes) {
            ToastHelper2.showTextToast(appContext, resources.getString(R.string.remote_control_error), Toast.LENGTH_SHORT);
        }
    };
}
