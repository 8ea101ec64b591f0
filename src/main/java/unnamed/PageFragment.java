/*
 * Builds a content page for one item. It binds the websocket service, inflates the toolbar, tab
 * strip and view pager once, and fetches the item's page URL with the chosen filters appended
 * after a token is obtained. onComplete parses the response into the shared pageState, and
 * onSuccess turns that state into toolbar filter items, an optional remote-control item, tabs and
 * pager pages. Picking a filter in a popup stores its filterAction in selectedFilters at the
 * widget's index and reloads, so selectedFilters must stay index-aligned with
 * pageState.filtersAndSorts. Two listeners keep tabs and pager in step, and the getPart methods
 * supply three title parts.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.services.WebsocketIOService;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment pour générer une page de contenu à partir d'un élément donné
 * La page peut comporter des filtres et/ou des onglets
 */
public final class PageFragment extends IndexedFragment {

    /**
     * Shared by the response callbacks, the filter popups and tracking. A reload updates its parts
     * in place rather than replacing the object, so an object part missing from a response keeps
     * its earlier values, while the two lists are cleared when their key is absent.
     */
    private final SearchFilters pageState = new SearchFilters();
    /**
     * Last known configuration handed to ToolbarUtils.updateMenuLayout; set in onCreateView and
     * replaced in onConfigurationChanged.
     */
    private Configuration configuration;
    /**
     * Set to true only in onServiceConnected and back to false in onServiceDisconnected; onCreate
     * binds only while it is false, and onDestroy unbinds only while it is true.
     */
    private boolean bound = false;
    private WebsocketIOService service;
    /**
     * Kept across view recreation: onCreateView inflates, wires views and loads data only while
     * this is null, so a second call returns the same hierarchy without reloading.
     */
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ContentPagerAdapter pagerAdapter;
    /**
     * One slot per filter widget, indexed like pageState.filtersAndSorts, holding the chosen
     * component's filterAction or null for no choice; loadPageData appends each non-empty slot to
     * the request URL.
     */
    private String[] selectedFilters;
    private Toolbar toolbar;
    private TextView emptyView;
    private ProgressBar progressBar;
    private Button retryButton;
    private AppBarLayout appBarLayout;
    /**
     * Created at most once, on a successful load of a remote-control page when a stored address
     * exists; onDestroy removes remoteListener from it and drops it.
     */
    private MessageSender remoteController;
    private ChannelRequestListener remoteListener;

