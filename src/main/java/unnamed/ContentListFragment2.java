/*
 * Shows a page's content items as a one-column grid inside a pull-to-refresh container, optionally
 * under an app bar showing a title or logo. onCreateView builds and wires the views once, caches
 * them in rootView and starts loadData. loadData turns item.onClick.urlPage into a request URL,
 * filling placeholders with a token cached in MenuTreeManager.eureka, and may first wait for
 * recommendations to load. loadContent then fetches a token, fills {token} and sends the request.
 * onComplete parses the reply into the shared responseHolder, and onSuccess copies it into the
 * adapter; the other callbacks only stop the spinner and show or hide the empty message.
 */
package unnamed;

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
import com.pelvenix.android.canal.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Display a list of ContentItem in a RecyclerView
 */
public final class ContentListFragment2 extends IndexedFragment {
    /**
     * Reused for every load: populateFromJson writes into this one instance, so onSuccess and
     * onAppIndexUpdated read whatever the latest parse left.
     */
    private final ListPage responseHolder = new ListPage();
    private View rootView;
    private RecyclerView recyclerView;
    private ThumbnailAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private AppBarLayout appBarLayout;

    @Override
    public final @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are built only on the first call; later calls return the cached hierarchy without
        // reloading, so loadData runs once here and afterwards only on pull-to-refresh.
        if (rootView == null) {
            // The appbar layout variant is the one expected to hold the toolbar, title, logo and
            // media route button looked up further down.
            if (isCastEnabled) {
                rootView = inflater.inflate(R.layout.fragment_cms_list_appbar, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_cms_list, container, false);
            }
            /*
            If onCreateView is called after the activity has finished, we have to abort.
             */
            if (getActivity().isFinishing() || isRemoving()) {
                // Returns the inflated view unwired: swipeRefresh and adapter stay null, so
                // setRefreshing does nothing and loadData is not started.
                return rootView;
            }
            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.list_swipe);
            swipeRefresh.setColorSchemeColors(
                    ResourcesCompat.getColor(resources, R.color.header_title_text, theme),
                    ResourcesCompat.getColor(resources, R.color.rating_card_background, theme)
            );
            // Pull-to-refresh reruns the whole load path, including URL and token resolution.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData();
                }
            });
            adapter = new ThumbnailAdapter(new ThumbnailAdapter.ThumbnailListener() {
                @Override
                public void onItemClick(ContentItem contentItem) {
                    ItemRouter.getInstance().route(getActivity(), contentItem, false);
                }
            });

            // The empty message and the list both start hidden; the list is shown by
            // ScrollHelper.fadeIn after a successful load and the message by the load callbacks.
            emptyView = (TextView) swipeRefresh.findViewById(R.id.list_empty);

            if (emptyView != null) {
                emptyView.setTypeface(SpanUtils.typefaceRegular);
                emptyView.setVisibility(View.GONE);
            }

            recyclerView = (RecyclerView) swipeRefresh.findViewById(R.id.list_recycler_view);
            final GridLayoutManager glm = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);

            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
                // A change duration of 0 disables the change animation for items updated in place.
                recyclerView.getItemAnimator().setChangeDuration(0);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(glm);
                recyclerView.setAdapter(adapter);
            }
            if (isCastEnabled) {
                appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
                final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
                if (toolbar != null && appBarLayout != null) {
                    appBarLayout.setVisibility(View.VISIBLE);
                    toolbar.setTitle(null);
                    toolbar.setNavigationIcon(R.drawable.list_nav_menu);

                    final TextView title = (TextView) rootView.findViewById(R.id.title);
                    final ImageView logo = (ImageView) rootView.findViewById(R.id.imgLogo);

                    if (title != null && logo != null) {
                        title.setTypeface(SpanUtils.typefaceRegular);
                        // A logo is loaded only when displayLogo is non-empty and does not contain
                        // the listed file name. Picasso's onSuccess swaps the title for the logo,
                        // and onError falls back to the text title, the same state as the else
                        // branch.
                        if (item.onClick != null
                                && !TextUtils.isEmpty(item.onClick.displayLogo)
                                && !item.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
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
                        // Inside MainActivity, while isCastReady is false, the activity sets up
                        // the toolbar and may ask this fragment to expand the app bar. Otherwise
                        // the toolbar gets a back icon that calls onBackPressed. Exceptions from
                        // either branch are caught, so view creation still reaches loadData.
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
                            toolbar.setNavigationIcon(R.drawable.list_nav_back);
                            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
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
                // Stored in the inherited castButton field; the lookup runs even when the toolbar
                // or app bar was missing.
                castButton = (MediaRouteButton) rootView.findViewById(R.id.media_route_button);
            }
            loadData();
        }

        return rootView;
    }

    /**
     * The change is posted to swipeRefresh instead of applied directly, so calls made from network
     * callbacks and onDestroy take effect on the UI thread in the order they were made.
     */
    private void setRefreshing(final boolean refreshing) {
        if (swipeRefresh != null) {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(refreshing);
                }
            });
        }
    }

    private void loadData() {
        // Without a target page nothing is requested and the spinner is left untouched.
        if (item == null || item.onClick == null) {
            return;
        }
        if (adapter != null) {
            adapter.getItemCount();
        }
        setRefreshing(true);
        // The suffix is appended with "&", which presumes urlPage already has a query string:
        // "p?a=1" becomes "p?a=1&get=500". An empty urlPage gives a null URL, which leads to the
        // empty-content branch below.
        String url = TextUtils.isEmpty(item.onClick.urlPage) ? null : item.onClick.urlPage + "&get=500";
        if (!TextUtils.isEmpty(url)) {
            // Checked before substitution, because the replace below removes the placeholder.
            final boolean replaceEad = url.contains("{eureka}");
            // The token is built only while the static cache is empty: the two PassManager values
            // joined by "|2|", using characters 1 and 2 of the pass token. It is URL-encoded
            // twice, so "|" becomes "%7C" and then "%257C", and then saved to preferences. If any
            // step throws, for example substring on a pass token shorter than 3 characters, the
            // previously saved value is used.
            if (TextUtils.isEmpty(MenuTreeManager.eureka)) {
                try {
                    final String passToken = PassManager.getCgaNumber(appContext)
                            + "|2|"
                            + PassManager.getPassToken(appContext).substring(1, 3);

                    MenuTreeManager.eureka = URLEncoder.encode(
                            URLEncoder.encode(passToken, "ISO-8859-1"),
                            "ISO-8859-1");
                    AppPreferences.setPersoToken(appContext, MenuTreeManager.eureka);
                } catch (Exception ignored) {
                    MenuTreeManager.eureka = AppPreferences.getPersoToken(appContext);
                }
            }
            // Both placeholders receive the same value; if no value is available, they stay in the
            // URL unchanged.
            if (!TextUtils.isEmpty(MenuTreeManager.eureka)) {
                url = url.replace("{eureka}", MenuTreeManager.eureka)
                        .replace("{ead}", MenuTreeManager.eureka);
            }
            // URLs that had {eureka} wait until recommendations are loaded before fetching.
            // resolvedUrl is a final copy so the callback can capture it.
            if (replaceEad && MenuTreeManager.recommendations == null) {
                final String resolvedUrl = url;
                MenuTreeManager.loadRecommendations(appContext, new MenuTreeManager.RefreshCallback() {
                    @Override
                    public void onFinished() {
                        loadContent(resolvedUrl);
                    }
                });
            } else {
                loadContent(url);
            }
        } else {
            // With no URL to load, the spinner stops and the empty message appears only if the
            // list has nothing to show.
            setRefreshing(false);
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

    private void loadContent(final String url) {
        // Pending requests are cancelled first so an older reply cannot overwrite responseHolder
        // after this one.
        tokenRequester.cancelAll();
        requestToken(new TokenCallback() {
            @Override
            public void onTokenReceived(final String token) {
                String tokenUrl;
                // With no token the {token} placeholder is left in the URL as is.
                if (TextUtils.isEmpty(token)) {
                    tokenUrl = url;
                } else {
                    tokenUrl = url.replace("{token}", token);
                }
                tokenRequester.sendSync(appContext, true, tokenUrl, null, null, 1, new HttpClient.ResponseListener() {
                    private boolean parseFailed;

                    @Override
                    public void onComplete(byte[] data) {
                        // Parse failures are recorded so the success handler does not display the
                        // holder's contents.
                        try {
                            ListPage.populateFromJson(responseHolder, new JSONObject(new String(data)));
                        } catch (Exception ignored) {
                            parseFailed = true;
                        }
                    }

                    @Override
                    public void onSuccess(byte[] data) {
                        // When parsing failed, the previous items stay on screen, and the empty
                        // message appears only if there are none.
                        if (parseFailed) {
                            setRefreshing(false);
                            if (emptyView != null && adapter != null && adapter.getItemCount() <= 0) {
                                emptyView.setText(resources.getString(R.string.list_empty_content));
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                        // If the server reports a different path than the one requested, the
                        // item's path is updated. In cast mode inside MainActivity the item is
                        // reopened and this reply is not displayed.
                        if (responseHolder.currentPage != null
                                && item != null
                                && item.onClick != null
                                && !TextUtils.isEmpty(responseHolder.currentPage.path)
                                && !TextUtils.isEmpty(item.onClick.path)) {
                            if (!responseHolder.currentPage.path.equals(item.onClick.path)) {
                                item.onClick.path = responseHolder.currentPage.path;
                                if (getActivity() instanceof MainActivity && isCastEnabled) {
                                    ((MainActivity) getActivity()).openItem(item, true);
                                    return;
                                }
                            }
                        }
                        if (responseHolder != null && responseHolder.currentPage != null) {
                            indexPage(responseHolder.currentPage);
                        }

                        // Pull-to-refresh stays enabled only when the returned page sets
                        // pullToRefresh.
                        swipeRefresh.setEnabled(responseHolder.currentPage != null && responseHolder.currentPage.pullToRefresh);

                        List<ContentItem> items = responseHolder.contents;
                        // The old count is captured before clearing so the removal notice matches
                        // what the RecyclerView holds. With 12 old and 8 new items, this sends
                        // removed(0, 12) and then inserted(0, 8).
                        int itemCount = adapter.getItemCount();
                        adapter.items.clear();
                        adapter.notifyItemRangeRemoved(0, itemCount);
                        if (items != null && items.size() > 0) {
                            adapter.items.addAll(items);
                            adapter.notifyItemRangeInserted(0, adapter.getItemCount());
                        }

                        // Reveals the list, which was hidden at creation.
                        ScrollHelper.fadeIn(recyclerView, 250, 0);
                        setRefreshing(false);
                        if (emptyView != null) {
                            if (adapter != null && adapter.getItemCount() <= 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                        // Page tracking runs after each successful display, and onAppIndexUpdated
                        // repeats it with the same holder.
                        OmnitureTracker.trackPage(getContext(), responseHolder, buildTitle());
                    }

                    @Override
                    public void onFailure(final int statusCode, byte[] data) {
                        // On an HTTP failure the current items are kept, and the empty message is
                        // shown only when the list is empty.
                        setRefreshing(false);
                        if (emptyView != null) {
                            if (adapter != null && adapter.getItemCount() <= 0) {
                                emptyView.setText(resources.getString(R.string.list_empty_content));
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        // Same handling as a failure, but shows the network error text instead of
                        // the empty-content text.
                        setRefreshing(false);
                        if (emptyView != null) {
                            if (adapter != null && adapter.getItemCount() <= 0) {
                                emptyView.setText(resources.getString(R.string.list_network_error));
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the spinner through a posted change, since a load may still have been in progress.
        setRefreshing(false);
    }

    @Override
    public final void onAppIndexUpdated() {
        OmnitureTracker.trackPage(getContext(), responseHolder, buildTitle());
    }
}
