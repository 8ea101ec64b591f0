/*
 * Shows a paged, filterable grid of content items fetched for the clicked item's page URL, and
 * lets a long press queue an item for download. loadItems gets a token and builds the first-page
 * or next-page URL. It hands that URL to requestItems, which appends the selected filter options
 * and sends the request; on success it rebuilds the toolbar filter menu and appends the page to
 * the adapter behind a trailing "loading" placeholder row. The scroll listener calls
 * loadItems(false) near the end of the list, while swipe refresh, a filter choice and the first
 * view creation call loadItems(true), and the loading flag keeps one load in flight at a time.
 * applySpanCount sets the column count from screen width, and tracking is sent when the page is
 * shown or, when FeatureFlags.flagTen is off and tracking data hasn't arrived, after the next
 * successful load.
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
import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Uses inherited fields (item, resources, theme, appContext, tokenRequester, isCastEnabled,
 * isCastReady, castButton). item must be set from the arguments before onCreateView, which reads
 * item.onClick when isCastEnabled is set.
 */
public final class ContentListFragment extends IndexedFragment implements PageFragment.PageShownListener {
    /**
     * One entry per filter/sort widget, holding the filterAction chosen in it; null means no
     * choice yet, which the menus show as the widget's first option. onSuccess allocates the array
     * from the first response with filters, and every request URL gets its non-empty entries
     * appended.
     */
    String[] selectedOptions;
    /**
     * Column count of the grid. The layout manager and adapter are first built with 100.
     * applySpanCount replaces it with 1 to 4 once a Configuration is known; on first creation that
     * is only at onResume, because onCreateView assigns configuration after its own applySpanCount
     * call.
     */
    private int spanCount = 100;
    /**
     * Last span count pushed to the layout manager. Starting at 0 means the first applySpanCount
     * that has a configuration always pushes its value.
     */
    private int lastSpanCount = 0;
    private SpacingDecoration2 largeSpacingDecoration;
    private final NoSpacingDecoration smallSpacingDecoration = new NoSpacingDecoration();
    private String parentDisplayName;
    private GridLayoutManager gridLayoutManager;
    /**
     * Background task of the latest download request; a new request cancels the previous one, and
     * onDestroy cancels it too.
     */
    AsyncTask<Void, Void, Void> loadTask;
    RecyclerView recyclerView;
    private AppBarLayout appBar;
    Configuration configuration;
    View rootView;
    ContentAdapter contentAdapter;
    /**
     * Set by onShown when the page is shown before its tracking data has arrived; the next
     * successful load then sends the tracking and clears it.
     */
    boolean pendingReload = false;
    Toolbar toolbar;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyText;
    /**
     * Last parsed response, with paging, filter widgets, contents, current page and tracking.
     * onComplete refills it from each response and onSuccess reads it; the adapter, not this
     * object, keeps the accumulated rows.
     */
    final ListPage pageData = new ListPage();
    /**
     * When true, onSuccess skips indexPage; newInstance sets it through the arguments.
     */
    public boolean dontAppIndex;
    /**
     * Keeps one page load in flight: loadItems sets it and returns early while it is set. Each end
     * of a load clears it: success, failure, no network, or an empty path.
     */
    boolean loading;
    /**
     * True while the adapter ends with the "loading" placeholder row. onSuccess removes that row
     * before appending the next page only when this is set.
     */
    boolean hasMore = false;
    /**
     * Each toolbar item stands for one filter widget, so a click opens that widget's options popup
     * and is reported as handled.
     */
    final Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {

        @Override
        public final boolean onMenuItemClick(MenuItem itemClicked) {
            showFilterMenu(itemClicked);
            return true;
        }
    };
    /**
     * Starts the next page when the last visible position comes within 15 of the adapter's count.
     * Example: with 40 rows and position 25 visible, 25 >= 40 - 15 loads more; at position 24
     * nothing happens. It fires only when paging data exists, no load is running and the current
     * page isn't the last. Exceptions are dropped.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            try {
                int itemCount = contentAdapter.getItemCount();
                int findLastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();
                if (pageData.paging != null && findLastVisibleItemPosition >= itemCount - 15 && !loading && !pageData.isLastPage()) {
                    loadItems(false);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Gives the "loading" placeholder a whole row by spanning every current column, and each other
     * item a single cell; with 3 columns the placeholder takes 3 spans.
     */
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public final int getSpanSize(int position) {
            ContentItem item = contentAdapter.getItem(position);
            if (!TextUtils.isEmpty(item.imageUrl) && item.imageUrl.equals("loading")) {
                return spanCount;
            }
            return 1;
        }
    };

    /**
     * Opens a popup under the clicked toolbar item, listing the options of the filter widget at
     * index item.getGroupId(). This works because onSuccess gives each toolbar item its widget's
     * index as group, id and order. Any exception is swallowed and no popup is shown.
     */
    private void showFilterMenu(final MenuItem item) {
        try {

            if (pageData.filtersAndSorts != null && pageData.filtersAndSorts.size() > 0) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), item.getActionView(), Gravity.END);

                // Always returns false, so every popup click falls through to applyFilterSelection
                // below.
                final PopupMenu.OnMenuItemClickListener extraListener = new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public final boolean onMenuItemClick(MenuItem item) {
                        return false;
                    }
                };

                final int groupId = item.getGroupId();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public final boolean onMenuItemClick(MenuItem itemClicked) {
                        return extraListener != null && extraListener.onMenuItemClick(itemClicked)
                                || applyFilterSelection(item, itemClicked, groupId);
                    }
                });

                Menu menu = popupMenu.getMenu();
                WidgetConfig widget = pageData.filtersAndSorts.get(groupId);
                // Options are added with their index as item id, and the selected one is coloured
                // with toolbar_button. With no selection yet, option 0 gets the colour, matching
                // the first-option title that onSuccess uses.
                int selectedIndex = 0;

                int itemCount = widget.components.size();
                for (int i = 0; i < itemCount; i++) {
                    FilterLabels filter = widget.components.get(i);

                    if (selectedOptions[groupId] == null) {
                        if (i == 0) {
                            menu.add(groupId, i, 0, SpanUtils.spanLabelWithColor("   " + filter.openedName + "  ", ResourcesCompat.getColor(resources, R.color.toolbar_button, theme)));
                        } else {
                            menu.add(groupId, i, 0, SpanUtils.spanLabel("   " + filter.openedName + "  "));
                        }
                    } else if (filter.filterAction.equals(selectedOptions[groupId])) {
                        menu.add(groupId, i, 0, SpanUtils.spanLabelWithColor("   " + filter.openedName + "  ", ResourcesCompat.getColor(resources, R.color.toolbar_button, theme)));
                        selectedIndex = i;
                    } else {
                        menu.add(groupId, i, 0, SpanUtils.spanLabel("   " + filter.openedName + "  "));
                    }
                }
                // Makes the group single-choice, so checking the selected item unchecks the rest;
                // findItem looks it up by id, which equals its index.
                menu.setGroupCheckable(groupId, true, true);
                try {
                    MenuItem menuItem = menu.findItem(selectedIndex);
                    menuItem.setChecked(true);
                } catch (Exception e) {
                }

                popupMenu.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the list request for pageUrl after appending each non-empty selected option as
     * "&option". Example: selectedOptions {"sort=a", null, "f=b"} sends pageUrl + "&sort=a&f=b".
     * reset tells onSuccess whether to replace the adapter's rows or append to them.
     */
    private void requestItems(String pageUrl, final boolean reset) {
        // add filter/sorts
        String filtersAndSorts = "";
        if (selectedOptions != null && selectedOptions.length > 0) {
            for (String option : selectedOptions) {
                if (!TextUtils.isEmpty(option)) {
                    filtersAndSorts += "&" + option;
                }
            }
        }

        String path = pageUrl + filtersAndSorts;

        // Cancels requests already sent through tokenRequester before sending this one.
        tokenRequester.cancelAll();
        tokenRequester.sendSync(appContext, true, path, null, null, 1, new HttpClient.ResponseListener() {

            @Override
            public final void onSuccess(byte[] responseBody) {
                // When the returned page asks for a different displayTemplate than the clicked
                // item, the item takes the new template. If isCastEnabled is set and the host is
                // MainActivity, the item is then reopened through openItem, and the return leaves
                // this list unpopulated.
                if (pageData.currentPage != null && item != null && item.onClick != null
                        &&
                        !TextUtils.isEmpty(pageData.currentPage.displayTemplate)
                        &&
                        !TextUtils.isEmpty(item.onClick.displayTemplate)
                        &&
                        !pageData.currentPage.displayTemplate.equals(item.onClick.displayTemplate)) {
                    item.onClick.displayTemplate = pageData.currentPage.displayTemplate;
                    if (getActivity() instanceof MainActivity && isCastEnabled) {
                        ((MainActivity) getActivity()).openItem(item, true);
                        return;
                    }
                }

                // Indexed for each successful page, next pages included, unless dontAppIndex is
                // set.
                if (pageData != null && pageData.currentPage != null) {
                    if (!dontAppIndex) {
                        indexPage(pageData.currentPage);
                    }
                }

                // Pull-to-refresh is allowed only when the current page enables it.
                swipeRefresh.setEnabled(pageData.currentPage != null && pageData.currentPage.pullToRefresh);

                int filtersCount = pageData.filtersAndSorts != null
                        ? pageData.filtersAndSorts.size() : 0;

                if (filtersCount > 0) {
                    if (selectedOptions == null) {
                        selectedOptions = new String[filtersCount];
                    }
                    // Cleared first because this runs for every page, next pages included, and the
                    // items would otherwise pile up.
                    toolbar.getMenu().clear();

                    // Each filter widget becomes one toolbar item whose group, id and order are
                    // its index i. showFilterMenu and applyFilterSelection rely on that index to
                    // find the widget and its selectedOptions entry.
                    for (int i = 0; i < filtersCount; ++i) {
                        MenuItem item = null;
                        WidgetConfig widget = pageData.filtersAndSorts.get(i);

                        int labelsCount = widget.components != null ? widget.components.size() : 0;
                        // The title shows the widget name plus the label of the option whose
                        // filterAction matches the selection. When nothing is selected or no
                        // option matches, the first option's label is used.
                        for (int j = 0; j < labelsCount; ++j) {
                            FilterLabels filter = widget.components.get(j);

                            if (selectedOptions[i] != null && filter.filterAction.equals(selectedOptions[i])) {
                                item = toolbar.getMenu().add(i, i, i, widget.name + " " + filter.openedName);
                                break;
                            }
                        }

                        if (item == null && widget.components != null && widget.components.size() > 0) {
                            item = toolbar.getMenu().add(i, i, i, widget.name + " " + widget.components.get(0).openedName);
                        }

                        if (item != null) {
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                            ToolbarUtils.setupMenuItem(item, false, menuItemClickListener);

                            // The icon comes from the widget type, compared in lower case. "onoff"
                            // picks between two icons by whether the title contains "on", and
                            // unknown types share the "filterlist" icon.
                            if (!TextUtils.isEmpty(widget.type)) {
                                switch (widget.type.toLowerCase()) {
                                    case "onoff":
                                        if (!TextUtils.isEmpty(item.getTitle().toString()) && item.getTitle().toString().toLowerCase().contains("on")) {
                                            item.setIcon(R.drawable.ic_filter_30_normal_state);
                                        } else {
                                            item.setIcon(R.drawable.ic_filter_24_normal_state);
                                        }
                                        break;
                                    case "filterlist":
                                        default:
                                        item.setIcon(R.drawable.ic_filter_20_normal_state);
                                        break;
                                    case "scrollto":
                                        item.setIcon(R.drawable.ic_filter_26_normal_state);
                                        break;
                                    case "sortlist":
                                        item.setIcon(R.drawable.ic_filter_34_normal_state);
                                        break;

                                }
                            } else {
                                item.setIcon(R.drawable.ic_filter_20_normal_state);
                            }
                        }
                    }


                    // finally, set up the menu layout of the toolbar
                    ToolbarUtils.updateMenuLayout(toolbar, true, configuration);
                }

                // Toolbar visibility is managed here only without the app bar: shown when the page
                // has filters, hidden otherwise. In app-bar mode it stays as onCreateView left it.
                if (!isCastEnabled) {
                    if (filtersCount > 0) {
                        toolbar.setVisibility(View.VISIBLE);
                    } else {
                        toolbar.setVisibility(View.GONE);
                    }
                }

                // A full reload empties the adapter and clears hasMore, so the placeholder removal
                // below doesn't run on the emptied list.
                if (reset) {
                    contentAdapter.clearItems();
                    hasMore = false;
                }

                // remove the loading item added by the previous page
                if (hasMore) {
                    contentAdapter.removeItem(contentAdapter.getItemCount() - 1);
                }

                // Example: page one has 20 items and isn't last, leaving 21 rows (20 plus the
                // placeholder). Page two with 20 items removes the placeholder (20 rows) and
                // appends (40). If page two is the last page, no new placeholder is added.
                hasMore = !pageData.isLastPage();

                // append the received items to the adapter
                int itemCount = contentAdapter.getItemCount();
                List<ContentItem> contents = pageData.contents;
                if (contents != null && contents.size() > 0) {
                    // Items go in at the current end, after any placeholder was removed, and are
                    // announced as one inserted range.
                    contentAdapter.items.addAll(itemCount, contents);
                    contentAdapter.notifyItemRangeInserted(itemCount, contents.size());
                }

                // add a loading item while more pages are available
                if (hasMore) {
                    ContentItem loadingItem = new ContentItem();
                    // spanSizeLookup and removeLoadingItem recognise this row by the "loading"
                    // marker.
                    loadingItem.imageUrl = "loading";
                    contentAdapter.items.add(loadingItem);
                    contentAdapter.notifyItemInserted(contentAdapter.getItemCount() - 1);
                }

                // onCreateView leaves the list GONE; it is handed to ScrollHelper.fadeIn after
                // each successful page.
                ScrollHelper.fadeIn(recyclerView, 250, 0);
                setRefreshing(false);

                // show empty placeholder if adapter is empty
                if (emptyText != null) {
                    // The empty text appears only when no row is left. A placeholder row counts as
                    // one, so the text stays hidden while more pages exist.
                    if (contentAdapter != null && contentAdapter.getItemCount() <= 0) {
                        emptyText.setText(resources.getString(R.string.emptyPlaceholder));
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }
                }

                loading = false; // can load next page

                String section = "";
                if (pageData.tracking != null && pageData.tracking.omniture != null && pageData.tracking.omniture.channel != null) {
                    section = pageData.tracking.omniture.channel;
                }
                // Because && binds tighter than ||, tracking is sent in three cases: the channel
                // contains "chaines", pendingReload is set, or FeatureFlags.flagTen is on and the
                // current page is named "les apps" in any letter case.
                if (section.toLowerCase().contains("chaines") || pendingReload || FeatureFlags.flagTen &&
                        pageData.currentPage != null
                        && "les apps".equals(pageData.currentPage.displayName.toLowerCase())
                        ) {
                    OmnitureTracker.trackWithSource(getContext(), pageData, buildTitle());
                    pendingReload = false;
                }
            }

            @Override
            public final void onComplete(byte[] responseBody) {
                try {
                    // onSuccess reads pageData, which is filled here. A parse failure is
                    // swallowed and clears contents, so no earlier items are appended again.
                    String json = new String(responseBody);
                    JSONObject contentObj = new JSONObject(json);
                    ListPage.populateFromJson(pageData, contentObj);
                } catch (Exception e) {
                    pageData.contents = null;
                }
            }

            @Override
            public final void onFailure(int responseCode, byte[] responseBody) {
                // A failed page keeps the rows already shown and drops the placeholder; the
                // generic empty text appears only if nothing is listed. This callback leaves
                // pageData as it was, so a later scroll near the end can call loadItems(false)
                // again.
                setRefreshing(false);
                removeLoadingItem();
                hasMore = false;
                if (emptyText != null) {
                    emptyText.setText(resources.getString(R.string.emptyPlaceholder));
                    if (contentAdapter != null && contentAdapter.getItemCount() <= 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }
                }

                loading = false;
            }

            @Override
            public final void onNetworkUnavailable() {
                // Same handling as onFailure, but with the no-network placeholder text.
                setRefreshing(false);
                removeLoadingItem();
                hasMore = false;
                if (emptyText != null) {
                    emptyText.setText(resources.getString(R.string.emptyPlaceholder_noNetwork));
                    if (contentAdapter != null && contentAdapter.getItemCount() <= 0) {
                        emptyText.setVisibility(View.VISIBLE);
                    } else {
                        emptyText.setVisibility(View.GONE);
                    }
                }

                loading = false;
            }
        });
    }

    /**
     * Removes the last row only when it is the "loading" placeholder, so it does nothing on an
     * empty list or one ending with a real item.
     */
    private void removeLoadingItem() {
        if (contentAdapter.getItemCount() > 0 && "loading".equals(contentAdapter.getItem(contentAdapter.getItemCount() - 1).imageUrl)) {
            contentAdapter.removeItem(contentAdapter.getItemCount() - 1);
        }
    }

    /**
     * Handles a click in a filter popup, where the clicked item's id is the option index in the
     * widget at groupId. That option's filterAction is stored in selectedOptions and the list
     * reloads from its first page. Returns true, consuming the click, when the option is found; a
     * click from another group or an id with no option returns false.
     */
    private boolean applyFilterSelection(MenuItem parent, MenuItem selectedItem, int groupId) {
        // filter was selected, get filter data
        if (selectedItem.getGroupId() == groupId) {
            boolean hit = false;
            int selectedOption = 0;

            WidgetConfig widget = pageData.filtersAndSorts.get(groupId);

            int itemCount = widget.components.size();
            for (int i = 0; i < itemCount; ++i) {
                if (i == selectedItem.getItemId()) {
                    selectedOption = i;
                    FilterLabels filter = widget.components.get(i);

                    selectedOptions[groupId] = filter.filterAction;

                    hit = true;
                    break;
                }
            }

            if (hit) {
                // reset paging so that the first page of data is loaded
                if (contentAdapter != null) {
                    // Clearing paging makes loadItems build the first-page URL instead of the next
                    // one.
                    pageData.paging = null;
                }

                // update content list according to selected filter/sort
                loading = false;
                loadItems(true);

                //update icon
                if (widget.type.toLowerCase().equals("onoff")) {
                    // The title still names the previously selected option here. Leaving an option
                    // containing "off" gives the icon that onSuccess uses for titles containing
                    // "on"; anything else gets the other one.
                    if (!TextUtils.isEmpty(parent.getTitle().toString()) && parent.getTitle().toString().toLowerCase().contains("off")) {
                        parent.setIcon(R.drawable.ic_filter_30_normal_state);
                    } else {
                        parent.setIcon(R.drawable.ic_filter_24_normal_state);
                    }
                }

                //update toolbar title
                parent.setTitle(widget.name + " " + widget.components.get(selectedOption).openedName);
                // Called after the title change so the menu layout reflects the new title.
                ToolbarUtils.updateMenuLayout(toolbar, true, configuration);

                return true;
            }
        }

        return false;
    }

    /**
     * Asks for confirmation before adding the item to downloads; the dialog title is the
     * addToDownloads text plus the item title. Cancel only dismisses, the positive button calls
     * addToDownloads, and errors while building the dialog are swallowed.
     */
    private void showDeleteDialog(final ContentItem item) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setTitle(resources.getString(R.string.addToDownloads) + " "
                    + item.title + " ?");
            alertDialogBuilder.setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.setPositiveButton(resources.getString(R.string.validateTrue), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    addToDownloads(item);
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Without network, only a toast is shown. Otherwise it registers a store listener and asks the
     * store to refresh its download list under a fresh request id. When that list comes back, it
     * is checked against maxLocalContents before the background task starts; that task fetches the
     * stream URL and enqueues the download.
     */
    private void addToDownloads(final ContentItem item) {
        if (NetworkUtils.isNetworkConnected(appContext)) {
            StreamDatabase streamDatabase = ApiManager.getInstance(appContext).client.store;
            final int requestId = StreamDatabase.nextRequestId();

            // Only the list for this requestId is handled, and the listener removes itself then,
            // so it acts once.
            ApiManager.getInstance(appContext).client.store.addListListener(new StreamDatabase.ListListener() {
                @Override
                public final void onListLoaded(ArrayList<DownloadItem> items, int requestId1) {
                    if (requestId1 == requestId) {
                        // Example: with maxLocalContents 10, nine stored downloads start the task
                        // and ten show the limit toast.
                        if (items.size() < ApiConfigLoader.state.download.maxLocalContents) {

                            // Only one download task is kept: a pending one is cancelled and
                            // replaced.
                            if (loadTask != null) {
                                loadTask.cancel(true);
                                loadTask = null;
                            }

                            loadTask = new AsyncTask<Void, Void, Void>() {
                                String videoUrl = null;
                                final ErrorInfo errorInfo = new ErrorInfo();

                                @Override
                                protected final Void doInBackground(Void... args) {
                                    return loadStreamInBackground();
                                }

                                @Override
                                protected final void onPostExecute(Void result) {
                                    // Runs on the UI thread after the background work. A found
                                    // video URL starts the download through the client when it is
                                    // enabled and the device is online. With no URL, an error
                                    // dialog appears only if the response carried an error title.
                                    if (!TextUtils.isEmpty(videoUrl)) {
                                        if (ApiManager.getInstance(appContext).client.enabled) {
                                            if (NetworkUtils.isNetworkConnected(appContext)) {
                                                ApiManager.getInstance(appContext).client.startFromUrl(item.contentId);
                                            } else {
                                                Toast.makeText(appContext, getString(R.string.thereIsNoInternetConnection), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } else if (!TextUtils.isEmpty(errorInfo.title)) {
                                        ErrorInfo.showInfoDialog(getActivity(), rootView, errorInfo);
                                    }
                                }

                                // Does all network and image work off the UI thread. Returns
                                // early, with nothing queued, when the request, the JSON parsing
                                // or the video lookup fails.
                                private Void loadStreamInBackground() {
                                    try {
                                        // The media URL is requested with its {FORMAT} placeholder
                                        // replaced by hls.
                                        String path = item.onClick.urlMedias
                                                .replace("pfv={FORMAT}", "pfv=hls");
                                        byte[] responseBody = tokenRequester.sendSync(appContext, true, path, null, null, 1);

                                        String json = new String(responseBody);
                                        // Reads the response as an error body with title, code and
                                        // message. A response without these keys throws here and
                                        // the exception is ignored, keeping any fields read before
                                        // the throw; onPostExecute shows the dialog only when a
                                        // title was read.
                                        try {
                                            JSONObject jo = new JSONObject(json);
                                            errorInfo.title = jo.getString("title");
                                            errorInfo.code = String.valueOf(jo.getInt("code"));
                                            errorInfo.text = jo.getString("message");
                                        } catch (Exception exc) {
                                        }

                                        DetailResponse responseData = new DetailResponse();
                                        DetailResponse.populate(responseData, new JSONObject(new String(responseBody)));

                                        // Only the first listed video is used; its URL and the
                                        // detail's duration are what enqueueDownload receives.
                                        int bitrate = 0;
                                        if (responseData.detail.informations.videos.size() > 0) {
                                            videoUrl = responseData.detail.informations.videos.get(0).videoURL;
                                            bitrate = responseData.detail.informations.duration;
                                        }

                                        if (TextUtils.isEmpty(videoUrl)) {
                                            return null;
                                        }

                                        ApiManager.getInstance(appContext).client.enqueueDownload(
                                                item.contentId,
                                                item.title, item.subtitle,
                                                null, null, 0, 0, false, 0,
                                                bitrate, videoUrl, AppPreferences.getSdcardStoragePath(appContext));

                                        // The analytics event is sent only after the download has
                                        // been enqueued.
                                        App.get(ContentListFragment.this.getContext()).trackEvent(AnalyticsEvent.Event.event43);
                                    } catch (Exception ignored) {
                                        return null;
                                    }

                                    // Two thumbnails are fetched synchronously with Picasso get():
                                    // one at the image's own size and one resized to 640x360
                                    // (16:9). Each is WEBP-encoded at quality 100 and stored under
                                    // the content id. Each has its own try, so a failed image
                                    // neither undoes the queued download nor blocks the other
                                    // image.
                                    try {
                                        Bitmap bitmap34 = Picasso.with(appContext).load(item.imageUrl).get();
                                        ByteArrayOutputStream stream34 = new ByteArrayOutputStream();
                                        bitmap34.compress(Bitmap.CompressFormat.WEBP, 100, stream34);

                                        ApiManager.getInstance(appContext).client.store.setBitmap34(item.contentId, stream34.toByteArray());
                                    } catch (Exception ignored) {
                                    }

                                    try {
                                        Bitmap bitmap169 = Picasso.with(appContext).load(item.imageUrl).resize(640, 360).get();
                                        ByteArrayOutputStream stream169 = new ByteArrayOutputStream();
                                        bitmap169.compress(Bitmap.CompressFormat.WEBP, 100, stream169);

                                        ApiManager.getInstance(appContext).client.store.setBitmap169(item.contentId, stream169.toByteArray());
                                    } catch (Exception ignored) {
                                    }
                                    return null;
                                }
                            };
                            // SERIAL_EXECUTOR runs the task on AsyncTask's shared serial queue,
                            // one task after another.
                            loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        } else {
                            Toast.makeText(appContext, resources.getString(R.string.toastMaxDownload1) + " "
                                    + ApiConfigLoader.state.download.maxLocalContents + " "
                                    + resources.getString(R.string.toastMaxDownload2), Toast.LENGTH_SHORT).show();
                        }

                        ApiManager.getInstance(appContext).client.store.removeListListener(this);
                    }
                }
            });
            // Requests the stored list tagged with requestId; the listener registered just above
            // waits for that id.
            ApiManager.getInstance(appContext).client.store.requestRefresh(requestId);
        } else {
            Toast.makeText(appContext, resources.getString(R.string.thereIsNoInternetConnection), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds an embedded list: the clicked item and the parent's display name go into the
     * arguments, with the app bar off and app indexing disabled.
     */
    public static ContentListFragment newInstance(ContentItem clickedItem, String part1) {
        ContentListFragment instance = new ContentListFragment();
        Bundle args = new Bundle();
        args.putParcelable("argument_cms_item", clickedItem);
        args.putString("argument_parent_display_name_item", part1);
        args.putBoolean("argument_with_app_bar", false);
        args.putBoolean("argument_dont_app_index", true);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        largeSpacingDecoration = new SpacingDecoration2(resources.getDimensionPixelSize(R.dimen.gridSpacing));
        Bundle args = getArguments();
        if (args != null) {
            item = (ContentItem) args.getParcelable("argument_cms_item");
            parentDisplayName = args.getString("argument_parent_display_name_item");
            isCastEnabled = args.getBoolean("argument_with_app_bar", false);
            dontAppIndex = args.getBoolean("argument_dont_app_index", false);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and kept across view recreations. When it is reused, only the
        // scroll listener removed in onDestroyView is attached again.
        if (rootView != null && recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        if (rootView == null) {
            if (isCastEnabled) {
                rootView = inflater.inflate(R.layout.fragment_content_list_appbar, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_content_list, container, false);
            }

            // Views are wired only while the activity is alive and the fragment is neither
            // removing nor detached.
            if (getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.contentListSwipeRefresh);
                swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(resources, R.color.toolbar_button, theme), ResourcesCompat.getColor(resources, R.color.primary, theme));
                // Pull-to-refresh empties the list, drops paging and reloads from the first page.
                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public final void onRefresh() {
                        if (contentAdapter != null) {
                            contentAdapter.clearItems();
                        }

                        hasMore = false;

                        pageData.paging = null;
                        loadItems(true);
                    }
                });

                // A tap routes the item; a long press offers adding it to downloads.
                contentAdapter = new ContentAdapter(appContext, spanCount, new ContentAdapter.ContentListener() {
                    @Override
                    public final void onItemClick(ContentItem item) {
                        ItemRouter.getInstance().route(getActivity(), item, false);
                    }

                    @Override
                    public final void onItemLongClick(ContentItem item) {
                        showDeleteDialog(item);
                    }
                });

                emptyText = (TextView) swipeRefresh.findViewById(R.id.contentListEmptyText);
                if (emptyText != null) {
                    emptyText.setTypeface(SpanUtils.typefaceRegular);
                    emptyText.setVisibility(View.GONE);
                }

                recyclerView = (RecyclerView) swipeRefresh.findViewById(R.id.contentListView);
                // Built with spanCount, which is still 100 on first creation; applySpanCount
                // resets it once configuration is set.
                gridLayoutManager = new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false);
                try {
                    if (getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
                    }
                } catch (Exception e) {
                }

                if (recyclerView != null && gridLayoutManager != null) {

                    // Hidden until the first successful load passes it to ScrollHelper.fadeIn.
                    // Change animations get zero duration so item updates aren't cross-faded.
                    recyclerView.setVisibility(View.GONE);
                    recyclerView.getItemAnimator().setChangeDuration(0);

                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(contentAdapter);
                    recyclerView.addOnScrollListener(scrollListener);

                    // Has no effect on first creation, because configuration is assigned only at
                    // the end of this method; onResume applies it.
                    applySpanCount();
                }

                toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
                toolbar.setTitle(null);
                toolbar.setOnMenuItemClickListener(menuItemClickListener);
                ToolbarUtils.toolbarHeight = toolbar.getLayoutParams().height;

                // isCastEnabled comes from the argument_with_app_bar flag. When it is set, this
                // fragment shows its own app bar with back navigation and a title or logo, and
                // keeps the toolbar visible.
                if (isCastEnabled) {
                    appBar = (AppBarLayout) rootView.findViewById(R.id.appBar);
                    if (toolbar != null && appBar != null) {
                        appBar.setVisibility(View.VISIBLE);

                        toolbar.setNavigationIcon(R.drawable.ic_button_a_back_normal);
                        final TextView titleView = (TextView) rootView.findViewById(R.id.pageToolbarTitle);
                        final ImageView logoView = (ImageView) rootView.findViewById(R.id.pageToolbarImage);
                        if (titleView != null && logoView != null) {
                            titleView.setTypeface(SpanUtils.typefaceRegular);
                            // The logo is loaded unless the link has none or it names the
                            // logo-eureka-02.2600.png file. The text title is shown instead when
                            // the logo is skipped or fails to load.
                            if (item.onClick != null && !TextUtils.isEmpty(item.onClick.displayLogo)
                                    && !item.onClick.displayLogo.contains("logo-eureka-02.2600.png")
                                    ) {
                                Picasso.with(appContext)
                                        .load(item.onClick.displayLogo).into(logoView, new Callback() {
                                    @Override
                                    public final void onSuccess() {
                                        titleView.setVisibility(View.GONE);
                                        logoView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public final void onError() {
                                        titleView.setText(item.getDisplayTitle());
                                        titleView.setVisibility(View.VISIBLE);
                                        logoView.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                titleView.setText(item.getDisplayTitle());
                                titleView.setVisibility(View.VISIBLE);
                                logoView.setVisibility(View.GONE);
                            }
                        }

                        // attach the toolbar to MainActivity, otherwise handle the back button here
                        try {
                            // The activity's callback may ask to expand the app bar again. In the
                            // other branch the pressed back icon is set, and errors from
                            // onBackPressed are swallowed.
                            if (getActivity() instanceof MainActivity && !isCastReady) {
                                ((MainActivity) getActivity()).setupToolbar(toolbar, new MainActivity.ToolbarCallback() {
                                    @Override
                                    public final void onExpandRequested() {
                                        if (appBar != null)
                                            appBar.setExpanded(true);
                                    }
                                });
                            } else {
                                toolbar.setNavigationIcon(R.drawable.ic_button_a_back_pressed);
                                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View v) {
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
                    castButton = (MediaRouteButton) rootView.findViewById(R.id.castButton);
                } else {
                    // Without the app bar the toolbar starts hidden; onSuccess shows it when the
                    // page has filters.
                    toolbar.setVisibility(View.GONE);
                }

                // First page load; loadItems skips it silently when the item has no page URL.
                loadItems(true);
            }
        }

        try {
            // Read on every call, so a reused view picks up the activity's current configuration
            // before onResume's applySpanCount.
            configuration = getActivity().getResources().getConfiguration();
        } catch (Exception e) {
        }

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Applies the width-based column count; on first creation this is the first time a
        // configuration is available.
        applySpanCount();
    }

    /**
     * View.post queues the change on the view's UI-thread message queue, so any callback can
     * request it; nothing happens before swipeRefresh exists.
     */
    private void setRefreshing(final boolean refreshing) {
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
     * Starts loading a page unless one is already loading or the item has no page URL. reset true
     * loads the first page and replaces the list; false loads the next page from pageData's paging
     * and appends it. The spinner is shown only for resets, and next pages rely on the placeholder
     * row.
     */
    final void loadItems(final boolean reset) {
        if (item != null && item.onClick != null && !TextUtils.isEmpty(item.onClick.urlPage)
                &&
                !loading) {
            loading = true;
            setRefreshing(reset);
            requestToken(new TokenCallback() {
                @Override
                public final void onTokenReceived(String token) {
                    String path = "";
                    // The first-page URL is used for resets and whenever the last response left no
                    // paging token. {eureka} and {ead} are both replaced with MenuTreeManager's
                    // eureka value and {token} with the received token, each only when that value
                    // is non-empty.
                    if (reset || pageData == null || TextUtils.isEmpty(pageData.getPagingToken())) {
                        // initial page URL of the list (based on the cms item)
                        AppLink link = item.onClick;
                        String eureka = MenuTreeManager.getEureka(getContext());
                        String pageUrl = link.urlPage;
                        if (!TextUtils.isEmpty(eureka)) {
                            pageUrl = pageUrl.replace("{eureka}", eureka).replace("{ead}", eureka);
                        }
                        if (!TextUtils.isEmpty(token)) {
                            pageUrl = pageUrl.replace("{token}", token);
                        }
                        path = pageUrl; // update path to new constructed pageUrl
                    } else if (pageData != null) { // use paging data
                        Page page = pageData;
                        String eureka = MenuTreeManager.getEureka(getContext());
                        // Without paging data the path stays empty, which ends the load below with
                        // the placeholder text.
                        if (page.paging != null) {
                            String pageUrl = page.paging.buildPageUrl();
                            if (!TextUtils.isEmpty(eureka)) {
                                pageUrl = pageUrl.replace("{eureka}", eureka).replace("{ead}", eureka);
                            }
                            if (!TextUtils.isEmpty(token)) {
                                pageUrl = pageUrl.replace("{token}", token);
                            }
                            path = pageUrl; // update path to new constructed pageUrl
                        } else {
                            path = ""; // set empty path
                        }
                    }

                    if (!TextUtils.isEmpty(path)) {

                        // load the recommendations first when the page URL needs eureka data
                        boolean isCaisseTile;
                        AppLink pageUrl = item.onClick;
                        // Decided from the item's own urlPage, not the built path. A template
                        // using {eureka} waits for MenuTreeManager.loadRecommendations when no
                        // recommendations are loaded yet, then requests the path built above.
                        isCaisseTile = !TextUtils.isEmpty(pageUrl.urlPage) && pageUrl.urlPage.contains("{eureka}");
                        if (isCaisseTile && MenuTreeManager.recommendations == null) {
                            final String pageUrl1 = path;
                            MenuTreeManager.loadRecommendations(appContext, new MenuTreeManager.RefreshCallback() {
                                @Override
                                public final void onFinished() {
                                    requestItems(pageUrl1, reset);
                                }
                            });
                        } else {
                            requestItems(path, reset);
                        }

                    } else {
                        // No URL to load, so this stops the spinner, shows the empty text if the
                        // list is empty, and releases the loading guard.
                        setRefreshing(false);

                        // show empty placeholder if adapter is empty
                        if (emptyText != null) {
                            emptyText.setText(resources.getString(R.string.emptyPlaceholder));
                            if (contentAdapter != null && contentAdapter.getItemCount() <= 0) {
                                emptyText.setVisibility(View.VISIBLE);
                            } else {
                                emptyText.setVisibility(View.GONE);
                            }
                        }

                        loading = false;
                    }
                }
            });
        }
    }

    /**
     * Picks the column count from screenWidthDp: 0 to 432 gives 1, 433 to 635 gives 2, 636 to 838
     * gives 3, and anything wider or negative gives 4; for example, 600 dp gives 2. It then swaps
     * spacing and padding to match and pushes a changed count to the layout manager and adapter.
     * Does nothing until configuration is set, and exceptions are swallowed.
     */
    private void applySpanCount() {
        try {
            if (configuration != null) {
                // update span count depending on screen width
                if (configuration.screenWidthDp >= 0 && configuration.screenWidthDp <= 432) {
                    spanCount = 1;
                } else if (configuration.screenWidthDp > 432 && configuration.screenWidthDp <= 635) {
                    spanCount = 2;
                } else if (configuration.screenWidthDp > 635 && configuration.screenWidthDp <= 838) {
                    spanCount = 3;
                } else {
                    spanCount = 4;
                }
                if (contentAdapter != null && recyclerView != null && gridLayoutManager != null) {
                    // remove all item decorations
                    recyclerView.removeItemDecoration(largeSpacingDecoration);
                    recyclerView.removeItemDecoration(smallSpacingDecoration);

                    // remove padding and add decoration for single column views
                    if (spanCount <= 1) {
                        recyclerView.setPadding(0, 0, 0, 0);
                        recyclerView.addItemDecoration(smallSpacingDecoration);
                    }

                    // add padding and add decoration for multi column views
                    else {
                        int defaultSpacing = resources.getDimensionPixelSize(R.dimen.gridSpacing);
                        recyclerView.setPadding(defaultSpacing, defaultSpacing, defaultSpacing, defaultSpacing);
                        recyclerView.addItemDecoration(largeSpacingDecoration);
                    }

                    // scroll to the top (if possible)
                    if (gridLayoutManager.findFirstVisibleItemPosition() <= 0) {
                        gridLayoutManager.scrollToPositionWithOffset(0, 0);
                        recyclerView.invalidateItemDecorations();
                    }

                    // update span count if it is different than the previous one
                    if (spanCount != lastSpanCount) {
                        lastSpanCount = spanCount;

                        // update span count of grid cells and the layout mode of the adapter
                        if (getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                            gridLayoutManager.setSpanCount(spanCount);
                        }
                        // The adapter's layoutMode takes the column count.
                        contentAdapter.layoutMode = spanCount;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the new configuration so later toolbar layouts and applySpanCount use it.
        configuration = newConfig;
        applySpanCount();
        // update toolbar menu layout
        ToolbarUtils.updateMenuLayout(toolbar, true, configuration);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Paired with onCreateView, which re-adds the listener when the kept view is reused, so
        // the listener is never attached twice.
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels a running download task with interruption. A cancelled AsyncTask calls
        // onCancelled instead of onPostExecute, so no dialog or toast follows.
        setRefreshing(false);
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public final void onAppIndexUpdated() {
        // Tracks the page with its current data and the built title.
        OmnitureTracker.trackWithSource(appContext, pageData, buildTitle());
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public final void onShown() {
        // With FeatureFlags.flagTen the page is tracked at once, without page data. Otherwise
        // tracking waits for pageData.tracking, and pendingReload lets onSuccess send it later.
        if (FeatureFlags.flagTen) {
            OmnitureTracker.trackWithSource(getContext(), (Page)null, buildTitle());
        } else {
            // track once the tracking data of the page has been received
            if (pageData.tracking == null) {
                pendingReload = true;
            } else {
                pendingReload = false;
                OmnitureTracker.trackWithSource(getContext(), pageData, null);
            }
        }
    }

    @Override
    public final String getPart1() {
        return parentDisplayName;
    }

    @Override
    public final String getPart2() {
        // Null until a response with a current page has been parsed.
        return pageData.currentPage != null ? pageData.currentPage.displayName : null;
    }

    @Override
    public final String getPart3() {
        return null;
    }

    @Override
    public final String getPart4() {
        return null;
    }

    @Override
    public final int getPartCount() {
        return Constants.TitlePartCount.TWO;
    }

}