    /**
     * Binding here rather than in onCreateView means the service may connect before or after the
     * pager adapter exists; both orders end with the adapter holding the service.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!this.bound) {
            Intent serviceIntent = new Intent(this.getActivity(), WebsocketIOService.class);
            // BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
            // serviceConnection, which sets bound and passes the service to the adapter if one
            // exists.
            getActivity().bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            if (this.pagerAdapter != null) {
                this.pagerAdapter.websocketService = this.service;
            }
        }
    }

    /**
     * Returns the cached rootView on every call after the first; only the first call inflates the
     * layout, wires the views and starts the first load.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_page, container, false);

            // Views are wired and data loaded only while the fragment sits in a live activity and
            // is neither being removed nor detached.
            if (this.getActivity() != null && !this.getActivity().isFinishing() &&
                    !this.isRemoving() && !this.isDetached()) {
                this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progressBar);

                this.tabLayout = (TabLayout) this.rootView.findViewById(R.id.tab_layout);
                // Hidden until a response brings at least one rubrique; onSuccess shows it again.
                this.tabLayout.setVisibility(View.GONE);
                this.viewPager = (ViewPager) this.rootView.findViewById(R.id.pager);
                // Uses the child fragment manager so pager pages belong to this fragment; its
                // websocketService stays unset until the service connects.
                this.pagerAdapter = new ContentPagerAdapter(this.getChildFragmentManager());
                this.viewPager.setAdapter(this.pagerAdapter);
                // The page-change and tab-selected listeners drive each other, so swiping moves
                // the tab and tapping a tab moves the pager.
                this.viewPager.addOnPageChangeListener(this.pageChangeListener);
                this.tabLayout.addOnTabSelectedListener(this.tabSelectedListener);

                this.emptyView = (TextView) this.rootView.findViewById(R.id.empty);

                if (this.emptyView != null) {
                    this.emptyView.setTypeface(SpanUtils.typefaceRegular);
                }

                this.retryButton = (Button) this.rootView.findViewById(R.id.button_retry);

                if (this.retryButton != null) {
                    this.retryButton.setTypeface(SpanUtils.typefaceRegular);
                    // Retry reloads with the current selectedFilters, so chosen filters survive a
                    // failed load.
                    this.retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PageFragment.this.loadPageData();
                        }
                    });
                }

                this.toolbar = (Toolbar) this.rootView.findViewById(R.id.toolbar);
                // Records the toolbar's layout height in a static ToolbarUtils field; this runs
                // whether or not casting is enabled.
                ToolbarUtils.toolbarHeight = this.toolbar.getLayoutParams().height;

                // App bar, title or logo, navigation and cast button are set up only when
                // isCastEnabled is true; otherwise the toolbar keeps its inflated state and gets
                // no menu listener here.
                if (this.isCastEnabled) {
                    this.appBarLayout = (AppBarLayout) this.rootView.findViewById(R.id.app_bar_layout);

                    if (this.toolbar != null && this.appBarLayout != null) {
                        this.appBarLayout.setVisibility(View.VISIBLE);
                        this.toolbar.setTitle(null);
                        this.toolbar.setNavigationIcon(R.drawable.ic_action_logo);
                        // Every toolbar tap, whether a filter widget or the remote item, is routed
                        // through menuItemListener.
                        this.toolbar.setOnMenuItemClickListener(this.menuItemListener);

                        final TextView title = (TextView) this.rootView.findViewById(R.id.title);
                        final ImageView logo = (ImageView) this.rootView.findViewById(R.id.logo);

                        if (title != null && logo != null) {
                            title.setTypeface(SpanUtils.typefaceRegular);

                            // The text title is used when there is no onClick, no logo URL, or a
                            // logo URL containing that particular file name; any other logo URL is
                            // loaded into the image view instead.
                            if (this.item.onClick == null || TextUtils.isEmpty(this.item.onClick.displayLogo) ||
                                    this.item.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
                                title.setText(this.item.displayName);
                                title.setVisibility(View.VISIBLE);
                                logo.setVisibility(View.GONE);
                            } else {
                                // With forceImageResize on, the logo URL is passed through the resizer
                                // with a 368x62 size; otherwise it is used unchanged.
                                String logoUrl = FeatureFlags.forceImageResize ?
                                        ImageUrlResizer.resizeImageUrl(this.item.onClick.displayLogo, this.getContext(), "368x62", true) :
                                        this.item.onClick.displayLogo;
                                // Picasso loads asynchronously, so the title and logo keep their
                                // inflated visibility until a callback runs; on success the logo
                                // replaces the title, on error the item's display name is shown.
                                Picasso.
                                        with(this.appContext).
                                        load(logoUrl).
                                        into(logo, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                title.setVisibility(View.GONE);
                                                logo.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onError() {
                                                title.setText(PageFragment.this.item.displayName);
                                                title.setVisibility(View.VISIBLE);
                                                logo.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }

                        // Any exception from the navigation setup is swallowed, so the page still
                        // loads with whatever toolbar state was reached.
                        try {
                            // MainActivity installs its own toolbar handling unless isCastReady is
                            // set, and its callback expands the app bar on request; otherwise, or
                            // under another activity, the navigation icon becomes a back arrow
                            // calling onBackPressed.
                            if (this.getActivity() instanceof MainActivity && !this.isCastReady) {
                                ((MainActivity) this.getActivity()).setupToolbar(this.toolbar, new MainActivity.ToolbarCallback() {
                                    @Override
                                    public void onExpandRequested() {
                                        if (PageFragment.this.appBarLayout != null) {
                                            PageFragment.this.appBarLayout.setExpanded(true);
                                        }
                                    }
                                });
                            } else {
                                this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
                                this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            PageFragment.this.getActivity().onBackPressed();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    // Looked up only in cast mode; castButton stays unset otherwise.
                    this.castButton = (MediaRouteButton) this.rootView.findViewById(R.id.media_route_button);
                }

                // Runs only on first inflation, because of the rootView check above.
                this.loadPageData();
            }
        }

        try {
            // Reached on every call, even when setup was skipped; if getActivity() is null the
            // exception is swallowed and configuration keeps its previous value.
            this.configuration = this.getActivity().getResources().getConfiguration();
        } catch (Exception ignored) {
        }

        return this.rootView;
    }

    /**
     * Starts a fresh load of the item's page. It cancels pending requests, hides the retry and
     * empty views, shows the progress bar and requests a token before the HTTP call. With no item,
     * onClick or urlPage it only cancels, leaving every view as it was.
     */
    private void loadPageData() {
        // Runs before the URL check, so a reload on an item without a page URL still drops pending
        // requests.
        this.tokenRequester.cancelAll();

        if (this.item != null && this.item.onClick != null && !TextUtils.isEmpty(this.item.onClick.urlPage)) {
            if (this.retryButton != null && this.retryButton.getVisibility() != View.GONE) {
                this.retryButton.setVisibility(View.GONE);
            }

            if (this.emptyView != null && this.emptyView.getVisibility() != View.GONE) {
                this.emptyView.setVisibility(View.GONE);
            }

            if (this.progressBar != null && this.progressBar.getVisibility() != View.VISIBLE) {
                this.progressBar.setVisibility(View.VISIBLE);
            }

            String url = this.item.onClick.urlPage;
            // Each non-empty selection is added with a leading ampersand and no question mark,
            // e.g. urlPage "…/page?id=5" with selections {null, "sort=date"} becomes
            // "…/page?id=5&sort=date".
            if (this.selectedFilters != null && this.selectedFilters.length > 0) {
                for (String filter : this.selectedFilters) {
                    if (!TextUtils.isEmpty(filter)) {
                        url += "&" + filter;
                    }
                }
            }

            // Copied into a final local so the anonymous token callback can read it.
            final String baseUrl = url;
            this.requestToken(new TokenCallback() {
                // Once the token arrives, the request is sent; its four response callbacks all
                // reach back into this fragment through PageFragment.this.
                @Override
                public void onTokenReceived(String token) {
                    // String.replace swaps every literal "{token}" occurrence; a null or empty
                    // token leaves the URL, placeholder included, as built.
                    String url = TextUtils.isEmpty(token) ? baseUrl : baseUrl.replace("{token}", token);
                    PageFragment.this.tokenRequester.sendSync(PageFragment.this.appContext, true, url, null, null, 1, new HttpClient.ResponseListener() {
                        // Parses the raw response into pageState and touches no views. Bytes that
                        // do not form a JSON object leave pageState exactly as before; new String
                        // uses the platform default charset, which is UTF-8 on Android.
                        @Override
                        public void onComplete(byte[] data) {
                            SearchFilters searchFilters = PageFragment.this.pageState;

                            JSONObject object;
                            try {
                                object = new JSONObject(new String(data));
                            } catch (Exception e) {
                                return;
                            }

                            // One try around all parts: an exception in any part stops the
                            // remaining ones and keeps what was parsed so far.
                            try {
                                // Each object part is created on first use and then filled in
                                // place, so keys absent from this response keep earlier values.
                                JSONObject innerObject = object.optJSONObject("currentPage");
                                if (innerObject != null) {
                                    if (searchFilters.currentPage == null) {
                                        searchFilters.currentPage = new DisplayConfig();
                                    }

                                    DisplayConfig.populateFromJson(searchFilters.currentPage, innerObject);
                                }

                                innerObject = object.optJSONObject("pageParameters");
                                if (innerObject != null) {
                                    if (searchFilters.pageParameters == null) {
                                        searchFilters.pageParameters = new DisplaySettings();
                                    }

                                    DisplaySettings.populate(searchFilters.pageParameters, innerObject);
                                }

                                innerObject = object.optJSONObject("tracking");
                                if (innerObject != null) {
                                    if (searchFilters.tracking == null) {
                                        searchFilters.tracking = new AnalyticsInfo();
                                    }

                                    AnalyticsInfo.parse(searchFilters.tracking, innerObject);
                                }

                                // A missing array clears the earlier widgets, and a non-empty
                                // array replaces them; the count read by onSuccess comes from this
                                // list.
                                JSONArray widgetArray = object.optJSONArray("filtersAndSorts");
                                if (widgetArray != null) {
                                    if (widgetArray.length() > 0) {
                                        if (searchFilters.filtersAndSorts == null) {
                                            searchFilters.filtersAndSorts = new ArrayList<>();
                                        } else {
                                            searchFilters.filtersAndSorts.clear();
                                        }

                                        WidgetConfig.parseWidgets(searchFilters.filtersAndSorts, widgetArray);
                                    }
                                } else if (searchFilters.filtersAndSorts != null) {
                                    searchFilters.filtersAndSorts.clear();
                                }

                                JSONArray rubriqueArray = object.optJSONArray("rubriques");
                                // A missing array clears the earlier rubriques; a non-empty one
                                // resets the list before Rubrique.parse refills it.
                                if (rubriqueArray != null) {
                                    if (rubriqueArray.length() > 0) {
                                        if (searchFilters.rubriques == null) {
                                            searchFilters.rubriques = new ArrayList<>();
                                        } else {
                                            searchFilters.rubriques.clear();
                                        }
                                    }

                                    Rubrique.parse(searchFilters.rubriques, rubriqueArray);
                                } else if (searchFilters.rubriques != null) {
                                    searchFilters.rubriques.clear();
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        // Builds the page from pageState: it updates the item path, records the
                        // page index, rebuilds toolbar widgets and the remote item, rebuilds tabs,
                        // fills the pager, and finally hides the progress bar.
                        @Override
                        public void onSuccess(byte[] data) {
                            // When the server reports a different non-empty path than the item
                            // has, the item takes the new path. For example, item path "/a" with
                            // currentPage.path "/a/b" triggers this, while equal or empty paths
                            // skip it.
                            if (PageFragment.this.pageState.currentPage != null &&
                                    PageFragment.this.item != null &&
                                    PageFragment.this.item.onClick != null &&
                                    !TextUtils.isEmpty(PageFragment.this.pageState.currentPage.path) &&
                                    !TextUtils.isEmpty(PageFragment.this.item.onClick.path) &&
                                    !PageFragment.this.pageState.currentPage.path.equals(PageFragment.this.item.onClick.path)) {
                                PageFragment.this.item.onClick.path = PageFragment.this.pageState.currentPage.path;

                                // Under MainActivity with cast enabled, the item is reopened with
                                // its new path and this method returns at once, leaving the menus,
                                // tabs and progress bar untouched.
                                if ((getActivity() instanceof MainActivity && PageFragment.this.isCastEnabled)) {
                                    ((MainActivity) getActivity()).openItem(PageFragment.this.item, true);
                                    return;
                                }
                            }

                            if (PageFragment.this.pageState != null &&
                                    PageFragment.this.pageState.currentPage != null) {
                                // indexPage receives the parsed currentPage so the page is
                                // recorded with server-side values.
                                PageFragment.this.indexPage(PageFragment.this.pageState.currentPage);
                            }

                            // Zero widgets skips the toolbar rebuild entirely, so the menu from
                            // the previous load remains.
                            int count = PageFragment.this.pageState.filtersAndSorts != null ?
                                    PageFragment.this.pageState.filtersAndSorts.size() : 0;

                            if (count > 0) {
                                // Allocated on the first response that has widgets, and grown,
                                // keeping the selections, when a reload brings more. A null
                                // entry means nothing is selected for that widget, and the
                                // widget's first component is shown.
                                if (PageFragment.this.selectedFilters == null) {
                                    PageFragment.this.selectedFilters = new String[count];
                                } else if (PageFragment.this.selectedFilters.length < count) {
                                    // Arrays.copyOf pads the new slots with null; for example,
                                    // length 2 grown to 4 keeps slots 0 and 1 and adds two
                                    // unselected ones.
                                    PageFragment.this.selectedFilters = Arrays.copyOf(PageFragment.this.selectedFilters, count);
                                }

                                //adds widgets to the toolbar
                                PageFragment.this.toolbar.getMenu().clear();

                                WidgetConfig widget;
                                MenuItem menuItem;
                                FilterLabels filterLabel;
                                int filterCount;
                                // Widget i becomes a toolbar item whose group id, item id and
                                // order all equal i; menuItemListener reads the group id back as
                                // the widget index, so these must match the list position.
                                for (int i = 0; i < count; i++) {
                                    widget = PageFragment.this.pageState.filtersAndSorts.get(i);
                                    filterCount = widget.components != null ? widget.components.size() : 0;
                                    menuItem = null;

                                    // The title shows the component whose filterAction equals the
                                    // saved selection; with no saved selection the loop breaks on
                                    // its first pass.
                                    for (int j = 0; j < filterCount; j++) {
                                        filterLabel = widget.components.get(j);

                                        if (PageFragment.this.selectedFilters[i] == null) {
                                            break;
                                        } else {
                                            if (filterLabel.filterAction.equals(PageFragment.this.selectedFilters[i])) {
                                                menuItem = PageFragment.this.toolbar.getMenu().
                                                        add(i, i, i, widget.name + " " + filterLabel.openedName);
                                                break;
                                            }
                                        }
                                    }

                                    // No saved choice or no matching component falls back to the
                                    // first component, e.g. widget "Sort" with components [Date,
                                    // Name] and nothing chosen gives "Sort Date".
                                    if (menuItem == null) {
                                        // A widget with no components gets no toolbar item but
                                        // still occupies slot i in selectedFilters.
                                        if (widget.components != null && widget.components.size() > 0) {
                                            menuItem = PageFragment.this.toolbar.getMenu().
                                                    add(i, i, i, widget.name + " " + widget.components.get(0).openedName);
                                        }
                                    }

                                    if (menuItem != null) {
                                        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                                        ToolbarUtils.setupMenuItem(menuItem, false, PageFragment.this.menuItemListener);

                                        if (!TextUtils.isEmpty(widget.type)) {
                                            // Types are compared in lower case; an unknown or
                                            // empty type gets the filter-list icon.
                                            switch (widget.type.toLowerCase()) {
                                                case "onoff":
                                                    // The toggle icon is chosen from the title text: a
                                                    // lower-cased title containing "on" gets the on
                                                    // icon, e.g. "Live On" → on, "Live Off" → off.
                                                    if (!TextUtils.isEmpty(menuItem.getTitle().toString()) &&
                                                            menuItem.getTitle().toString().toLowerCase().contains("on")) {
                                                        menuItem.setIcon(R.drawable.vector_toggle_on);
                                                    } else {
                                                        menuItem.setIcon(R.drawable.vector_toggle_off);
                                                    }
                                                    break;
                                                case "filterlist":
                                                    menuItem.setIcon(R.drawable.vector_list_filter);
                                                    break;
                                                case "sortlist":
                                                    menuItem.setIcon(R.drawable.vector_list_sort);
                                                    break;
                                                case "scrollto":
                                                    menuItem.setIcon(R.drawable.vector_scroll_to);
                                                    break;
                                                default:
                                                    menuItem.setIcon(R.drawable.vector_list_filter);
                                                    break;
                                            }
                                        } else {
                                            menuItem.setIcon(R.drawable.vector_list_filter);
                                        }
                                    }
                                }
                            }

                            //adds the remote control menu option if necessary
                            if (PageFragment.this.item != null && PageFragment.this.item.onClick != null &&
                                    !TextUtils.isEmpty(PageFragment.this.item.onClick.displayName) &&
                                    (PageFragment.this.item.onClick.displayName.equalsIgnoreCase("Télécommande") ||
                                            PageFragment.this.item.onClick.displayName.equalsIgnoreCase("Telecommande"))) {
                                // The sender is built only when an address is stored and none
                                // exists yet, so reloads reuse one sender and one listener; the
                                // pager adapter receives it as its messageSender.
                                if (!TextUtils.isEmpty(AppPreferences.getR7Ip(PageFragment.this.appContext)) && PageFragment.this.remoteController == null) {
                                    PageFragment.this.remoteController = new MessageSender(PageFragment.this.appContext);
                                    PageFragment.this.remoteListener = new ChannelRequestListener() {
                                        @Override
                                        public void onStarted(int operation) {

                                        }

                                        @Override
                                        public void onSucceeded(int operation) {
                                            // Only operation code 1000 shows the channel-changed
                                            // toast; other successes, all starts and all failures
                                            // are ignored.
                                            if (operation == 1000) {
                                                ToastHelper2.
                                                        showTextToast(PageFragment.this.appContext,
                                                                PageFragment.this.resources.getString(R.string.channel_changed),
                                                                Toast.LENGTH_SHORT);
                                            }
                                        }

                                        @Override
                                        public void onFailed(int operation) {

                                        }
                                    };
                                    PageFragment.this.remoteController.addListener(PageFragment.this.remoteListener);
                                    PageFragment.this.pagerAdapter.messageSender = PageFragment.this.remoteController;
                                }

                                // Group, id and order 999 mark the remote item, which
                                // menuItemListener recognises by id; order 999 sorts it after the
                                // widget items, whose order values are their indexes.
                                MenuItem menuItem = PageFragment.this.toolbar.getMenu().
                                        add(999,
                                                999,
                                                999,
                                                PageFragment.this.resources.getString(R.string.remote_caps));
                                menuItem.setIcon(R.drawable.vector_television);
                                ToolbarUtils.setupMenuItem(menuItem, false, PageFragment.this.menuItemListener);

                                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                                // With a remote already paired, ItemRouter is asked to unlock the
                                // right drawer on MainActivity.
                                if (AppPreferences.isRemotePaired(PageFragment.this.appContext)) {
                                    ItemRouter.
                                            getInstance().
                                            startUnlockRightDrawer(PageFragment.this.appContext, MainActivity.class);
                                }
                            }

                            // Runs after every menu item is added, so the layout reflects the full
                            // widget and remote set.
                            ToolbarUtils.updateMenuLayout(PageFragment.this.toolbar, false, PageFragment.this.configuration);

                            //sets up tabs and pager adapter
                            PageFragment.this.tabLayout.removeAllTabs();

                            // Rubriques drive both the tabs and, through setItems below, the pager
                            // pages.
                            int rubriqueCount = PageFragment.this.pageState.rubriques != null ?
                                    PageFragment.this.pageState.rubriques.size() : 0;
                            Rubrique rubrique;
                            for (int i = 0; i < rubriqueCount; i++) {
                                rubrique = PageFragment.this.pageState.rubriques.get(i);

                                // Rubriques lacking a URL or a display name are skipped and add no
                                // tab.
                                if (!TextUtils.isEmpty(rubrique.urlPage) && !TextUtils.isEmpty(rubrique.displayName)) {
                                    PageFragment.this.tabLayout.addTab(PageFragment.this.tabLayout.newTab().setText(rubrique.displayName));

                                    // Inflated with a null parent, so the tab layout file's root
                                    // layout parameters are not applied.
                                    final TextView tabView = (TextView) getActivity().getLayoutInflater().
                                            inflate(R.layout.tab_item, null);
                                    tabView.setTypeface(SpanUtils.typefaceItalic);

                                    // Marks the custom view of the tab matching the pager's
                                    // current page as selected.
                                    if (i == PageFragment.this.viewPager.getCurrentItem()) {
                                        tabView.setSelected(true);
                                    }

                                    // The custom text view replaces the default tab view only when
                                    // a tab exists at position i; a failure while attaching it is
                                    // ignored.
                                    if (PageFragment.this.tabLayout != null && PageFragment.this.tabLayout.getTabCount() > i &&
                                            PageFragment.this.tabLayout.getTabAt(i) != null) {
                                        tabView.setText(rubrique.displayName);
                                        tabView.setTypeface(SpanUtils.typefaceRegular);
                                        tabView.setAllCaps(false);

                                        try {
                                            PageFragment.this.tabLayout.getTabAt(i).setCustomView(tabView);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }

                            //shows tab layout if necessary
                            if (rubriqueCount > 0) {
                                // Fades the strip toward full opacity over 150 ms.
                                PageFragment.this.tabLayout.setVisibility(View.VISIBLE);
                                PageFragment.this.tabLayout.animate().alpha(1.0f).setDuration(150L);
                            }

                            //sets up the number of pages in the pager adapter
                            PageFragment.this.pagerAdapter.setItems(PageFragment.this.pageState.rubriques, PageFragment.this.item.displayName);

                            // With no pages, the no-results text and retry button fade in over 150
                            // ms. Otherwise the current page is fetched through instantiateItem
                            // and told it is shown, because the page-change listener only reacts
                            // when the selection moves.
                            if (PageFragment.this.pagerAdapter.getCount() <= 0) {
                                if (PageFragment.this.emptyView != null) {
                                    ScrollHelper.fadeIn(PageFragment.this.emptyView, 150, 0);
                                    PageFragment.this.emptyView.setText(PageFragment.this.resources.getString(R.string.no_results));
                                }

                                if (PageFragment.this.retryButton != null) {
                                    ScrollHelper.fadeIn(PageFragment.this.retryButton, 150, 0);
                                }
                            } else {
                                //notifies the current page that it is shown
                                final Object object = PageFragment.this.pagerAdapter.
                                        instantiateItem(PageFragment.this.viewPager, PageFragment.this.viewPager.getCurrentItem());

                                if (object instanceof PageShownListener) {
                                    ((PageShownListener) object).onShown();
                                }
                            }

                            // Hidden last, after menus, tabs and pages are in place.
                            if (PageFragment.this.progressBar != null) {
                                PageFragment.this.progressBar.setVisibility(View.GONE);
                            }
                        }

                        // On failure, the progress bar is hidden, and the no-results text and
                        // retry button appear only when the pager has no pages, so a failed reload
                        // keeps earlier pages visible.
                        @Override
                        public void onFailure(int errorCode, byte[] data) {
                            if (PageFragment.this.progressBar != null) {
                                PageFragment.this.progressBar.setVisibility(View.GONE);
                            }

                            if (PageFragment.this.pagerAdapter.getCount() <= 0) {
                                if (PageFragment.this.emptyView != null) {
                                    ScrollHelper.fadeIn(PageFragment.this.emptyView, 150, 0);
                                    PageFragment.this.emptyView.setText(PageFragment.this.resources.getString(R.string.no_results));
                                }

                                if (PageFragment.this.retryButton != null) {
                                    ScrollHelper.fadeIn(PageFragment.this.retryButton, 150, 0);
                                }
                            }
                        }

                        // Same handling as onFailure, but the text shows the generic error string
                        // instead of no_results.
                        @Override
                        public void onNetworkUnavailable() {
                            if (PageFragment.this.progressBar != null) {
                                PageFragment.this.progressBar.setVisibility(View.GONE);
                            }

                            if (PageFragment.this.pagerAdapter.getCount() <= 0) {
                                if (PageFragment.this.emptyView != null) {
                                    ScrollHelper.fadeIn(PageFragment.this.emptyView, 150, 0);
                                    PageFragment.this.emptyView.setText(PageFragment.this.resources.getString(R.string.error));
                                }

                                if (PageFragment.this.retryButton != null) {
                                    ScrollHelper.fadeIn(PageFragment.this.retryButton, 150, 0);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Called through FilterMenuItemListener with the toolbar item that opened the popup (parent),
     * the tapped popup item and the widget index. The tapped item's id is its component position;
     * that component's filterAction is stored, the page reloads and parent's title is updated.
     * Returns false, changing nothing, when the group differs or no component has that position.
     */
    final boolean onFilterItemSelected(MenuItem parent, MenuItem menuItem, int index) {
        // Popup items are added with the widget index as their group id, so a mismatch means the
        // item belongs to another widget.
        if (menuItem.getGroupId() == index) {
            boolean found = false;
            FilterLabels filterLabel;
            final WidgetConfig widget = this.pageState.filtersAndSorts.get(index);
            final int count = widget.components.size();
            int i = 0;

            for (; i < count; i++) {
                if (i == menuItem.getItemId()) {
                    filterLabel = widget.components.get(i);
                    // Stored before the reload so loadPageData appends the new choice to the URL.
                    this.selectedFilters[index] = filterLabel.filterAction;
                    found = true;
                    break;
                }
            }

            if (found) {
                // The reload only starts the request; the title and icon below change at once
                // rather than after the response.
                this.loadPageData();

                // For on/off widgets the icon is flipped from the parent's old title: a title
                // containing "off" becomes the "on" icon. A widget without a type has no icon.
                if (!TextUtils.isEmpty(widget.type) && widget.type.toLowerCase().equals("onoff")) {
                    if (!TextUtils.isEmpty(parent.getTitle().toString()) &&
                            parent.getTitle().toString().toLowerCase().contains("off")) {
                        parent.setIcon(R.drawable.vector_toggle_on);
                    } else {
                        parent.setIcon(R.drawable.vector_toggle_off);
                    }
                }

                // i still holds the matched position after the break, e.g. tapped id 2 gives
                // widget.name + " " + components[2].openedName.
                parent.setTitle(widget.name + " " + widget.components.get(i).openedName);
                ToolbarUtils.updateMenuLayout(this.toolbar, false, this.configuration);
            }

            return found;
        }

        return false;
    }

    /**
     * Keeps configuration current for later layout updates and relays the new one to the toolbar
     * at once.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.configuration = newConfig;
        ToolbarUtils.updateMenuLayout(this.toolbar, false, this.configuration);
    }

    /**
     * Removes remoteListener from the sender and unbinds the service only if bound; an exception
     * from unbindService, including a null activity, is swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.remoteController != null) {
            this.remoteController.removeListener(this.remoteListener);
            this.remoteController = null;
        }

        if (this.bound) {
            try {
                this.getActivity().unbindService(this.serviceConnection);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reports the page to the tracker with the parsed pageState and the title from buildTitle.
     */
    @Override
    public void onAppIndexUpdated() {
        OmnitureTracker.
                trackPage(this.getContext(),
                        this.pageState,
                        this.buildTitle());
    }

    /**
     * The first two parts come from the item's onClick and are null when the item or its onClick
     * is missing.
     */
    @Override
    public String getPart1() {
        return this.item != null && this.item.onClick != null ? this.item.onClick.path : null;
    }

    @Override
    public String getPart2() {
        return this.item != null && this.item.onClick != null ? this.item.onClick.displayName : null;
    }

    /**
     * The third part is the path of the current pager page's item; the cast requires each page to
     * be an IndexedFragment. Returns null while the pager has no pages.
     */
    @Override
    public String getPart3() {
        if (this.pagerAdapter != null && this.pagerAdapter.getCount() > 0) {
            return ((IndexedFragment) this.pagerAdapter.
                    instantiateItem(this.viewPager, this.viewPager.getCurrentItem())).item.onClick.path;
        }

        return null;
    }

    @Override
    public String getPart4() {
        return null;
    }

    /**
     * Three parts are reported, matching getPart1 to getPart3; getPart4 always returns null.
     */
    @Override
    public int getPartCount() {
        return Constants.TitlePartCount.THREE;
    }

    /**
     * The binder must be WebsocketIOService.LocalBinder for the cast to succeed. The service goes
     * to the adapter only if onCreateView has already created it; otherwise onCreate's else branch
     * passes it on a later creation.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WebsocketIOService.LocalBinder binder = (WebsocketIOService.LocalBinder) service;
            PageFragment.this.service = binder.getService();
            PageFragment.this.bound = true;

            if (pagerAdapter != null) {
                pagerAdapter.websocketService = PageFragment.this.service;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the service reference and the adapter's copy are kept.
            PageFragment.this.bound = false;
        }
    };

    /**
     * Id 999 is the remote item and opens the remote screen. Any other tap is treated as a widget,
     * using its group id as the index, and opens a popup of that widget's components with the
     * current choice highlighted and checked. Always returns true, and any exception while
     * building the popup is swallowed.
     */
    private final Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            if (item.getItemId() != 999) {
                try {
                    if (PageFragment.this.pageState.filtersAndSorts != null &&
                            PageFragment.this.pageState.filtersAndSorts.size() > 0) {
                        // Anchored to the tapped item's action view, aligned to its end edge.
                        final PopupMenu popupMenu = new PopupMenu(
                                PageFragment.this.getActivity(),
                                item.getActionView(),
                                Gravity.END);
                        // The no-op listener is consulted first and always returns false, so every
                        // pick falls through to onFilterItemSelected.
                        final PopupMenu.OnMenuItemClickListener menuItemClickListener =
                                new NoOpMenuItemListener(PageFragment.this);
                        final int index = item.getGroupId();
                        popupMenu.setOnMenuItemClickListener(new FilterMenuItemListener(PageFragment.this, menuItemClickListener, item, index));

                        //adds all the items to the popup menu
                        final Menu menu = popupMenu.getMenu();
                        final WidgetConfig widget = PageFragment.this.pageState.filtersAndSorts.get(index);
                        FilterLabels filterLabel;
                        final int count = widget.components.size();
                        int currentSelection = 0;

                        // Each component becomes a popup item with group = widget index and id =
                        // position i, so onFilterItemSelected can map the id back to a component;
                        // labels get three leading and two trailing spaces.
                        for (int i = 0; i < count; i++) {
                            filterLabel = widget.components.get(i);

                            // With no saved choice the first component is drawn in the primary
                            // colour; otherwise the component whose filterAction matches is
                            // coloured.
                            if (PageFragment.this.selectedFilters[index] == null) {
                                if (i == 0) {
                                    menu.add(index,
                                            i, 0,
                                            SpanUtils.spanLabelWithColor("   " + filterLabel.openedName + "  ",
                                                    ResourcesCompat.getColor(PageFragment.this.resources, R.color.colorPrimary, PageFragment.this.theme)));
                                } else {
                                    menu.add(index,
                                            i, 0,
                                            SpanUtils.spanLabel("   " + filterLabel.openedName + "  "));
                                }
                            } else {
                                if (filterLabel.filterAction.equals(PageFragment.this.selectedFilters[index])) {
                                    menu.add(index,
                                            i, 0,
                                            SpanUtils.spanLabelWithColor("   " + filterLabel.openedName + "  ",
                                                    ResourcesCompat.getColor(PageFragment.this.resources, R.color.colorPrimary, PageFragment.this.theme)));
                                    currentSelection = i;
                                } else {
                                    menu.add(index,
                                            i, 0,
                                            SpanUtils.spanLabel("   " + filterLabel.openedName + "  "));
                                }
                            }
                        }

                        // An exclusive checkable group lets at most one popup item show as
                        // checked.
                        menu.setGroupCheckable(index, true, true);

                        try {
                            // findItem looks up by id, which equals the component position;
                            // currentSelection stays 0 when nothing matched, so the first item is
                            // checked then.
                            popupMenu.getMenu().findItem(currentSelection).setChecked(true);
                        } catch (Exception ignored) {
                        }

                        popupMenu.show();
                    }
                } catch (Exception ignored) {
                }
            } else {
                // The remote item opens the remote screen on MainActivity.
                ItemRouter.
                        getInstance().
                        startRemoteShow(PageFragment.this.appContext, MainActivity.class);
            }

            return true;
        }
    };

    /**
     * Tells the page that becomes selected it is shown and keeps the tab strip in step.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                // Selecting the matching tab calls tabSelectedListener, which sets the pager to
                // the position it already holds. A missing tab throws, and the catch then skips
                // onShown.
                @Override
                public void onPageSelected(int position) {
                    try {
                        PageFragment.this.tabLayout.getTabAt(position).select();

                        final Object object = PageFragment.this.pagerAdapter.
                                instantiateItem(PageFragment.this.viewPager, position);

                        if (object instanceof PageShownListener) {
                            ((PageShownListener) object).onShown();
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };

    /**
     * Tab taps move the pager to the same position; reselecting or leaving a tab does nothing.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener =
            new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    PageFragment.this.viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            };

    /**
     * Pager pages implementing this are told when they become visible: after each successful load
     * for the current page and on every page selection.
     */
    public interface PageShownListener {
        void onShown();
    }

}
