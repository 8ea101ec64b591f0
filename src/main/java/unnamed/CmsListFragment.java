/*
 * Shows the content items of one CMS page as a vertical grid that reloads on swipe. The item
 * passed to newInstance supplies the page URL. loadItems fills the URL's placeholders and, when
 * the URL needs them, loads recommendations first; loadUrl then fetches the page with a token,
 * fills the shared ListPage and replaces the adapter's items. The column count follows the current
 * screen width and is recomputed in onResume and on each configuration change. The app-bar layout,
 * with its toolbar, title or logo and cast button, is used only when the argument flag is true,
 * and newInstance always sets it to false.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.pelvenix.android.canal.MainActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Grid of CMS content items with swipe to refresh.
 */
public final class CmsListFragment extends IndexedFragment {
    /**
     * Column count the grid starts with, before updateSpanCount picks one from the screen width.
     */
    private final static int DEFAULT_STAN_COUNT_PHONE = 1;
    /**
     * Zero means no count has been applied yet. Every computed count is 3, 4, 6 or 8, so the first
     * updateSpanCount that has a layout manager always applies its value.
     */
    private int spanCount = 0;

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    private ThumbnailAdapter adapter;
    private SpacingDecoration2 spacingDecoration;
    /**
     * Read in onCreateView and replaced in onConfigurationChanged; updateSpanCount does nothing
     * while it is null.
     */
    private Configuration configuration;

    private AppBarLayout appBarLayout;

    /**
     * Shared by the request callbacks: only onComplete fills it from the response JSON, while
     * onSuccess and the tracking calls read it.
     */
    private final ListPage page = new ListPage();

