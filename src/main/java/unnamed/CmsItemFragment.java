/*
 * Shows one content page as a grid list: it requests the page JSON named by the item's urlPage,
 * fills the shared pageState, then flattens its sections into adapter.items with a position code
 * on each entry that sets how many columns it spans. Page loads go through loadItems, which
 * resolves URL placeholders and may wait for recommendations, and then loadUrl, whose response
 * listener parses in onComplete and renders in onSuccess. A pagination tile swaps in a loading
 * placeholder, fetches the next page and inserts the results at the tile's spot, with loadingMore
 * allowing one such request at a time. The item action asks for confirmation, checks the local
 * download count, then runs preloadTask to resolve a stream URL, queue a download and store two
 * cover images. Column count follows screen width in updateLayout, which needs configuration, set
 * at the end of onCreateView or in onConfigurationChanged.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CmsItemFragment extends IndexedFragment implements PageFragment.PageShownListener {
    /**
     * List model shared by every load path: page loads, tile pagination and the placeholder
     * cleanup all edit adapter.items directly and then send the matching notify call themselves.
     */
    public HomeAdapter adapter;
    /**
     * Cached view tree: onCreateView inflates and wires it only once per fragment instance and
     * returns the same tree on later calls.
     */
    View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private TextView messageView;
    private AppBarLayout appBarLayout;
    private Configuration configuration;
    private SectionSpacingDecoration spacingDecoration;
    /**
     * True while a tile page request is in flight; onTileClick ignores taps until onSuccess,
     * onFailure or onNetworkUnavailable clears it.
     */
    private boolean loadingMore;
    /**
     * Holds at most one download-preparation task; a new one cancels the previous one, and
     * onDestroy cancels whichever is left.
     */
    AsyncTask<Void, Void, Void> preloadTask;
    /**
     * Placeholder until updateLayout sets 1 to 4 from the screen width; the adapter is built with
     * whatever value this holds at that moment.
     */
    private int spanCount = 100;
    /**
     * Used instead of spacingDecoration when the grid has a single column; updateLayout installs
     * exactly one of the two.
     */
    private final NoSpacingDecoration dividerDecoration = new NoSpacingDecoration();
    /**
     * Reused for every load: onComplete fills its currentPage, tracking and strates in place, and
     * onSuccess, tracking and the title parts read them back.
     */
    private final CoverPage pageState = new CoverPage();
    /**
     * Reads spanCount live, so it follows updateLayout without being reinstalled. Only a
     * ContentItem whose position is 5 takes one column; sections, other items and paging tiles
     * fill the whole row. With spanCount 3, three position-5 items share a row while a section
     * takes all 3 columns.
     */
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public final int getSpanSize(int position) {
            Object item = adapter.getItemAt(position);
            return item instanceof ContentSection ? spanCount
                    : item instanceof ContentItem ? ((ContentItem) item).position == 5 ? 1 : spanCount
                    : spanCount;
        }
    };

    /**
     * Builds the fragment with the item in its arguments; the flag that onCreate reads into
     * isCastEnabled is passed as false here, which selects the layout without an app bar.
     */
    public static CmsItemFragment newInstance(ContentItem contentItem) {
        CmsItemFragment fragment = new CmsItemFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("argument_cms_item", contentItem);
        bundle.putBoolean("argument_with_app_bar", false);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Spacing decoration is built once from the pager spacing dimension; updateLayout later
        // adds or removes it as the column count changes.
        spacingDecoration = new SectionSpacingDecoration(resources.getDimensionPixelSize(R.dimen.pager_spacing));
        // Arguments are read here, before onCreateView, because the layout choice and loadItems
        // both depend on item and isCastEnabled.
        Bundle arguments = getArguments();
        if (arguments != null) {
            item = (ContentItem) arguments.getParcelable("argument_cms_item");
            isCastEnabled = arguments.getBoolean("argument_with_app_bar", false);
        }
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle bundle) {
        // When the view is created again for the same instance, the cached tree is returned
        // without reloading; only configuration is refreshed below.
        if (rootView == null) {
            if (isCastEnabled) {
                rootView = inflater.inflate(R.layout.fragment_cms_item_with_app_bar, group, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_cms_item, group, false);
            }
            // Wiring is skipped when the activity is finishing or the fragment is being removed.
            // Because rootView is already set by then, later calls return that unwired tree.
            if (!getActivity().isFinishing() && !isRemoving()) {
                swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
                swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(resources, R.color.primary, theme),
                        ResourcesCompat.getColor(resources, R.color.red_canal_plus, theme));
                // Pull to refresh reruns the whole page load, which clears and rebuilds the
                // adapter's list.
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public final void onRefresh() {
                        loadItems();
                    }
                });
                // The adapter receives the current spanCount, which may still be the 100
                // placeholder; updateLayout later overwrites adapter.spanCount.
                adapter = new HomeAdapter(appContext, getChildFragmentManager(), spanCount, new HomeAdapter.OnHomeItemListener() {
                    @Override
                    public final void onItemClick(ContentItem contentItem) {
                        // A normal tile tap is handed to the router with the hosting activity.
                        ItemRouter.getInstance().route(getActivity(), contentItem, false);
                    }

                    @Override
                    public final void onItemAction(final ContentItem contentItem) {
                        // Any exception while building or showing the dialog is dropped, and the
                        // action then does nothing.
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
                            builder.setCancelable(true);
                            builder.setTitle(resources.getString(R.string.streams_actionRemoveFromDownloadsStringText)
                                    + " " + contentItem.title + " ?");
                            builder.setNegativeButton(resources.getString(R.string.streams_CancelButton), new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface di, int i) {
                                    di.dismiss();
                                }
                            });
                            builder.setPositiveButton(resources.getString(R.string.streams_OKButton), new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface di, int i) {
                                    // Offline taps only show a toast; no list request or listener
                                    // is set up.
                                    if (!NetworkUtils.isNetworkConnected(appContext)) {
                                        Toast.makeText(appContext, resources.getString(R.string.streams_offline_network_error), Toast.LENGTH_SHORT).show();
                                    } else {
                                        StreamDatabase database = ApiManager.getInstance(appContext).client.store;
                                        // Correlation id for this request: the listener below
                                        // reacts only to a list delivered with the same id, so
                                        // refreshes started elsewhere are ignored.
                                        final int requestId = StreamDatabase.nextRequestId();
                                        // The listener is registered before requestRefresh is
                                        // called, so a list delivered right away for this id is
                                        // still seen.
                                        ApiManager.getInstance(appContext).client.store.addListListener(new StreamDatabase.ListListener() {
                                            @Override
                                            public final void onListLoaded(ArrayList<DownloadItem> list, int position) {
                                                // Lists with other ids leave the listener
                                                // registered; it removes itself only after handling
                                                // its own id.
                                                if (position == requestId) {
                                                    // Limit check: with maxLocalContents 10, a list of 9
                                                    // starts preparation and a list of 10 shows the
                                                    // limit toast.
                                                    if (list.size() < ApiConfigLoader.state.download.maxLocalContents) {
                                                        // Only one preparation runs at a time; a pending one
                                                        // is cancelled before its replacement is created.
                                                        if (preloadTask != null) {
                                                            preloadTask.cancel(true);
                                                            preloadTask = null;
                                                        }
                                                        // Raw AsyncTask whose fields connect the background
                                                        // and UI halves: fetchStream fills videoUrl and
                                                        // errorInfo, and onPostExecute reads them.
                                                        preloadTask = new AsyncTask() {
                                                            String videoUrl;
                                                            final ErrorInfo errorInfo = new ErrorInfo();

                                                            {
                                                                // A null videoUrl is what tells onPostExecute that
                                                                // no stream was found.
                                                                videoUrl = null;
                                                            }

                                                            @Override
                                                            protected final Object doInBackground(Object[] params) {
                                                                return fetchStream();
                                                            }

                                                            @Override
                                                            protected final void onPostExecute(Object result) {
                                                                // A resolved URL starts the client for this content
                                                                // when the client is enabled and the device is
                                                                // online; with no URL, the error dialog is shown
                                                                // only if the response carried an error title.
                                                                if (!TextUtils.isEmpty(videoUrl)) {
                                                                    if (ApiManager.getInstance(appContext).client.enabled) {
                                                                        if (NetworkUtils.isNetworkConnected(appContext)) {
                                                                            ApiManager.getInstance(appContext).client.startFromUrl(contentItem.contentId);
                                                                        } else {
                                                                            Toast.makeText(appContext, CmsItemFragment.this.getString(R.string.streams_offline_network_error), Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                } else if (!TextUtils.isEmpty(errorInfo.title)) {
                                                                    ErrorInfo.showInfoDialog(getActivity(), rootView, errorInfo);
                                                                }
                                                            }

                                                            // Runs on the background thread: resolves the media
                                                            // URL, requests the detail JSON synchronously,
                                                            // queues the download, then stores two cover images.
                                                            // It returns null in every case; results travel
                                                            // through videoUrl and errorInfo.
                                                            private Void fetchStream() {
                                                                try {
                                                                    int duration = 0;
                                                                    String url = contentItem.onClick.urlMedias;
                                                                    // Both substitutions use plain text replacement:
                                                                    // "{ECK}" becomes the player value from config, and
                                                                    // a URL ending in "pfv={FORMAT}" ends in "pfv=hls"
                                                                    // afterwards.
                                                                    if (url.contains("{ECK}")) {
                                                                        url = url.replace("{ECK}", ApiConfigLoader.state.player.eckAtg);
                                                                    }
                                                                    if (url.contains("pfv={FORMAT}")) {
                                                                        url = url.replace("pfv={FORMAT}", "pfv=hls");
                                                                    }
                                                                    // Blocking variant of sendSync with no listener; it
                                                                    // runs inside doInBackground, off the main thread.
                                                                    byte[] bs = tokenRequester.sendSync(
                                                                            appContext,
                                                                            true,
                                                                            url,
                                                                            null, null, 1
                                                                    );
                                                                    // Bytes are decoded with the platform default
                                                                    // charset; the same body is parsed several times
                                                                    // below.
                                                                    String body = new String(bs);
                                                                    // Tries to read the body as an error object. The
                                                                    // first missing key throws and is ignored, so fields
                                                                    // already set stay set: a body with a title but no
                                                                    // code fills only the title.
                                                                    try {
                                                                        JSONObject object = new JSONObject(body);
                                                                        errorInfo.title = object.getString("title");
                                                                        errorInfo.code = String.valueOf(object.getInt("code"));
                                                                        errorInfo.text = object.getString("message");
                                                                    } catch (Exception e) {
                                                                    }
                                                                    DetailResponse response = new DetailResponse();
                                                                    // Parses the same bytes as a detail response; if
                                                                    // that throws, the outer catch ends the task with
                                                                    // nothing queued and no images stored.
                                                                    DetailResponse.populate(response, new JSONObject(new String(bs)));
                                                                    // Only the first video is used. Its duration comes
                                                                    // from detail.informations.duration, and optInt
                                                                    // gives 0 when that key is missing.
                                                                    if (response.detail.informations.videos.size() > 0) {
                                                                        videoUrl = response.detail.informations.videos.get(0).videoURL;
                                                                        duration = new JSONObject(body).getJSONObject("detail").getJSONObject("informations").optInt("duration");
                                                                    }
                                                                    // Queues the download under the item's id with its
                                                                    // titles, the resolved URL, the duration found above
                                                                    // and the storage path from preferences.
                                                                    ApiManager.getInstance(appContext).client.enqueueDownload(contentItem.contentId, contentItem.title,
                                                                            contentItem.subtitle, null, null,
                                                                            0, 0, false, 0, duration, videoUrl, AppPreferences.getSdcardStoragePath(appContext)
                                                                    );
                                                                    // Analytics event is sent only after the enqueue
                                                                    // call returned without throwing.
                                                                    App.get(getContext()).trackEvent(AnalyticsEvent.Event.event43);
                                                                } catch (Exception e) {
                                                                    // Any failure in the steps above ends the task here;
                                                                    // onPostExecute still runs and sees whatever
                                                                    // videoUrl and errorInfo hold at that point.
                                                                    return null;
                                                                }

                                                                // Picasso's get() loads synchronously, which is
                                                                // allowed here because this runs in doInBackground.
                                                                // Each image has its own try so that one failing
                                                                // does not stop the other.
                                                                try {
                                                                    Bitmap bitmap = Picasso.with(appContext)
                                                                            .load(contentItem.imageUrl)
                                                                            .get();
                                                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                                    // Both stored images are WEBP at quality 100; this
                                                                    // first one keeps the size it was loaded at.
                                                                    bitmap.compress(Bitmap.CompressFormat.WEBP, 100, stream);
                                                                    ApiManager.getInstance(appContext).client.store.setBitmap34(contentItem.contentId, stream.toByteArray());
                                                                } catch (Exception e) {
                                                                }
                                                                try {
                                                                    // Second copy is resized to 640 by 360 before it is
                                                                    // stored under the other store key.
                                                                    Bitmap bitmap = Picasso.with(appContext)
                                                                            .load(contentItem.imageUrl)
                                                                            .resize(640, 360)
                                                                            .get();
                                                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                                    bitmap.compress(Bitmap.CompressFormat.WEBP, 100, stream);
                                                                    ApiManager.getInstance(appContext).client.store.setBitmap169(contentItem.contentId, stream.toByteArray());
                                                                } catch (Exception e) {
                                                                }
                                                                return null;
                                                            }
                                                        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                                                    } else {
                                                        // Limit message shows the configured maximum between
                                                        // two localized strings.
                                                        Toast.makeText(appContext, resources.getString(R.string.downloads_error_max_item)
                                                                + " " + ApiConfigLoader.state.download.maxLocalContents + " " + resources.getString(R.string.downloads_error_downloaded), Toast.LENGTH_SHORT).show();
                                                    }
                                                    // Self-removal happens only for the matching id,
                                                    // after either branch has run.
                                                    ApiManager.getInstance(appContext).client.store.removeListListener(this);
                                                }
                                            }
                                        });
                                        // Triggers the list delivery that the listener above waits
                                        // for.
                                        ApiManager.getInstance(appContext).client.store.requestRefresh(requestId);
                                    }
                                    // The dialog is closed in both the offline and the online
                                    // branch.
                                    di.dismiss();
                                }
                            });
                            builder.create().show();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public final void onTileClick(final Pagination pagination, final int position) {
                        // Taps that arrive while a page is loading are dropped rather than queued.
                        if (!loadingMore) {
                            loadingMore = true;
                            ContentItem loading = new ContentItem();
                            // The "loading" image URL marks the placeholder; onSuccess scans for
                            // this marker to remove it.
                            loading.imageUrl = "loading";
                            HomeAdapter homeAdapter = adapter;
                            // Remove then add at the same index swaps the tile in place, so only a
                            // change notification is needed and the item count stays the same.
                            homeAdapter.items.remove(position);
                            homeAdapter.items.add(position, loading);
                            homeAdapter.notifyItemChanged(position);
                            final String url = pagination.buildPageUrl();
                            // Listener state: onComplete fills listPage and items from the body,
                            // and onSuccess inserts items into the adapter and tracks listPage.
                            tokenRequester.sendSync(appContext, true, url, null, null, 1, new HttpClient.ResponseListener() {
                                final ListPage listPage = new ListPage();
                                final ArrayList<Object> items = new ArrayList<>();

                                @Override
                                public final void onComplete(byte[] bs) {
                                    int index = 0;
                                    try {
                                        ListPage.populateFromJson(listPage, new JSONObject(new String(bs)));
                                        if (listPage.paging != null) {
                                            // Records the URL of this request on the returned
                                            // paging object, which is appended below as the next
                                            // tile.
                                            listPage.paging.pageUrl = url;
                                        }
                                        // Null or empty contents both give a count of 0, so the
                                        // loop adds nothing.
                                        int count = listPage.contents != null && listPage.contents.size() > 0 ? listPage.contents.size() : 0;
                                        for (; index < count; index++) {
                                            // Position 5 makes each new item a one-column cell in
                                            // spanSizeLookup.
                                            listPage.contents.get(index).position = 5;
                                            items.add(listPage.contents.get(index));
                                        }
                                        // A next tile is added only when entries remain past this
                                        // page: with indexEnd 19 and 50 total, 19 < 49 adds it;
                                        // with indexEnd 49, none is added.
                                        if (listPage.paging != null && listPage.paging.indexEnd < pagination.totalAvailableContents - 1) {
                                            items.add(listPage.paging);
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public final void onSuccess(byte[] bs) {
                                    HomeAdapter homeAdapter = adapter;
                                    int index = position;
                                    ArrayList<Object> list = items;
                                    if (list != null) {
                                        // Insertion at the tile's old index pushes the placeholder
                                        // down: with the tile at 10 and 20 new items, the items
                                        // take 10 to 29 and the placeholder moves to 30.
                                        homeAdapter.items.addAll(index, list);
                                        homeAdapter.notifyItemRangeInserted(index, list.size());
                                    }
                                    int itemCount = adapter.getItemCount();
                                    // Finds the "loading" marker by scanning the whole list, since
                                    // its index has shifted by the number of inserted items.
                                    for (int j = 0; j < itemCount; j++) {
                                        if (adapter.getItemAt(j) instanceof ContentItem) {
                                            ContentItem child = (ContentItem) adapter.getItemAt(j);
                                            if (!TextUtils.isEmpty(child.imageUrl) && child.imageUrl.equals("loading")) {
                                                HomeAdapter currentAdapter = adapter;
                                                currentAdapter.items.remove(j);
                                                currentAdapter.notifyItemRemoved(j);
                                            }
                                        }
                                    }
                                    // Cleared after the list edits so another tile tap can start
                                    // the next page.
                                    loadingMore = false;
                                    // Tracks the page just loaded, using listPage rather than the
                                    // main pageState.
                                    OmnitureTracker.trackPage(getContext(), listPage, buildTitle());
                                }

                                @Override
                                public final void onFailure(int code, byte[] bs) {
                                    // Failure only clears the flag; the list is left as it is.
                                    loadingMore = false;
                                }

                                @Override
                                public final void onNetworkUnavailable() {
                                    loadingMore = false;
                                    // Unlike onFailure, a missing network is reported to the user
                                    // with a toast.
                                    ToastHelper2.showTextToast(appContext, resources.getString(R.string.global_NetworkAccessErrorTitleStringText), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                });
                // Spacing decoration reads item types from the adapter to decide where gaps go.
                spacingDecoration.dataSource = adapter;
                // Message view is optional in the layout; every later use checks for null.
                messageView = (TextView) swipeRefresh.findViewById(R.id.message);
                if (messageView != null) {
                    messageView.setTypeface(SpanUtils.typefaceRegular);
                    messageView.setVisibility(View.GONE);
                }
                recyclerView = (RecyclerView) swipeRefresh.findViewById(R.id.recyclerView);
                // Grid is created with the current spanCount; updateLayout later sets the real
                // count.
                layoutManager = new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false);
                try {
                    // Span lookup is installed only while the fragment is still attached; without
                    // it each item would take one column.
                    if (getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                        layoutManager.setSpanSizeLookup(spanSizeLookup);
                    }
                } catch (Exception e) {
                }
                if (recyclerView != null && layoutManager != null) {
                    // The list stays hidden until the first page has been rendered, when onSuccess
                    // fades it in.
                    recyclerView.setVisibility(View.GONE);
                    // Zero change duration makes in-place updates, such as the tile-to-placeholder
                    // swap, redraw without a crossfade.
                    recyclerView.getItemAnimator().setChangeDuration(0);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    // configuration is assigned only at the end of this method or in
                    // onConfigurationChanged, so on a first pass this call may return without
                    // changes; onResume calls it again.
                    updateLayout();
                }
                // Flag taken from the arguments: the app bar layout gets a toolbar with either a
                // title or a logo, and a cast button.
                if (isCastEnabled) {
                    appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
                    Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
                    if (toolbar != null && appBarLayout != null) {
                        appBarLayout.setVisibility(View.VISIBLE);
                        toolbar.setTitle(null);
                        toolbar.setNavigationIcon(R.drawable.icn_back);
                        final TextView titleView = (TextView) rootView.findViewById(R.id.title);
                        final ImageView logoView = (ImageView) rootView.findViewById(R.id.logo);
                        if (titleView != null && logoView != null) {
                            titleView.setTypeface(SpanUtils.typefaceRegular);
                            // Text title is used when there is no click target, no logo URL, or
                            // the logo URL contains that file name; otherwise the logo is loaded,
                            // with the title as the fallback on error.
                            if (item.onClick == null || TextUtils.isEmpty(item.onClick.displayLogo) || item.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
                                titleView.setText(item.displayName);
                                titleView.setVisibility(View.VISIBLE);
                                logoView.setVisibility(View.GONE);
                            } else {
                                Picasso.with(appContext).load(item.onClick.displayLogo).into(logoView, new Callback() {
                                    @Override
                                    public final void onSuccess() {
                                        titleView.setVisibility(View.GONE);
                                        logoView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public final void onError() {
                                        titleView.setText(item.displayName);
                                        titleView.setVisibility(View.VISIBLE);
                                        logoView.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                        try {
                            // Inside MainActivity, and only while isCastReady is false, the
                            // activity sets up the toolbar and can ask for the app bar to expand;
                            // in every other case the toolbar gets a back arrow that calls
                            // onBackPressed.
                            if (getActivity() instanceof MainActivity && !isCastReady) {
                                ((MainActivity) getActivity()).setupToolbar(toolbar, new MainActivity.ToolbarCallback() {
                                    @Override
                                    public final void onExpandRequested() {
                                        if (appBarLayout != null) {
                                            appBarLayout.setExpanded(true);
                                        }
                                    }
                                });
                            } else {
                                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View view) {
                                        try {
                                            getActivity().onBackPressed();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Stores the cast button from this layout in the inherited field; layouts
                    // without an app bar do not reach this line.
                    castButton = (MediaRouteButton) rootView.findViewById(R.id.media_route_button);
                }
                // First page load, done once because it sits inside the rootView == null branch.
                loadItems();
            }
        }
        try {
            // Captured on every call, including when the cached view is reused, so the next
            // updateLayout uses the current width.
            configuration = getActivity().getResources().getConfiguration();
        } catch (Exception e) {
        }
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Applies the column count now that configuration is known, and rebuilds bound views when
        // the adapter reports a special item.
        updateLayout();
        if (adapter != null && adapter.hasSpecialItem()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posting sends the change through the view's message queue, so callbacks that are not on the
     * UI thread can call this too.
     */
    private void showRefresh(final boolean refreshing) {
        if (swipeRefresh != null) {
            swipeRefresh.post(new Runnable() {
                @Override
                public final void run() {
                    swipeRefresh.setRefreshing(refreshing);
                }
            });
        }
    }

    /**
     * Requires an item with a non-empty urlPage; without one nothing loads and the refresh
     * indicator is not shown.
     */
    private void loadItems() {
        if (item == null || item.onClick == null || TextUtils.isEmpty(item.onClick.urlPage)) {
            return;
        }
        if (adapter != null) {
            adapter.getItemCount();
        }
        showRefresh(true);
        final String url = item.onClick.urlPage;
        if (!TextUtils.isEmpty(url)) {
            final String resolvedUrl;
            // Checked on the raw URL before substitution, to decide whether recommendations must
            // be loaded first.
            final boolean contains = url.contains("{eureka}");
            // Token is built once and kept in a static field, so later pages reuse it without
            // reading PassManager again.
            if (TextUtils.isEmpty(MenuTreeManager.eureka)) {
                try {
                    // Value is the number, "|2|", and characters 1 and 2 of the pass token
                    // (substring(1, 3) of "abcdef" is "bc"), URL-encoded twice; each "|" becomes
                    // "%7C" and then "%257C".
                    MenuTreeManager.eureka = URLEncoder.encode(
                            URLEncoder.encode(PassManager
                                            .getCgaNumber(appContext) + "|2|" + PassManager.getPassToken(appContext).substring(1, 3),
                                    "ISO-8859-1"), "ISO-8859-1"
                    );
                    AppPreferences.setPersoToken(appContext, MenuTreeManager.eureka);
                } catch (Exception e) {
                    // If building fails, for example because a call throws, the value saved by an
                    // earlier run is used instead.
                    MenuTreeManager.eureka = AppPreferences.getPersoToken(appContext);
                }
            }
            // Both placeholders get the same value; when it is still empty, the URL is passed on
            // with its placeholders unchanged.
            resolvedUrl = (TextUtils.isEmpty(MenuTreeManager.eureka)) ? url
                    : url.replace("{eureka}", MenuTreeManager.eureka).replace("{ead}", MenuTreeManager.eureka);
            // A URL that uses the token waits for the recommendations to load before it is
            // requested; any other URL is requested right away.
            if (!contains || MenuTreeManager.recommendations != null) {
                loadUrl(resolvedUrl);
            } else {
                MenuTreeManager.loadRecommendations(appContext, new MenuTreeManager.RefreshCallback() {
                    @Override
                    public final void onFinished() {
                        loadUrl(resolvedUrl);
                    }
                });
            }
        } else {
            showRefresh(false);
            if (messageView != null) {
                messageView.setText(resources.getString(R.string.global_OfflineMessageStringText));
                if (adapter != null && adapter.getItemCount() <= 0) {
                    messageView.setVisibility(View.VISIBLE);
                } else {
                    messageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Cancels every request pending on the shared tokenRequester, tile page loads included, before
     * starting the page request.
     */
    private void loadUrl(final String url) {
        tokenRequester.cancelAll();
        requestToken(new TokenCallback() {
            @Override
            public final void onTokenReceived(String token) {
                // Token placeholder is filled only when a token arrived; an empty token leaves
                // "{token}" in the URL.
                final String resolvedUrl = (TextUtils.isEmpty(token)) ? url : url.replace("{token}", token);
                tokenRequester.sendSync(appContext, true, resolvedUrl, null, null, 1, new HttpClient.ResponseListener() {
                    @Override
                    public final void onComplete(byte[] bs) {
                        // Parses into the shared pageState in place. A body that is not valid JSON
                        // returns early and leaves the previous page data for onSuccess to render
                        // again.
                        CoverPage coverPage;
                        JSONObject root;
                        try {
                            coverPage = pageState;
                            root = new JSONObject(new String(bs));
                        } catch (Exception e) {
                            return;
                        }
                        try {
                            // currentPage and tracking reuse their existing objects when present,
                            // so populate writes over the values from the last load.
                            JSONObject currentPageJson = root.optJSONObject("currentPage");
                            if (currentPageJson != null) {
                                if (coverPage.currentPage == null) {
                                    coverPage.currentPage = new DisplayConfig();
                                }
                                DisplayConfig.populateFromJson(coverPage.currentPage, currentPageJson);
                            }
                            JSONObject trackingJson = root.optJSONObject("tracking");
                            if (trackingJson != null) {
                                if (coverPage.tracking == null) {
                                    coverPage.tracking = new AnalyticsInfo();
                                }
                                AnalyticsInfo.parse(coverPage.tracking, trackingJson);
                            }
                            // A non-empty array replaces the sections; a missing array clears the
                            // old ones.
                            JSONArray array = root.optJSONArray("strates");
                            if (array != null) {
                                if (array.length() > 0) {
                                    if (coverPage.strates == null) {
                                        coverPage.strates = new ArrayList<>();
                                    } else {
                                        coverPage.strates.clear();
                                    }
                                }
                                ContentSection.parseList(coverPage.strates, array);
                            } else if (coverPage.strates != null) {
                                coverPage.strates.clear();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public final void onSuccess(byte[] bs) {
                        // The server redirected to another page: remember it and let the activity reopen it
                        if (pageState.currentPage != null
                                && item != null
                                && item.onClick != null
                                && !TextUtils.isEmpty(pageState.currentPage.path)
                                && !TextUtils.isEmpty(item.onClick.path)
                                && !pageState.currentPage.path.equals(item.onClick.path)) {
                            // Stores the new path on the item, so the reopened item and any later
                            // load use it.
                            item.onClick.path = pageState.currentPage.path;
                            // The activity reopens the item only when it is MainActivity and the
                            // app bar flag is set; otherwise rendering continues below with the
                            // updated path.
                            if (getActivity() instanceof MainActivity && isCastEnabled) {
                                ((MainActivity) getActivity()).openItem(item, true);
                                return;
                            }
                        }
                        // Passes the page config to the inherited indexPage.
                        if (pageState != null && pageState.currentPage != null) {
                            indexPage(pageState.currentPage);
                        }
                        // Pull to refresh is enabled only when the page config asks for it.
                        swipeRefresh.setEnabled(pageState.currentPage != null && pageState.currentPage.pullToRefresh);
                        HomeAdapter homeAdapter = adapter;
                        List<ContentSection> sections = pageState.strates;
                        int itemCount = homeAdapter.getItemCount();
                        // Old entries are cleared and reported removed using the count taken
                        // before the clear; the rebuilt list is reported in one insert at the end.
                        homeAdapter.items.clear();
                        homeAdapter.notifyItemRangeRemoved(0, itemCount);
                        int size = sections != null ? sections.size() : 0;
                        for (int i = 0; i < size; i++) {
                            ContentSection section = sections.get(i);
                            int contentCount;
                            if (section.contents != null) {
                                contentCount = section.contents.size();
                            } else {
                                contentCount = 0;
                            }
                            // Flattens each section by display type and stamps position codes for
                            // the adapter and spanSizeLookup: 4 for a lone item, 2 for full-row
                            // items, 5 for one-column cells, 6 for headers. Whole sections are
                            // added for some types, and types not listed are skipped.
                            switch (section.displayType) {
                                case 1:
                                    // Exactly one content becomes a standalone item with position
                                    // 4; zero or several contents add the section itself.
                                    if (contentCount < 2 && contentCount > 0) {
                                        section.contents.get(0).position = 4;
                                        homeAdapter.items.add(section.contents.get(0));
                                        break;
                                    }
                                    homeAdapter.items.add(section);
                                    break;
                                case 2:
                                    // Each child becomes its own entry with position 2, which
                                    // takes a full row.
                                    for (int j = 0; j < contentCount; j++) {
                                        ContentItem child = section.contents.get(j);
                                        child.position = section.displayType;
                                        homeAdapter.items.add(child);
                                    }
                                    break;
                                case 3:
                                    // When screenSizeClass is 1, the section is rewritten as type
                                    // 5 and expanded into a header plus one-column cells; on other
                                    // screens the section is added whole.
                                    if (ScreenUtils.screenSizeClass == 1) {
                                        section.displayType = 5;
                                        // Without a button, a header is added only when there are
                                        // contents; with a button, the header is added even when
                                        // the section is empty.
                                        if (section.button == null) {
                                            if (contentCount > 0) {
                                                ContentItem header = new ContentItem();
                                                header.title = section.title;
                                                header.position = 6;
                                                homeAdapter.items.add(header);
                                                for (int j = 0; j < contentCount; j++) {
                                                    ContentItem child = section.contents.get(j);
                                                    child.position = section.displayType;
                                                    child.extras = section.displayParameters;
                                                    homeAdapter.items.add(child);
                                                }
                                                // Paging tile is appended when more contents exist
                                                // than were shown: 12 of 30 adds it, 30 of 30 does
                                                // not.
                                                if (section.paging != null && !TextUtils.isEmpty(section.paging.pageUrl)
                                                        && section.paging.totalAvailableContents > 0
                                                        && contentCount < section.paging.totalAvailableContents) {
                                                    homeAdapter.items.add(section.paging);
                                                }
                                            }
                                        } else {
                                            ContentItem header = new ContentItem();
                                            header.title = section.title;
                                            // Header label adds a count in brackets, taking
                                            // nbResults first and the paging total next: a button
                                            // title "More", nbResults 0 and a paging total of 42
                                            // gives "More (42)".
                                            if (section.nbResults > 0) {
                                                header.displayName = section.button.title + " (" + section.nbResults + ")";
                                            } else if (section.paging != null && section.paging.totalAvailableContents > 0) {
                                                header.displayName = section.button.title + " (" + section.paging.totalAvailableContents + ")";
                                            } else {
                                                header.displayName = section.button.title;
                                            }
                                            header.position = 6;
                                            header.onClick = section.button.onClick;
                                            homeAdapter.items.add(header);
                                            if (contentCount > 0) {
                                                for (int j = 0; j < contentCount; j++) {
                                                    ContentItem child = section.contents.get(j);
                                                    child.position = section.displayType;
                                                    child.extras = section.displayParameters;
                                                    homeAdapter.items.add(child);
                                                }
                                                if (section.paging != null && !TextUtils.isEmpty(section.paging.pageUrl)
                                                        && section.paging.totalAvailableContents > 0
                                                        && contentCount < section.paging.totalAvailableContents) {
                                                    homeAdapter.items.add(section.paging);
                                                }
                                            }
                                        }
                                    } else {
                                        homeAdapter.items.add(section);
                                    }
                                    break;
                                case 5:
                                    // Same expansion as the narrow-screen branch of type 3,
                                    // applied here on every screen size.
                                    if (section.button == null) {
                                        if (contentCount > 0) {
                                            ContentItem header = new ContentItem();
                                            header.title = section.title;
                                            header.position = 6;
                                            homeAdapter.items.add(header);
                                            for (int j = 0; j < contentCount; j++) {
                                                ContentItem child = section.contents.get(j);
                                                child.position = section.displayType;
                                                child.extras = section.displayParameters;
                                                homeAdapter.items.add(child);
                                            }
                                            if (section.paging != null && !TextUtils.isEmpty(section.paging.pageUrl)
                                                    && section.paging.totalAvailableContents > 0
                                                    && contentCount < section.paging.totalAvailableContents) {
                                                homeAdapter.items.add(section.paging);
                                            }
                                        }
                                    } else {
                                        ContentItem header = new ContentItem();
                                        header.title = section.title;
                                        if (section.nbResults > 0) {
                                            header.displayName = section.button.title + " (" + section.nbResults + ")";
                                        } else if (section.paging != null && section.paging.totalAvailableContents > 0) {
                                            header.displayName = section.button.title + " (" + section.paging.totalAvailableContents + ")";
                                        } else {
                                            header.displayName = section.button.title;
                                        }
                                        header.position = 6;
                                        header.onClick = section.button.onClick;
                                        homeAdapter.items.add(header);
                                        if (contentCount > 0) {
                                            for (int j = 0; j < contentCount; j++) {
                                                ContentItem child = section.contents.get(j);
                                                child.position = section.displayType;
                                                child.extras = section.displayParameters;
                                                homeAdapter.items.add(child);
                                            }
                                            if (section.paging != null && !TextUtils.isEmpty(section.paging.pageUrl)
                                                    && section.paging.totalAvailableContents > 0
                                                    && contentCount < section.paging.totalAvailableContents) {
                                                homeAdapter.items.add(section.paging);
                                            }
                                        }
                                    }
                                    break;
                                case 9:
                                    // Every child is first stamped with 9; the narrow branch below
                                    // then overrides that with 5.
                                    for (int j = 0; j < contentCount; j++) {
                                        section.contents.get(j).position = section.displayType;
                                    }
                                    // 432 dp is also the upper bound of the one-column layout in
                                    // updateLayout. Wider screens show the section whole as type
                                    // 3, and narrower ones get a header plus one-column cells.
                                    if (homeAdapter.context.getResources().getConfiguration().screenWidthDp > 432) {
                                        section.displayType = 3;
                                        homeAdapter.items.add(section);
                                    } else {
                                        ContentItem header = new ContentItem();
                                        header.title = section.title;
                                        header.position = 6;
                                        homeAdapter.items.add(header);
                                        for (int j = 0; j < contentCount; j++) {
                                            ContentItem child = section.contents.get(j);
                                            child.position = 5;
                                            child.extras = section.displayParameters;
                                            homeAdapter.items.add(child);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // A single insert notification covers everything added above, after the
                        // earlier removal of the old count.
                        homeAdapter.notifyItemRangeInserted(0, homeAdapter.getItemCount());
                        // Reveals the list that was hidden when the view was set up.
                        ScrollHelper.fadeIn(recyclerView, 250, 0);
                        showRefresh(false);
                        if (messageView != null) {
                            // Empty-page message appears only when nothing was added.
                            if (adapter != null && adapter.getItemCount() <= 0) {
                                messageView.setText(resources.getString(R.string.global_OfflineMessageStringText));
                                messageView.setVisibility(View.VISIBLE);
                            } else {
                                messageView.setVisibility(View.GONE);
                            }
                        }
                        // Page tracking happens here only when flagTen is off; when it is on,
                        // onShown tracks instead.
                        if (!FeatureFlags.flagTen) {
                            OmnitureTracker.trackPage(getContext(), pageState, buildTitle());
                        }
                    }

                    @Override
                    public final void onFailure(int code, byte[] bs) {
                        // The message text is set even when it stays hidden, so it is ready if the
                        // list is empty.
                        showRefresh(false);
                        if (messageView != null) {
                            messageView.setText(resources.getString(R.string.global_OfflineMessageStringText));
                            if (adapter != null && adapter.getItemCount() <= 0) {
                                messageView.setVisibility(View.VISIBLE);
                            } else {
                                messageView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public final void onNetworkUnavailable() {
                        showRefresh(false);
                        if (messageView != null) {
                            messageView.setText(resources.getString(R.string.global_NetworkAccessErrorTitleStringText));
                            if (adapter != null && adapter.getItemCount() <= 0) {
                                messageView.setVisibility(View.VISIBLE);
                            } else {
                                messageView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Column count by width in dp: 0 to 432 gives 1, 433 to 635 gives 2, 636 to 838 gives 3, and
     * anything else, a negative width included, gives 4. For example, 600 dp gives 2 columns. It
     * does nothing until configuration is set, and any exception is dropped.
     */
    private void updateLayout() {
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
                if (adapter != null && recyclerView != null && layoutManager != null) {
                    // Both decorations are removed before one is added, so repeated calls never
                    // stack spacing.
                    recyclerView.removeItemDecoration(spacingDecoration);
                    recyclerView.removeItemDecoration(dividerDecoration);
                    if (spanCount <= 1) {
                        recyclerView.addItemDecoration(dividerDecoration);
                    } else {
                        recyclerView.addItemDecoration(spacingDecoration);
                    }
                    // When the first visible position is 0 or -1 (nothing laid out), the list is
                    // pinned to its very top before the new span count applies.
                    if (layoutManager.findFirstVisibleItemPosition() <= 0) {
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    }
                    recyclerView.invalidateItemDecorations();
                    if (getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                        // Span count is set only while attached, but adapter.spanCount is still
                        // updated, so the adapter can differ from the grid when detached.
                        layoutManager.setSpanCount(spanCount);
                    }
                    adapter.spanCount = spanCount;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Keeps the new configuration for later updateLayout calls, then relayouts now and rebinds
        // when the adapter has a special item.
        configuration = config;
        updateLayout();
        if (adapter != null && adapter.hasSpecialItem()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the refresh spinner and cancels the preparation task; cancel(true) also interrupts
        // its background thread.
        showRefresh(false);
        if (preloadTask != null) {
            preloadTask.cancel(true);
            preloadTask = null;
        }
    }

    @Override
    public final void onAppIndexUpdated() {
        // Tracks the page with the current pageState and the title built from the parts below.
        OmnitureTracker.trackPage(getContext(), pageState, buildTitle());
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public final String getPart1() {
        // Title parts come from the loaded page and the item, and they are null until a page has
        // been parsed.
        return pageState != null && pageState.currentPage != null ? pageState.currentPage.path : null;
    }

    @Override
    public final String getPart2() {
        return pageState != null && pageState.currentPage != null ? pageState.currentPage.displayName : null;
    }

    @Override
    public final String getPart3() {
        return item != null ? item.displayName : null;
    }

    @Override
    public final String getPart4() {
        return null;
    }

    @Override
    public final int getPartCount() {
        // Three parts are declared, matching the three getters that can return values; getPart4
        // returns null.
        return Constants.TitlePartCount.THREE;
    }

    @Override
    public final void onShown() {
        // When flagTen is on, tracking happens whenever the page is shown, with no page object,
        // instead of after each load in onSuccess.
        if (FeatureFlags.flagTen) {
            OmnitureTracker.trackWithSource(getContext(), (Page) null, buildTitle());
        }
    }
}
