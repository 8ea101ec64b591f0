/*
 * Shows a single horizontally scrolling row of channel programs fetched from the URL in
 * item.onClick.urlPage, with one toolbar menu item per filter or sort group returned by that
 * fetch. onCreateView builds the view once, wires the adapter, toolbar, title or logo and
 * navigation, then calls loadContent. loadContent merges the user's choices in selections into the
 * URL, gets a token and fetches; onComplete parses into the shared content object and onSuccess
 * then rebuilds the menu and the list. Tapping a menu item opens a PopupMenu of that group's
 * options, and selectFilter stores the choice and either moves the adapter's target or refetches.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.res.ResourcesCompat;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class ProgramGridFragment extends IndexedFragment {

    /**
     * Shows the empty or network message; it is made visible only while the adapter holds no
     * items.
     */
    TextView emptyView;
    ProgressBar progressBar;

    /**
     * Latest configuration, passed to ToolbarUtils.updateMenuLayout whenever the menu is rebuilt
     * or relaid out.
     */
    Configuration configuration;

    RecyclerView recyclerView;
    Toolbar toolbar;
    ProgramCarouselAdapter adapter;
    /**
     * One instance reused across loads: onComplete parses each response into it, and onSuccess,
     * the menu listener and selectFilter read its filtersAndSorts and channels.
     */
    final CatalogPage content = new CatalogPage();

    /**
     * Chosen filterAction per group, indexed like content.filtersAndSorts; a null slot means the
     * group has no choice yet.
     */
    String[] selections;

    /**
     * Guard checked at the start of loadContent; the load callbacks clear it, and selectFilter
     * clears it before forcing a refetch.
     */
    boolean loading;

    private View rootView;
    private AppBarLayout appBarLayout;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isCastEnabled is read in onSuccess: while it is true, a page whose path changed is
        // reopened through MainActivity.
        isCastEnabled = true;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // The root view is inflated once and kept, so a later call returns the same view and does
        // not repeat setup or the first load.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.program_grid_frag, container, false);

            // Setup runs only while the activity is live and the fragment is neither being removed
            // nor detached.
            if (getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                adapter = new ProgramCarouselAdapter(new ProgramCarouselAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(final ContentItem item) {
                        // Each tapped program is handed to the shared ItemRouter with the hosting
                        // activity.
                        ItemRouter.getInstance().route(getActivity(), item, false);
                    }
                });

                progressBar = rootView.findViewById(R.id.progressBar);
                emptyView = rootView.findViewById(R.id.empty_view);
                if (emptyView != null) {
                    emptyView.setTypeface(SpanUtils.typefaceDefault);
                    emptyView.setVisibility(View.GONE);
                }

                recyclerView = rootView.findViewById(R.id.program_grid);
                // Span count 1 in horizontal orientation gives a single row that scrolls sideways.
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
                if (recyclerView != null) {
                    // The grid stays hidden until the first successful load fades it in.
                    recyclerView.setVisibility(View.GONE);
                    // With a zero change duration, rebinding items, as after a targetIndex change
                    // in selectFilter, shows no change animation.
                    recyclerView.getItemAnimator().setChangeDuration(0);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                }

                toolbar = rootView.findViewById(R.id.toolbar);
                // The toolbar's own title is cleared because the title text or logo is shown in
                // the separate title and logo views below.
                toolbar.setTitle(null);
                toolbar.setOnMenuItemClickListener(menuItemListener);

                // Stores the toolbar's layout height in the static ToolbarUtils.toolbarHeight.
                ToolbarUtils.toolbarHeight = toolbar.getLayoutParams().height;

                appBarLayout = rootView.findViewById(R.id.groupAppbar);
                if (toolbar != null && appBarLayout != null) {
                    appBarLayout.setVisibility(View.VISIBLE);

                    // The close icon is the default; the else branch below replaces it with a back
                    // icon.
                    toolbar.setNavigationIcon(R.drawable.header_ic_close);

                    final TextView titleView = rootView.findViewById(R.id.title);
                    final ImageView logoView = rootView.findViewById(R.id.logo);
                    if (titleView != null && logoView != null) {
                        titleView.setTypeface(SpanUtils.typefaceDefault);

                        // With no item, neither view is touched. A non-empty logo URL that does
                        // not contain the listed file name is loaded with Picasso: success hides
                        // the title and shows the logo, while an error falls back to the item
                        // title. Any other case shows the title text directly.
                        if (item != null) {
                            if (item.onClick != null && !TextUtils.isEmpty(item.onClick.displayLogo) &&
                                    !item.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
                                Picasso.with(appContext).load(item.onClick.displayLogo).into(logoView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        titleView.setVisibility(View.GONE);
                                        logoView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError() {
                                        titleView.setText(item.title);
                                        titleView.setVisibility(View.VISIBLE);
                                        logoView.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                titleView.setText(item.title);
                                titleView.setVisibility(View.VISIBLE);
                                logoView.setVisibility(View.GONE);
                            }
                        }
                    }

                    try {
                        // Inside MainActivity, and while isCastReady is false, MainActivity sets
                        // up the toolbar and may ask to expand the app bar; otherwise the
                        // navigation button shows a back icon that triggers the activity's back
                        // handling.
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
                            toolbar.setNavigationIcon(R.drawable.header_ic_back);
                            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    try {
                                        getActivity().onBackPressed();
                                    } catch (final Exception e) {
                                    }
                                }
                            });
                        }
                    } catch (final Exception e) {
                    }
                }

                // Assigns the inherited castButton field from this layout.
                castButton = rootView.findViewById(R.id.media_route_button);
                // First fetch; later fetches come only from selectFilter.
                loadContent();
            }
        }

        // Refreshed on every call; if the activity is unavailable the exception is swallowed and
        // the previous value stays.
        try {
            configuration = getActivity().getResources().getConfiguration();
        } catch (final Exception e) {
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
    }

    /**
     * Builds the request URL from item.onClick.urlPage plus the user's selections, fetches it with a
     * token, and rebuilds the toolbar menu and the channel list. The loading flag blocks
     * overlapping calls and is reset by each terminal callback.
     */
    private void loadContent() {
        // Returns without doing anything when there is no URL or a load is already running.
        if (item != null && item.onClick != null &&
                !TextUtils.isEmpty(item.onClick.urlPage) && !loading) {
            loading = true;
            String targetUrl = item.onClick.urlPage;

            // Merges each stored choice into the URL. Example: urlPage
            // "/grid?sort=2&filters[day]=0" with selection "sort=5": "&filters[day]=0" is removed,
            // name becomes "sort=", the regex finds "?sort=2" with group "2", and "sort=2" becomes
            // "sort=5", giving "/grid?sort=5". A selection "day=3" whose name is not in the URL is
            // appended as "&day=3".
            if (selections != null && selections.length > 0) {
                for (String selection : selections) {
                    if (!TextUtils.isEmpty(selection)) {
                        // The "&filters[day]=0" part is dropped as soon as any non-empty selection
                        // exists, whatever that selection is.
                        if (targetUrl.contains("&filters[day]=0")) {
                            targetUrl = targetUrl.replace("&filters[day]=0", "");
                        }
                        int idx = selection.indexOf("=");
                        // A selection with no "=" or starting with "=" is skipped, since idx must
                        // be at least 1.
                        if (idx > 0) {
                            String name = selection.subSequence(0, idx + 1).toString();
                            if (targetUrl.contains(name)) {
                                // Only a digit value after the name matches; when the current
                                // value has no digits, find fails and the URL keeps its old value.
                                Pattern pattern = Pattern.compile("[?&]" + Pattern.quote(name) + "(\\d+)");
                                Matcher matcher = pattern.matcher(targetUrl);
                                if (matcher.find()) {
                                    targetUrl = targetUrl.replace(name + matcher.group(1), selection);
                                }
                            } else {
                                targetUrl += "&" + selection;
                            }
                        }
                    }
                }
            }

            // cancelAll is called on the shared requester before the new request is issued.
            tokenRequester.cancelAll();

            final String url = targetUrl;

            requestToken(new TokenCallback() {
                @Override
                public void onTokenReceived(final String token) {
                    String finalUrl = url;

                    // With an empty token the "{token}" placeholder is left in the URL unchanged.
                    if (!TextUtils.isEmpty(token)) {
                        finalUrl = finalUrl.replace("{token}", token);
                    }

                    // parseResponse fills the shared content object that onSuccess reads. A parse
                    // error is recorded, and onSuccess then reports a failure instead.
                    tokenRequester.sendSync(appContext, true, finalUrl, null, null, 1, new HttpClient.ResponseListener() {
                        // Set by onComplete when parsing throws, and checked first in onSuccess,
                        // so onSuccess depends on onComplete having run before it.
                        private boolean parseFailed;

                        @Override
                        public void onSuccess(byte[] returnedContent) {
                            if (parseFailed) {
                                // Status 0 marks this path, which reuses the failure handling for
                                // an unparsable body.
                                onFailure(0, returnedContent);
                                return;
                            }

                            // When the server reports a different path for this page, the item
                            // takes the new path and, inside MainActivity with isCastEnabled, the
                            // item is reopened there. That early return leaves loading set and
                            // skips the list and menu updates below.
                            if (content.currentPage != null && item != null && item.onClick != null &&
                                    !TextUtils.isEmpty(content.currentPage.path) &&
                                    !TextUtils.isEmpty(item.onClick.path) &&
                                    !content.currentPage.path.equals(item.onClick.path)) {
                                item.onClick.path = content.currentPage.path;

                                if (getActivity() instanceof MainActivity && isCastEnabled) {
                                    ((MainActivity) getActivity()).openItem(item, true);
                                    return;
                                }
                            }

                            if (content != null && content.currentPage != null) {
                                // Passes the returned page to the inherited indexPage.
                                indexPage(content.currentPage);
                            }

                            // A response without filtersAndSorts leaves the current toolbar menu
                            // and selections unchanged.
                            final int groupCount = (content.filtersAndSorts != null ? content.filtersAndSorts.size() : 0);
                            if (groupCount > 0) {
                                // Allocated on the first load that returns groups, and grown,
                                // keeping earlier choices, when a later load returns more groups.
                                if (selections == null || selections.length < groupCount) {
                                    // Arrays.copyOf keeps earlier choices and pads with nulls; the
                                    // array never shrinks. Example: 3 groups, then 5 groups gives
                                    // a length of 5 with slots 3 and 4 null.
                                    selections = (selections == null ? new String[groupCount] : Arrays.copyOf(selections, groupCount));
                                }

                                // Clearing first keeps repeated loads from duplicating menu items.
                                toolbar.getMenu().clear();

                                // Group id, item id and order are all the group index i; the menu
                                // listener and selectFilter use the group id to index
                                // filtersAndSorts and selections.
                                for (int i = 0; i < groupCount; i++) {
                                    final WidgetConfig filter = content.filtersAndSorts.get(i);

                                    MenuItem menuItem = null;
                                    final int optionCount = (filter.components != null ? filter.components.size() : 0);
                                    // The first matching option adds the item with its openedName.
                                    // A type exactly equal to "scrollTo" (case-sensitive) matches
                                    // the adapter's targetIndex; otherwise a stored selection is
                                    // matched; with no stored selection, an option whose
                                    // filterAction appears in the original urlPage is used.
                                    for (int j = 0; j < optionCount; j++) {
                                        final FilterLabels component = filter.components.get(j);
                                        if (filter.type.equals("scrollTo")) {
                                            if (component.filterAction.equals(String.valueOf(adapter.targetIndex))) {
                                                menuItem = toolbar.getMenu().add(i, i, i, filter.name + " " + component.openedName);
                                                break;
                                            }
                                        } else if (selections[i] != null) {
                                            if (component.filterAction.equals(selections[i])) {
                                                menuItem = toolbar.getMenu().add(i, i, i, filter.name + " " + component.openedName);
                                                break;
                                            }
                                        } else if (item.onClick.urlPage.contains(component.filterAction)) {
                                            menuItem = toolbar.getMenu().add(i, i, i, filter.name + " " + component.openedName);
                                            break;
                                        }
                                    }

                                    // With no matching option the item shows only the group name;
                                    // a group with no components gets no menu item.
                                    if (menuItem == null && filter.components != null && filter.components.size() > 0) {
                                        menuItem = toolbar.getMenu().add(i, i, i, filter.name);
                                    }

                                    if (menuItem != null) {
                                        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                                        ToolbarUtils.setupMenuItem(menuItem, false, menuItemListener);

                                        if (!TextUtils.isEmpty(filter.type)) {
                                            // Icons are chosen on the lower-cased type, so here
                                            // "scrollTo" and "scrollto" both reach the scrollto
                                            // case, unlike the case-sensitive check above.
                                            switch (filter.type.toLowerCase()) {
                                                case "onoff":
                                                    // The title includes the group name, so "on"
                                                    // anywhere in it, such as in "Live on", selects the
                                                    // off icon; a title without "on" gets the on icon.
                                                    if (!TextUtils.isEmpty(menuItem.getTitle().toString()) &&
                                                            menuItem.getTitle().toString().toLowerCase().contains("on")) {
                                                        menuItem.setIcon(R.drawable.header_ic_ratio_off);
                                                    } else {
                                                        menuItem.setIcon(R.drawable.header_ic_ratio_on);
                                                    }
                                                    break;
                                                case "sortlist":
                                                    menuItem.setIcon(R.drawable.header_ic_triees);
                                                    break;
                                                case "scrollto":
                                                    if ("tsId".equalsIgnoreCase(filter.id) ||
                                                            (FeatureFlags.flagTen && "5".equalsIgnoreCase(filter.id))) {
                                                        menuItem.setIcon(R.drawable.header_ic_refresh);
                                                    } else {
                                                        menuItem.setIcon(R.drawable.header_ic_show_more);
                                                    }
                                                    break;
                                                case "filterlist":
                                                // filterlist and any unknown type share this branch;
                                                // "4" counts like "day" only while
                                                // FeatureFlags.flagTen is set.
                                                default:
                                                    if ("day".equalsIgnoreCase(filter.id) ||
                                                            (FeatureFlags.flagTen && "4".equalsIgnoreCase(filter.id))) {
                                                        menuItem.setIcon(R.drawable.header_ic_day);
                                                    } else {
                                                        menuItem.setIcon(R.drawable.header_ic_is_filtered);
                                                    }
                                                    break;
                                            }
                                        } else {
                                            // A group with an empty type always gets the filtered
                                            // icon.
                                            menuItem.setIcon(R.drawable.header_ic_is_filtered);
                                        }
                                    }
                                }

                                // Relays out the toolbar menu after all items have been added.
                                ToolbarUtils.updateMenuLayout(toolbar, false, configuration);
                            }

                            // Replace the adapter content with the freshly loaded channels
                            final List<Channel3> channels = content.channels;
                            // The count is read before clearing so the removal notice covers every
                            // old row; the later insert then reports the new rows from position 0.
                            final int previousCount = adapter.getItemCount();
                            adapter.programs.clear();
                            // The adapter's pageCache is cleared together with its programs.
                            adapter.pageCache.clear();
                            adapter.notifyItemRangeRemoved(0, previousCount);
                            if (channels != null && channels.size() > 0) {
                                adapter.programs.addAll(channels);
                                adapter.notifyItemRangeInserted(0, adapter.getItemCount());
                            }
                            ScrollHelper.fadeIn(recyclerView, 250, 0);

                            if (emptyView != null) {
                                // With no channels in the response the empty message is shown over
                                // the hidden or faded-in grid.
                                if (adapter != null && adapter.getItemCount() <= 0) {
                                    emptyView.setText(resources.getString(R.string.app_content_empty));
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }

                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }

                            // Reset only after the list and views are updated, so no new load can
                            // start midway.
                            loading = false;

                            // Reports the page with the freshly parsed content and the built
                            // title.
                            OmnitureTracker.trackPage(getContext(), content, buildTitle());
                        }

                        @Override
                        public void onNetworkUnavailable() {
                            // The network message is set every time but shown only when the list
                            // is empty, so already loaded programs stay visible.
                            if (emptyView != null) {
                                emptyView.setText(resources.getString(R.string.app_network_required));
                                if (adapter != null && adapter.getItemCount() <= 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }

                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }

                            loading = false;
                        }

                        @Override
                        public void onFailure(final int statusCode, final byte[] returnedContent) {
                            // Also reached from onSuccess when parsing failed; like the network
                            // case, it shows the message only over an empty list.
                            if (emptyView != null) {
                                emptyView.setText(resources.getString(R.string.app_content_empty));
                                if (adapter != null && adapter.getItemCount() <= 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }

                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }

                            loading = false;
                        }

                        @Override
                        public void onComplete(final byte[] returnedContent) {
                            try {
                                // The bytes are decoded with the platform default charset, UTF-8
                                // on Android. Any exception, including malformed JSON, only sets
                                // parseFailed and leaves content as it was.
                                CatalogPage.populateFromJson(content, new JSONObject(new String(returnedContent)));
                            } catch (final Exception e) {
                                parseFailed = true;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Applies a popup choice. rootItem is the toolbar item, item is the chosen popup entry, and
     * group is the toolbar item's group id. Popup entries carry the option index as item id, so
     * the loop finds the option at that index; an id outside the option list is not handled and
     * returns false.
     */
    boolean selectFilter(final MenuItem rootItem, final MenuItem item, final int group) {
        if (item.getGroupId() == group) {
            final WidgetConfig filter = content.filtersAndSorts.get(group);

            boolean handled = false;
            int selectedIdx = 0;

            final int siblingCount = filter.components.size();
            for (int i = 0; i < siblingCount; i++) {
                if (i == item.getItemId()) {
                    final FilterLabels labels = filter.components.get(i);
                    // Stored for every type, scrollTo included, so the next loadContent also
                    // merges it into the URL.
                    selections[group] = labels.filterAction;
                    handled = true;
                    selectedIdx = i;
                    break;
                }
            }

            if (handled) {
                // The toolbar title becomes the group name plus the chosen option's openedName.
                rootItem.setTitle(filter.name + " " + filter.components.get(selectedIdx).openedName);

                // The icon follows the new title, as when the menu is built: a title containing
                // "on" shows the off icon.
                if (filter.type.toLowerCase().equals("onoff")) {
                    if (rootItem.getTitle().toString().toLowerCase().contains("on")) {
                        rootItem.setIcon(R.drawable.header_ic_ratio_off);
                    } else {
                        rootItem.setIcon(R.drawable.header_ic_ratio_on);
                    }
                }

                ToolbarUtils.updateMenuLayout(toolbar, false, configuration);

                // scrollTo does not refetch: the option's filterAction is parsed as the target
                // index, for example "12" gives 12 and a non-numeric action gives -1, and all rows
                // are rebound against it.
                if (!TextUtils.isEmpty(filter.type) && filter.type.toLowerCase().equals("scrollto")) {
                    int scrollPosition;
                    try {
                        scrollPosition = Integer.valueOf(filter.components.get(selectedIdx).filterAction);
                    } catch (final Exception e) {
                        scrollPosition = -1;
                    }

                    adapter.targetIndex = scrollPosition;
                    adapter.notifyDataSetChanged();
                } else {
                    // Other filter types clear the list and refetch with the updated selections.
                    // A request still loading is cancelled and replaced by the new one.
                    final int previousCount = adapter.getItemCount();
                    adapter.programs.clear();
                    adapter.pageCache.clear();
                    adapter.notifyItemRangeRemoved(0, previousCount);
                    // Clearing the guard lets loadContent pass its loading check.
                    loading = false;
                    loadContent();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Handles clicks on the toolbar's filter items. It does nothing until a load has produced
     * groups, and it always returns true, so the click is consumed even when any exception is
     * swallowed.
     */
    final Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            try {
                if (content.filtersAndSorts != null && content.filtersAndSorts.size() > 0) {
                    // The popup is anchored to the tapped item's action view and aligned to the
                    // end.
                    final PopupMenu popup = new PopupMenu(getActivity(), item.getActionView(), Gravity.END);
                    // Never consumes the click, so the selection always falls through to selectFilter
                    final PopupMenu.OnMenuItemClickListener evaluator = new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem clicked) {
                            return false;
                        }
                    };

                    final int groupId = item.getGroupId();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem clicked) {
                            return ((evaluator != null && evaluator.onMenuItemClick(clicked)) ||
                                    selectFilter(item, clicked, groupId));
                        }
                    });

                    final Menu menu = popup.getMenu();
                    // The tapped item's group id, equal to its index from onSuccess, selects the
                    // group.
                    final WidgetConfig filter = content.filtersAndSorts.get(groupId);

                    int checkedIdx = 0;

                    final int siblingCount = filter.components.size();
                    // Options with an empty closedName are left out, but each added entry keeps
                    // its option index i as item id, so selectFilter can still map it back. The
                    // current option is shown in colorPrimary and recorded in checkedIdx, using
                    // the same three-way test as onSuccess.
                    for (int i = 0; i < siblingCount; i++) {
                        final FilterLabels labels = filter.components.get(i);
                        if (!TextUtils.isEmpty(labels.closedName)) {
                            if (filter.type.equals("scrollTo")) {
                                if (labels.filterAction.equals(String.valueOf(adapter.targetIndex))) {
                                    menu.add(groupId, i, Menu.NONE, SpanUtils.spanLabelWithColor("   " + labels.openedName + "  ",
                                            ResourcesCompat.getColor(resources, R.color.colorPrimary, theme)));
                                    checkedIdx = i;
                                } else {
                                    menu.add(groupId, i, Menu.NONE, SpanUtils.spanLabel("   " + labels.openedName + "  "));
                                }
                            } else if (selections[groupId] != null) {
                                if (labels.filterAction.equals(selections[groupId])) {
                                    menu.add(groupId, i, Menu.NONE, SpanUtils.spanLabelWithColor("   " + labels.openedName + "  ",
                                            ResourcesCompat.getColor(resources, R.color.colorPrimary, theme)));
                                    checkedIdx = i;
                                } else {
                                    menu.add(groupId, i, Menu.NONE, SpanUtils.spanLabel("   " + labels.openedName + "  "));
                                }
                            } else if (ProgramGridFragment.this.item.onClick.urlPage.contains(labels.filterAction)) {
                                menu.add(groupId, i, Menu.NONE, SpanUtils.spanLabelWithColor("   " + labels.openedName + "  ",
                                        ResourcesCompat.getColor(resources, R.color.colorPrimary, theme)));
                                checkedIdx = i;
                            } else {
                                menu.add(groupId, i, Menu.NONE, SpanUtils.spanLabel("   " + labels.openedName + "  "));
                            }
                        }
                    }

                    // Makes the group exclusive, so only one entry shows as checked.
                    menu.setGroupCheckable(groupId, true, true);

                    try {
                        // checkedIdx is an item id and defaults to 0 when nothing matched; if that
                        // entry was left out, findItem returns null and the exception is
                        // swallowed, so nothing is checked.
                        menu.findItem(checkedIdx).setChecked(true);
                    } catch (final Exception e) {
                    }

                    popup.show();
                }
            } catch (final Exception e) {
            }

            return true;
        }
    };

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Keeps configuration current so later menu rebuilds use the new layout values.
        configuration = newConfig;

        ToolbarUtils.updateMenuLayout(toolbar, false, configuration);
    }

    @Override
    public void onAppIndexUpdated() {
        // Tracks the page again with whatever content is currently held.
        OmnitureTracker.trackPage(getContext(), content, buildTitle());
    }

    @Override
    public String getPart1() {
        // Title parts for the inherited title building; only the first part is a fixed label and
        // the others are null.
        return "Grille TV";
    }

    @Override
    public String getPart2() {
        return null;
    }

    @Override
    public String getPart3() {
        return null;
    }

    @Override
    public String getPart4() {
        return null;
    }

    @Override
    public int getPartCount() {
        // The part count is the shared constant TWO.
        return Constants.TitlePartCount.TWO;
    }

}