    /**
     * onCreate reads both arguments back. The app-bar flag is always false here, so fragments
     * built this way inflate the plain layout.
     */
    public static CmsListFragment newInstance(final ContentItem item) {
        CmsListFragment fragment = new CmsListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("argument_cms_item", item);
        arguments.putBoolean("argument_with_app_bar", false);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per instance and added to the recycler view when the view is first created.
        spacingDecoration = new SpacingDecoration2(resources.getDimensionPixelSize(R.dimen.row_edge_width));

        Bundle arguments = getArguments();
        if (arguments != null) {
            item = arguments.getParcelable("argument_cms_item");
            // The flag chooses between the app-bar layout and the plain layout, and controls the
            // toolbar setup in onCreateView.
            isCastEnabled = arguments.getBoolean("argument_with_app_bar", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The view is inflated and wired only once per instance. Later calls return the cached
        // view, so loadItems runs only on this first pass.
        if (rootView == null) {
            if (isCastEnabled) {
                rootView = inflater.inflate(R.layout.fragment_cms_list_appbar, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_cms_list, container, false);
            }

            // When the activity is finishing or the fragment is being removed, the bare layout is
            // returned with no listeners, no adapter and no load.
            if (!getActivity().isFinishing() && !isRemoving()) {
                // Swipe to refresh
                refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.list_swipe);
                refreshLayout.setColorSchemeColors(ResourcesCompat.getColor(resources, R.color.header_title_text, theme), ResourcesCompat.getColor(resources, R.color.rating_card_background, theme));
                // A swipe reruns the whole load, including placeholder and token substitution.
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadItems();
                    }
                });

                // Adapter (filled with content items from CMS)
                adapter = new ThumbnailAdapter(new ThumbnailAdapter.ThumbnailListener() {
                    @Override
                    public void onItemClick(ContentItem item) {
                        ItemRouter.getInstance().route(getActivity(), item, false);
                    }
                });

                // Find empty view
                emptyView = (TextView) refreshLayout.findViewById(R.id.list_empty);
                if (emptyView != null) {
                    emptyView.setTypeface(SpanUtils.typefaceRegular);
                    emptyView.setVisibility(View.GONE);
                }

                recyclerView = (RecyclerView) refreshLayout.findViewById(R.id.list_recycler_view);
                // Starts with one column; onResume then applies the width-based count through
                // updateSpanCount.
                layoutManager = new GridLayoutManager(getContext(), DEFAULT_STAN_COUNT_PHONE, GridLayoutManager.VERTICAL, false);

                if (recyclerView != null && layoutManager != null) {
                    // The list stays hidden until a successful load calls ScrollHelper.fadeIn on
                    // it.
                    recyclerView.setVisibility(View.GONE);
                    // A zero change duration removes the change animation when the adapter
                    // notifies item updates.
                    recyclerView.getItemAnimator().setChangeDuration(0);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.addItemDecoration(spacingDecoration);
                    recyclerView.setAdapter(adapter);
                }

                // The toolbar, title and cast button are set up only for the app-bar layout; with
                // the plain layout, castButton is not assigned here.
                if (isCastEnabled) {
                    // Toolbar
                    appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
                    final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
                    if (toolbar != null && appBarLayout != null) {
                        appBarLayout.setVisibility(View.VISIBLE);
                        toolbar.setTitle(null);

                        toolbar.setNavigationIcon(R.drawable.list_nav_menu);

                        // Title and logo
                        final TextView title = (TextView) rootView.findViewById(R.id.title);
                        final ImageView logo = (ImageView) rootView.findViewById(R.id.imgLogo);

                        if (title != null && logo != null) {
                            title.setTypeface(SpanUtils.typefaceRegular);
                            // The remote logo is used only when it is non-empty and is not the
                            // file named in this check. In every other case the text title is
                            // shown instead.
                            if (item.onClick != null && !TextUtils.isEmpty(item.onClick.displayLogo) && !item.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
                                // Picasso reports the result: on success the logo replaces the
                                // title, and on error the view falls back to item.title.
                                Picasso.with(appContext)
                                        .load(item.onClick.displayLogo)
                                        .into(logo, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                title.setVisibility(View.GONE);
                                                logo.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onError() {
                                                title.setText(item.title);
                                                title.setVisibility(View.VISIBLE);
                                                logo.setVisibility(View.GONE);
                                            }
                                        });
                            } else {
                                title.setText(item.title);
                                title.setVisibility(View.VISIBLE);
                                logo.setVisibility(View.GONE);
                            }
                        }

                        try {
                            // With MainActivity and isCastReady false, the activity configures the
                            // toolbar and can ask for the app bar to expand. Otherwise the toolbar
                            // gets a back icon that calls onBackPressed. Any exception is ignored,
                            // which leaves the toolbar as set above.
                            if (getActivity() instanceof MainActivity && isCastReady == false) {
                                ((MainActivity) getActivity()).setupToolbar(toolbar, new MainActivity.ToolbarCallback() {
                                    @Override
                                    public void onExpandRequested() {
                                        if (appBarLayout != null) {
                                            appBarLayout.setExpanded(true);
                                        }
                                    }
                                });
                            } else {
                                toolbar.setNavigationIcon(R.drawable.list_nav_back);
                                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            getActivity().onBackPressed();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    // Cast button
                    castButton = (MediaRouteButton) rootView.findViewById(R.id.media_route_button);
                }

                // Load items
                loadItems();
            }
        }

        // Save configuration
        try {
            // Read on every call, whether the view is cached or not, so updateSpanCount sees the
            // current width. With no activity, the exception is caught and the previous value is
            // kept.
            configuration = getActivity().getResources().getConfiguration();
        } catch (Exception ignored) {
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView has stored the configuration, so the grid gets its
        // width-based column count when it is shown.
        updateSpanCount();
    }

    private void updateSpanCount() {
        try {
            if (configuration != null) {
                int newSpanCount;
                // Width bands in dp choose the columns: a width of 400 gives 3, 500 gives 4 and
                // 700 gives 6, while 900 or a negative width falls to the last branch and gives 8.
                if (configuration.screenWidthDp >= 0 && configuration.screenWidthDp <= 432) {
                    newSpanCount = 3;
                } else if (configuration.screenWidthDp > 432 && configuration.screenWidthDp <= 635) {
                    newSpanCount = 4;
                } else if (configuration.screenWidthDp > 635 && configuration.screenWidthDp <= 838) {
                    newSpanCount = 6;
                } else {
                    newSpanCount = 8;
                }

                // Only a changed count reaches the layout manager, so repeated resumes at the same
                // width leave the grid alone.
                if (newSpanCount != spanCount && layoutManager != null) {
                    spanCount = newSpanCount;
                    if (getActivity() == null
                            || getActivity().isFinishing()
                            || isRemoving()
                            || isDetached()) {
                        return;
                    }
                    layoutManager.setSpanCount(spanCount);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void setRefreshing(final boolean refreshing) {
        if (refreshLayout != null) {
            // Posting to the layout's queue applies the change on the UI thread, whichever thread
            // or callback calls this method.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    /**
     * Loads the CMS page and recommendations page required
     * Update UI from the content
     */
    private void loadItems() {
        // Without an item or action, nothing is requested and the refresh indicator is cleared.
        if (item == null || item.onClick == null) {
            setRefreshing(false);
            return;
        }

        if (adapter != null) {
            adapter.getItemCount();
        }
        // Show loading
        setRefreshing(true);

        // Request up to 500 items
        String itemUrl = TextUtils.isEmpty(item.onClick.urlPage) ? null : item.onClick.urlPage + "&get=500";

        if (!TextUtils.isEmpty(itemUrl)) {
            // Replace eureka
            final boolean needRecommendations = itemUrl.contains("{eureka}");
            // The token is built once and kept in MenuTreeManager.eureka: values from PassManager
            // are joined, URL-encoded twice as ISO-8859-1 and stored in preferences. If building
            // fails, the stored preference is used instead, and the check below handles an empty
            // result.
            if (TextUtils.isEmpty(MenuTreeManager.eureka)) {
                try {
                    MenuTreeManager.eureka = URLEncoder.encode(URLEncoder.encode(PassManager.getCgaNumber(appContext) + "|2|" + PassManager.getPassToken(appContext).substring(1, 3), "ISO-8859-1"), "ISO-8859-1");
                    AppPreferences.setPersoToken(appContext, MenuTreeManager.eureka);
                } catch (Exception ignored) {
                    MenuTreeManager.eureka = AppPreferences.getPersoToken(appContext);
                }
            }
            if (!TextUtils.isEmpty(MenuTreeManager.eureka)) {
                // The {eureka} and {ead} placeholders both receive the same value; when there is
                // no value, both stay in the URL.
                itemUrl = itemUrl.replace("{eureka}", MenuTreeManager.eureka).replace("{ead}", MenuTreeManager.eureka);
            }

            // Recommendations are fetched first only when the URL uses them and none are loaded
            // yet. In that case the captured URL is loaded from the finish callback.
            if (needRecommendations && MenuTreeManager.recommendations == null) {
                final String url = itemUrl;
                MenuTreeManager.loadRecommendations(appContext, new MenuTreeManager.RefreshCallback() {
                    @Override
                    public void onFinished() {
                        loadUrl(url);
                    }
                });
            } else {
                loadUrl(itemUrl);
            }
        } else {
            // end loading
            setRefreshing(false);

            // With no URL, the empty message appears only when the adapter holds no items, so
            // earlier content stays visible.
            if (emptyView != null) {
                emptyView.setText(resources.getString(R.string.list_empty_content));
                if (adapter != null && adapter.getItemCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void loadUrl(final String itemUrl) {
        // Load CMS page
        tokenRequester.cancelAll();
        // A non-empty token replaces {token} in the URL; an empty token sends the URL unchanged.
        requestToken(new TokenCallback() {
            @Override
            public void onTokenReceived(String token) {
                final String url = (TextUtils.isEmpty(token)) ? itemUrl : itemUrl.replace("{token}", token);
                tokenRequester.sendSync(appContext, true, url, null, null, 1, new HttpClient.ResponseListener() {
                    @Override
                    public void onSuccess(byte[] response) {
                        // When the loaded page reports a path that differs from the item's, with
                        // both non-empty, the item takes that path and MainActivity opens it
                        // again. For this response the list, the refresh indicator and tracking
                        // are left untouched.
                        if (page.currentPage != null
                                && item != null
                                && item.onClick != null
                                && !TextUtils.isEmpty(page.currentPage.path)
                                && !TextUtils.isEmpty(item.onClick.path)
                                && !page.currentPage.path.equals(item.onClick.path)) {
                            item.onClick.path = page.currentPage.path;
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).openItem(item, true);
                            }
                            return;
                        }

                        if (page != null && page.currentPage != null) {
                            indexPage(page.currentPage);
                        }

                        // Swipe to refresh only when the page allows it
                        refreshLayout.setEnabled(page.currentPage != null && page.currentPage.pullToRefresh);

                        // Change items
                        ThumbnailAdapter thumbnailAdapter = adapter;
                        // Old items are removed using their previous count before new ones are
                        // inserted. For example, 10 old and 7 new items notify the removal of 10
                        // from position 0, then the insertion of 7.
                        List<ContentItem> contents = page.contents;
                        int itemCount = thumbnailAdapter.getItemCount();
                        thumbnailAdapter.items.clear();
                        thumbnailAdapter.notifyItemRangeRemoved(0, itemCount);
                        if (contents != null && contents.size() > 0) {
                            thumbnailAdapter.items.addAll(contents);
                            thumbnailAdapter.notifyItemRangeInserted(0, thumbnailAdapter.getItemCount());
                        }

                        // Reveals the grid that onCreateView hid; the call runs on every
                        // successful load.
                        ScrollHelper.fadeIn(recyclerView, 250, 0);

                        // End loading (update UI)
                        setRefreshing(false);

                        // The empty state follows the new item count.
                        if (emptyView != null) {
                            if (adapter != null && adapter.getItemCount() <= 0) {
                                emptyView.setText(resources.getString(R.string.list_empty_content));
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }

                        // Tracking
                        OmnitureTracker.trackWithSource(getContext(), page, buildTitle());
                    }

                    @Override
                    public void onFailure(int errorCode, byte[] error) {
                        // End loading (update UI)
                        setRefreshing(false);

                        // Show warning message
                        if (emptyView != null) {
                            // A failure keeps any items already shown; the message appears only
                            // when the list is empty.
                            emptyView.setText(resources.getString(R.string.list_empty_content));
                            if (adapter != null && adapter.getItemCount() <= 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        // End loading (update UI)
                        setRefreshing(false);

                        // Show warning message
                        if (emptyView != null) {
                            // Same rule as a failure, but with the network-error text.
                            emptyView.setText(resources.getString(R.string.list_network_error));
                            if (adapter != null && adapter.getItemCount() <= 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onComplete(byte[] response) {
                        try {
                            // Parse errors are ignored, which leaves the page holding whatever it
                            // held before.
                            ListPage.populateFromJson(page, new JSONObject(new String(response)));
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the new configuration so the width bands use the current screen width, for example
        // after a rotation.
        configuration = newConfig;

        updateSpanCount();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // No state is saved
    }

    @Override
    public final void onAppIndexUpdated() {
        // Sends tracking again with the current page and title when the app index changes.
        OmnitureTracker.trackWithSource(getContext(), page, buildTitle());
    }

    @Override
    public final String getPart1() {
        // Dereferences item.onClick without a check, so it requires an item that has an onClick.
        return item.onClick.path;
    }

    @Override
    public final String getPart2() {
        return item.onClick.displayName;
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
        // Two title parts, matching getPart1 and getPart2; parts 3 and 4 return null.
        return Constants.TitlePartCount.TWO;
    }
}
