/*
 * Shows the detail page of one recording. The fragment builds its views once, fetches a JSON page
 * from a URL derived from the item it was given, and renders the program info, a status label and
 * an action button according to the response's error code and its scheduled and modifiable flags.
 * Every request goes through loadData: the first load, recording, deleting one broadcast and
 * deleting several. Each successful response replaces pageData and redraws the whole page. The
 * static MenuTreeManager.eureka must be filled in onCreate before any URL is built, because every
 * "{ead}" placeholder is replaced with it. Two chapter toolbars set selectedFirstItem and
 * selectedSecondItem, which the record request appends as start and end times.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.LinearLayoutManager;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenix.android.canal.MainActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Relies on fields that are used but not declared in this class, such as item, appContext,
 * resources, theme, isCastEnabled, isCastReady, castButton and tokenRequester, together with
 * requestToken.
 */
public final class CmsDetailFragment extends IndexedFragment {

    /**
     * Factory that stores the item under "argument_cms_item", the key that onCreate reads back
     * into item.
     */
    public static CmsDetailFragment newInstance(final ContentItem item) {
        CmsDetailFragment cmsDetailFragment = new CmsDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("argument_cms_item", item);
        args.putBoolean("argument_with_app_bar", true);
        cmsDetailFragment.setArguments(args);
        return cmsDetailFragment;
    }

    /**
     * Formats a start time given in seconds (multiplied by 1000 at the call site) as hours and
     * minutes. No time zone is set, so the device's default zone applies. Callers then replace ':'
     * with 'h', so 21:30 is shown as "21h30".
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);

    /**
     * Cached so that onCreateView inflates and wires the layout only the first time. Later calls
     * return the same view without reloading.
     */
    private View rootView;
    AppBarLayout appBarLayout;
    private View scrollView;
    private TextView titleView;
    private TextView subtitleView;
    private Button actionButton;
    private Button detailsButton;
    private Toolbar firstToolbar;
    private TextView firstGroupTitle;
    private Toolbar secondToolbar;
    private TextView secondGroupTitle;

    private View loadingView;
    private TextView errorView;

    private TextView statusView;
    /**
     * Parsed response of the last successful request. It is replaced on every success and read by
     * all the click listeners, which wrap their access in try blocks so that a missing or partial
     * page ends in a toast or nothing at all.
     */
    EadHolder pageData;
    /**
     * Start chapter currently chosen. loadData clears it, then insertMenuItems sets it to the
     * default chapter, or selectMenuItem sets it to the user's pick. The reservation listener
     * appends its time.
     */
    private Chapter selectedFirstItem;
    /**
     * End chapter counterpart of selectedFirstItem. It is reset, defaulted and picked in the same
     * places.
     */
    private Chapter selectedSecondItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null) {
            // Without arguments, item stays as inherited. loadData refuses to run when item or its
            // link is null.
            item = args.getParcelable("argument_cms_item");
        }

        // Forces the app bar and cast button setup branch in onCreateView.
        isCastEnabled = true;

        // The token is static and shared, so it is built only while it is still empty. Later
        // fragments reuse the existing value.
        if(TextUtils.isEmpty(MenuTreeManager.eureka)) {
            try {
                // Joins the number, the literal "|2|" and the characters at index 1 and 2 of the
                // pass token. A token such as "xAB…" contributes "AB". A token shorter than three
                // characters throws, and so does a null one, which sends control to the fallback
                // below.
                MenuTreeManager.eureka = PassManager.getCgaNumber(appContext) + "|2|"  + PassManager.getPassToken(appContext)
                                            .substring(1, 3);
                // Encoded twice, so a '|' becomes "%7C" after the first pass and "%257C" after the
                // second. The encoded value is what gets substituted into URLs as-is.
                MenuTreeManager.eureka = URLEncoder.encode(URLEncoder.encode(MenuTreeManager.eureka, "ISO-8859-1"), "ISO-8859-1");
                // Persisted so that a later failure to build the token can fall back to this
                // value.
                AppPreferences.setPersoToken(appContext, MenuTreeManager.eureka);
            }
            catch (Exception e1) {
                // Any failure falls back to the last persisted token. If none was ever stored, the
                // token stays empty and loadData will show the loading error instead of sending a
                // request.
                MenuTreeManager.eureka = AppPreferences.getPersoToken(appContext);
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The whole build-and-load sequence runs only on the first call. A re-created view
        // hierarchy keeps the old views and data.
        if(rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_cms_detail, container, false);

            // When the fragment is already finishing or being removed, the bare layout is
            // returned. In that case no view is wired, no request is sent and nothing is tracked.
            if(getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached()) {
                // bypass the rest of onCreateView
                return rootView;
            }

            if(isCastEnabled) {
                appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
                final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
                if(toolbar != null && appBarLayout != null) {
                    appBarLayout.setVisibility(View.VISIBLE);
                    toolbar.setTitle(null);
                    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
                    final TextView titleText = (TextView) rootView.findViewById(R.id.title_text);
                    final ImageView logoView = (ImageView) rootView.findViewById(R.id.title_logo);

                    if(titleText != null && logoView != null) {
                        titleText.setTypeface(SpanUtils.typefaceRegular);
                        // The text title is used when the link has no logo, or when the logo URL
                        // contains that specific file name. Otherwise the logo is loaded and the
                        // text is hidden only once loading succeeds.
                        if(item.onClick == null || TextUtils.isEmpty(item.onClick.displayLogo)
                                || item.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
                            titleText.setText(item.displayName);
                            titleText.setVisibility(View.VISIBLE);
                            logoView.setVisibility(View.GONE);
                        }
                        else {
                            // Picasso loads asynchronously. The callback swaps the visibility only
                            // after the outcome is known, and a failed load falls back to the text
                            // title.
                            Picasso.with(appContext)
                                    .load(item.onClick.displayLogo)
                                    .into(logoView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            titleText.setVisibility(View.GONE);
                                            logoView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onError() {
                                            titleText.setText(item.displayName);
                                            titleText.setVisibility(View.VISIBLE);
                                            logoView.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    }


                    try {
                        // Inside the main activity, and while cast is not ready, the activity
                        // configures the toolbar and may ask to expand the app bar. Otherwise the
                        // fragment sets its own back arrow. Any exception here is swallowed so
                        // that view setup continues.
                        if(getActivity() instanceof MainActivity && !isCastReady) {
                            ((MainActivity) getActivity()).setupToolbar(toolbar,
                                    new MainActivity.ToolbarCallback() {
                                        @Override
                                        public void onExpandRequested() {
                                            if(appBarLayout != null) {
                                                appBarLayout.setExpanded(true);
                                            }
                                        }
                                    });
                        }
                        else {
                            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24px);
                            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Back navigation is delegated to the activity. A detached
                                        // fragment makes getActivity() null, and that case is
                                        // ignored.
                                        getActivity().onBackPressed();
                                    } catch (Exception ignored) {

                                    }
                                }
                            });
                        }
                    } catch (Exception ignored) {}
                }

                // Stored in the inherited cast button field.
                castButton = (MediaRouteButton) rootView.findViewById(R.id.mediaRouteButton);
            }

            scrollView = rootView.findViewById(R.id.scrollView);
            // Title and subtitle use view ids from the support library resource classes, not from
            // this app's layout ids.
            titleView = (TextView) rootView.findViewById(android.support.v4.R.id.title);
            if(titleView != null) {
                titleView.setTypeface(SpanUtils.typefaceCaption);
            }
            subtitleView = (TextView) rootView.findViewById(android.support.v4.R.id.text);
            if(subtitleView != null) {
                subtitleView.setTypeface(SpanUtils.typefaceRegular);
            }
            actionButton = (Button) rootView.findViewById(fr.evrenex.cansso.sdkandroid.R.id.button);
            if(actionButton != null) {
                actionButton.setTypeface(SpanUtils.typefaceRegular);
            }
            detailsButton = (Button) rootView.findViewById(R.id.detailsBtn);
            if(detailsButton != null) {
                detailsButton.setTypeface(SpanUtils.typefaceRegular);
                // Routes to the page linked from the error button, but only when that link has a
                // display template. The activity is finished afterwards in every case, including
                // when nothing was routed or when routing threw and a toast was shown.
                detailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if(pageData.ead.error.button.onClick != null && !TextUtils.isEmpty(pageData.ead.error.button.onClick.displayTemplate)) {
                                // A fresh ContentItem copies every field of the error button's
                                // link, because the router takes a ContentItem rather than the
                                // link itself.
                                ContentItem item = new ContentItem();
                                item.onClick = new AppLink();
                                item.displayName = pageData.ead.error.button.onClick.displayName;
                                item.onClick.displayName = pageData.ead.error.button.onClick.displayName;
                                item.onClick.displayLogo = pageData.ead.error.button.onClick.displayLogo;
                                item.onClick.backOfficeName = pageData.ead.error.button.onClick.backOfficeName;
                                item.onClick.displayTemplate = pageData.ead.error.button.onClick.displayTemplate;
                                item.onClick.urlPage = pageData.ead.error.button.onClick.urlPage;
                                item.onClick.urlToken = pageData.ead.error.button.onClick.urlToken;

                                ItemRouter.getInstance().route(getActivity(), item, false);
                            }
                        } catch (Exception e) {
                            ToastHelper2.showTextToast(appContext, getString(R.string.error_generic), Toast.LENGTH_SHORT);
                        }
                        getActivity().finish();
                    }
                });
            }
            // Unlike the other views, the two chapter toolbars are used without a null check. The
            // layout must therefore contain both of them.
            firstToolbar = (Toolbar) rootView.findViewById(R.id.firstToolbar);
            firstToolbar.setTitle(null);
            firstGroupTitle = (TextView) rootView.findViewById(R.id.firstGroupTitle);
            if(firstGroupTitle != null) {
                firstGroupTitle.setTypeface(SpanUtils.typefaceCaption);
            }
            secondToolbar = (Toolbar) rootView.findViewById(R.id.secondToolbar);
            secondToolbar.setTitle(null);
            secondGroupTitle = (TextView) rootView.findViewById(R.id.secondGroupTitle);
            if(secondGroupTitle != null) {
                secondGroupTitle.setTypeface(SpanUtils.typefaceCaption);
            }

            statusView = (TextView) rootView.findViewById(R.id.statusView);
            if(statusView != null) {
                statusView.setTypeface(SpanUtils.typefaceCaption);
            }

            errorView = (TextView) rootView.findViewById(R.id.errorView);
            if(errorView != null) {
                errorView.setTypeface(SpanUtils.typefaceRegular);
            }

            loadingView = rootView.findViewById(R.id.loadingView);

            try {
                // Fills the token into the item's page URL. A missing item, link or URL throws,
                // which finishes the activity and shows a generic toast.
                final String urlPage = item.onClick.urlPage.replace("{ead}", MenuTreeManager.eureka);
                loadData(urlPage);
            }
            catch (Exception e) {
                getActivity().finish();
                ToastHelper2.showTextToast(appContext, getString(R.string.error_generic), Toast.LENGTH_SHORT);
            }

            // Sends a player-tracking event once, when the view is first built, with the label
            // "Enregistrer" and the built title.
            OmnitureTracker.trackPlayer(getContext(), "Enregistrer", null, buildTitle());
        }

        return rootView;
    }

    @Override
    public void onAppIndexUpdated() {
        // Re-sends page tracking with whatever pageData holds at that moment, which may still be
        // null before the first response.
        OmnitureTracker.trackPage(getContext(), pageData, buildTitle());
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {

    }

    /**
     * Switches to the error state: the error text is shown, and both the loading indicator and the
     * content are hidden. Callers that want a different message set it after this call, because
     * this method overwrites the text with the loading error.
     */
    private void showError() {
        if(errorView != null) {
            errorView.setText(resources.getString(R.string.error_loading));
            errorView.setVisibility(View.VISIBLE);
        }
        if(loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if(scrollView != null) {
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Records the program through loadData. The URL is built before loadData runs, and the order
     * matters because loadData resets both selections to null.
     */
    private final View.OnClickListener reservationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            try {

                // The start and end parameters are appended with '&', so recordUrl must already
                // contain a query string. With start time 1200 and end time 1800, the suffix is
                // "&startTime=1200&endTime=1800". Each parameter is left out when its chapter is
                // not selected.
                String urlTemplate = pageData.ead.recordUrl.replace("{ead}", MenuTreeManager.eureka);

                if(selectedFirstItem != null) {
                    urlTemplate += "&startTime=" + selectedFirstItem.time;
                }

                if(selectedSecondItem != null) {
                    urlTemplate += "&endTime=" + selectedSecondItem.time;
                }

                loadData(urlTemplate);

            } catch (Exception e) {
                ToastHelper2.showTextToast(appContext, getString(R.string.error_generic), Toast.LENGTH_SHORT);
            }

        }
    };

    /**
     * Deletes the single broadcast identified by recordInformation.diffusionId, using the same
     * record URL with an "idsSuppression" parameter.
     */
    private final View.OnClickListener suppressionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            try {

                String urlTemplate = pageData.ead.recordUrl.replace("{ead}", MenuTreeManager.eureka)
                            + "&idsSuppression=" + pageData.ead.recordInformation.diffusionId;

                loadData(urlTemplate);

            } catch (Exception e) {
                ToastHelper2.showTextToast(appContext, getString(R.string.error_generic), Toast.LENGTH_SHORT);
            }

        }
    };

    /**
     * Opens a dialog that lists every broadcast in ead.suppressions. Confirming sends one request
     * deleting all of them; it does not delete a subset. Any failure while building the dialog is
     * ignored, so the click then does nothing.
     */
    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            try {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.prog_InfoAlert);

                alertDialog.setTitle(resources.getString(R.string.multiselect_dialog_title));
                alertDialog.setCancelable(true);

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.include_multiselect_popup, null);

                RecyclerView multiselectList = (RecyclerView) dialogView.findViewById(R.id.multiselect_item_list);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false);
                multiselectList.setLayoutManager(mLayoutManager);
                LiveProgramAdapter liveProgramAdapter = new LiveProgramAdapter(appContext);
                List<ContentItem> suppressions = pageData.ead.suppressions.contents;
                if(suppressions != null && suppressions.size() > 0) {
                    // Inserts at position 0 and notifies the adapter of exactly that range. A null
                    // or empty list leaves the dialog list empty.
                    liveProgramAdapter.programs.addAll(0, suppressions);
                    liveProgramAdapter.notifyItemRangeInserted(0, suppressions.size());
                }
                multiselectList.setAdapter(liveProgramAdapter);

                alertDialog.setView(dialogView);

                alertDialog.setPositiveButton(resources.getString(R.string.multiselect_dialog_delprogs),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The size is taken only when both the suppression block and its
                                // content list exist. A zero size leads to a toast instead of a
                                // request.
                                int listSize = 0;
                                if(pageData.ead.suppressions != null && pageData.ead.suppressions.contents != null) {
                                    listSize = pageData.ead.suppressions.contents.size();
                                }

                                String idDiffusions = "";
                                // Joins the ids with commas and no trailing separator. For
                                // example, ids 11, 12 and 13 give "11,12,13".
                                for(int i = 0; i < listSize; i++) {
                                    if(i == 0) {
                                        idDiffusions += pageData.ead.suppressions.contents.get(i).idDiffusion;
                                    }
                                    else {
                                        idDiffusions += "," + pageData.ead.suppressions.contents.get(i).idDiffusion;
                                    }
                                }

                                if(listSize > 0) {
                                    final String urlPage = pageData.ead.recordUrl.replace("{ead}", MenuTreeManager.eureka)
                                            + "&idsSuppression=" + idDiffusions;

                                    loadData(urlPage);
                                }
                                else {
                                    ToastHelper2.showTextToast(appContext, getString(R.string.error_generic), Toast.LENGTH_SHORT);
                                }

                                // The dialog closes whether or not a request was sent.
                                dialog.dismiss();
                            }
                        });

                alertDialog.setNegativeButton(resources.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                alertDialog.create().show();

            } catch (Exception ignored) {
            }

        }
    };

    /**
     * Applies a choice from the chapter popup. groupTitle is the toolbar item whose group selects
     * the list: group 1 means start chapters and any other group means end chapters. The popup
     * item's id is a list index. The loop accepts the id only when it lies in 0 to size-1, so with
     * five chapters id 2 picks chapters.get(2) and id 7 returns false. On a match, the toolbar
     * title and selection change, the toolbar is restyled, and the method returns true.
     */
    final boolean selectMenuItem(final MenuItem groupTitle, final MenuItem item, final int groupId) {

        // Only picks from the popup's own group are handled. Anything else returns false.
        if(item.getGroupId() == groupId) {

            ArrayList<Chapter> chapters;

            if(groupTitle.getGroupId() == 1) {
                chapters = pageData.ead.recordSettings.startTime.items;
            }
            else {
                chapters = pageData.ead.recordSettings.endTime.items;
            }

            boolean found = false;
            int index = 0;

            for(int i = 0; i < chapters.size(); i++) {
                if(i == item.getItemId()) {
                    found = true;
                    index = i;
                    break;
                }
            }

            if(found) {
                // The toolbar item's title becomes the chapter label. The popup later compares
                // labels against this title to decide which entry to highlight.
                groupTitle.setTitle(chapters.get(index).label);
                if(groupTitle.getGroupId() == 1) {
                    selectedFirstItem = chapters.get(index);
                    ToolbarUtils.styleMenuItems(firstToolbar);
                }
                else {
                    selectedSecondItem = chapters.get(index);
                    ToolbarUtils.styleMenuItems(secondToolbar);
                }
                return true;
            }
        }

        return false;

    }

    // Shows the first default chapter of the list as the toolbar's only item and selects it.
    private void insertMenuItems(final Toolbar toolbar, final ArrayList<Chapter> chapters, final boolean isSecondGroup) {

        // Clearing first keeps a reload from stacking a second item onto the toolbar.
        toolbar.getMenu().clear();

        int nb = chapters.size();

        for(int i = 0; i < nb; i++) {

            final Chapter chapter = chapters.get(i);

            // Only chapters flagged as default are considered, and the break below keeps just the
            // first one. If no chapter is default, the menu stays empty and the selection stays
            // null, as loadData left it.
            if(chapter == null || !chapter.isDefault) {
                continue;
            }

            // group 1 holds the start chapters, group 2 the end chapters
            MenuItem menuItem;
            if(!isSecondGroup) {
                // The list index is used as both the id and the order. A default chapter at index
                // 3 becomes item 3, and selectMenuItem later maps ids back to indexes.
                menuItem = toolbar.getMenu().add(1, i, i, chapter.label);
            }
            else {
                menuItem = toolbar.getMenu().add(2, i, i, chapter.label);
            }
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setTitle(chapter.label);
            menuItem.setIcon(R.drawable.ic_menu_dropdown);

            // A click on this item opens the full chapter popup through menuItemClickListener.
            ToolbarUtils.setupMenuItem(menuItem, true, menuItemClickListener);
            if(!isSecondGroup) {
                selectedFirstItem = chapter;
            }
            else {
                selectedSecondItem = chapter;
            }
            break;
        }

        // Styling runs even when no item was added.
        ToolbarUtils.styleMenuItems(toolbar);
    }

    /**
     * Opens a popup anchored to the clicked toolbar item, listing every chapter of its group with
     * ids equal to list indexes. It always returns true, consuming the click even when the list is
     * empty or building the popup fails.
     */
    private final Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            try {

                boolean hasItemList = false;

                if(item.getGroupId() == 1) {
                    hasItemList = (pageData.ead.recordSettings.startTime.items != null && pageData.ead.recordSettings.startTime.items.size() > 0);
                }
                else {
                    hasItemList = (pageData.ead.recordSettings.endTime.items != null && pageData.ead.recordSettings.endTime.items.size() > 0);
                }

                if(hasItemList) {
                    // Anchored to the item's action view and aligned to the end edge.
                    final PopupMenu popupMenu = new PopupMenu(getActivity(), item.getActionView(), Gravity.END);
                    final PopupMenu.OnMenuItemClickListener emptyListener = new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem selected) {
                            return false;
                        }
                    };
                    final int groupId = item.getGroupId();
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(final MenuItem selected) {

                            if(emptyListener != null && emptyListener.onMenuItemClick(selected)) {
                                return true;
                            }

                            // emptyListener always returns false, so every pick reaches
                            // selectMenuItem with the toolbar item and its group.
                            return selectMenuItem(item, selected, groupId);
                        }
                    });

                    final Menu menu = popupMenu.getMenu();

                    ArrayList<Chapter> chapters;

                    if(item.getGroupId() == 1) {
                        chapters = pageData.ead.recordSettings.startTime.items;
                    }
                    else {
                        chapters = pageData.ead.recordSettings.endTime.items;
                    }

                    int nb = chapters.size();

                    int currentItem = 0;

                    for(int i = 0; i < nb; i++) {

                        final Chapter chapter = chapters.get(i);

                        // No chapter chosen yet in this group (1 start, 2 end): the first entry is coloured.
                        if((groupId == 1 ? selectedFirstItem : selectedSecondItem) == null) {
                            if(i == 0) {
                                // Labels are padded with two spaces on each side. The coloured
                                // entry uses the teal accent, and here that is entry 0 because no
                                // chapter is selected yet.
                                menu.add(groupId, i, 0, SpanUtils.spanLabelWithColor("  " + chapter.label + "  ",
                                        ResourcesCompat.getColor(resources, R.color.teal_a400, theme)));
                            }
                            else {
                                menu.add(groupId, i, 0, SpanUtils.spanLabel("  " + chapter.label + "  "));
                            }
                        }
                        else {
                            // The highlighted entry is the one whose label equals the toolbar
                            // title set from the current selection. If two chapters share that
                            // label, both are coloured and the later index becomes the checked
                            // one.
                            if(chapter.label.equals(item.getTitle())) {
                                menu.add(groupId, i, 0, SpanUtils.spanLabelWithColor("  " + chapter.label + "  ",
                                        ResourcesCompat.getColor(resources, R.color.teal_a400, theme)));
                                currentItem = i;
                            }
                            else {
                                menu.add(groupId, i, 0, SpanUtils.spanLabel("  " + chapter.label + "  "));
                            }
                        }
                    }

                    // Makes the group exclusive, so only one entry shows as checked.
                    menu.setGroupCheckable(groupId, true, true);
                    try {
                        // Ids equal list indexes, so currentItem names the matching entry. It
                        // stays 0 when nothing matched. Should the lookup fail, the exception is
                        // ignored and the popup opens without a checked entry.
                        menu.findItem(currentItem).setChecked(true);
                    } catch (Exception ignored) {
                    }

                    popupMenu.show();
                }
            } catch (Exception ignored) {

            }
            return true;
        }
    };

    /**
     * Sends one request and redraws the page from its response. The guard checks the fragment's
     * own item link and the shared token, not urlTemplate itself. The sequence is: clear the
     * selections, show the loading state, fetch a token, then send the request synchronously with
     * the given headers.
     */
    private void loadData(final String urlTemplate) {

        // Missing item data or an empty token stops here and shows the loading error. No request
        // is made.
        if(item == null || item.onClick == null || TextUtils.isEmpty(item.onClick.urlPage)
                || TextUtils.isEmpty(MenuTreeManager.eureka)) {

            if(errorView != null) {
                errorView.setText(resources.getString(R.string.error_loading));
            }
            showError();

            return;
        }

        // Cleared before the request so that the next response sets fresh defaults. Callers must
        // read the selections before calling this method.
        selectedFirstItem = null;
        selectedSecondItem = null;

        if(errorView != null) {
            errorView.setVisibility(View.GONE);
        }

        if(loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if(scrollView != null) {
            scrollView.setVisibility(View.GONE);
        }

        requestToken(new TokenCallback() {
            @Override
            public void onTokenReceived(String token) {

                Map<String, String> customHeaders = new HashMap<>();
                customHeaders.put("Content-Type", "application/json");
                customHeaders.put("Content-Length", "0");

                final String url;
                // An empty token leaves the URL unchanged, including any "{token}" placeholder it
                // contains.
                if(TextUtils.isEmpty(token)) {
                    url = urlTemplate;
                }
                else {
                    url = urlTemplate.replace("{token}", token);
                }

                // The response arrives through the listener. The value 3 is passed as given.
                tokenRequester.sendSync(appContext, false, url, null, customHeaders, 3, new HttpClient.ResponseListener() {
                    @Override
                    public void onComplete(final byte[] response) {

                    }

                    @Override
                    public void onSuccess(final byte[] response) {

                        try {

                            // A fresh holder is assigned before parsing. Parse errors are
                            // swallowed by the inner catch, and if "EAD" was missing, ead stays
                            // null. The first dereference below then throws, and the outer catch
                            // shows the error state.
                            pageData = new EadHolder();
                            final EadHolder holder = pageData;
                            JSONObject json = new JSONObject(new String(response));
                            try {
                                JSONObject currentPageJson = json.optJSONObject("currentPage");
                                if(currentPageJson != null) {
                                    holder.currentPage = new DisplayConfig();
                                    DisplayConfig.populateFromJson(holder.currentPage, currentPageJson);
                                }
                                JSONObject eadJson = json.optJSONObject("EAD");
                                if(eadJson != null) {
                                    holder.ead = new RecordResponse();
                                    RecordResponse.populateFromJson(holder.ead, eadJson);
                                }
                            } catch (Exception ignored) {}

                            titleView.setText(pageData.ead.programInformation.title);

                            String description = "";
                            // Builds the subtitle as subtitle, date, then channel, the localized
                            // "at" word and the start time. A program at 21:30 ends with " 21h30".
                            // Null fields are appended as the text "null".
                            description+= pageData.ead.programInformation.subtitle + "\n" + pageData.ead.recordInformation.date;
                            description+= "\n" + pageData.ead.recordInformation.channelName;
                            description+= " - " + appContext.getString(R.string.loc_at);
                            description+= " " + timeFormat.format(pageData.ead.recordInformation.startTime * 1000L).replace(":", "h");

                            // Reset to the normal layout before branching: the action button is
                            // hidden and both toolbars are shown. Each branch below then hides or
                            // shows what it needs.
                            actionButton.setVisibility(View.GONE);
                            firstToolbar.setVisibility(View.VISIBLE);
                            secondToolbar.setVisibility(View.VISIBLE);

                            // A response error replaces the chapter controls with a status label
                            // coloured by code. Code 9 is red and adds a delete button. Code 10 is
                            // red only. Code 12 is orange and adds a retry button, which opens the
                            // multi-delete dialog. Any other code is grey.
                            if(pageData.ead.error != null) {

                                firstToolbar.setVisibility(View.GONE);
                                secondToolbar.setVisibility(View.GONE);

                                switch (pageData.ead.error.code) {
                                    case 9:
                                        statusView.setBackgroundResource(R.color.background_rounded_label_red);
                                        actionButton.setVisibility(View.VISIBLE);
                                        actionButton.setText(appContext.getString(R.string.delete_recording));
                                        actionButton.setBackgroundResource(R.drawable.button_delete_selector);
                                        actionButton.setOnClickListener(suppressionClickListener);
                                        break;
                                    case 10:
                                        statusView.setBackgroundResource(R.color.background_rounded_label_red);
                                        break;
                                    case 12:
                                        statusView.setBackgroundResource(R.color.background_rounded_label_orange);
                                        actionButton.setVisibility(View.VISIBLE);
                                        actionButton.setText(appContext.getString(R.string.retry));
                                        actionButton.setBackgroundResource(R.drawable.button_standard_selector);
                                        actionButton.setOnClickListener(retryClickListener);
                                        break;
                                    default:
                                        statusView.setBackgroundResource(R.color.background_rounded_label_grey);
                                        break;
                                }

                                // The explanation, when present, follows the error text after a
                                // blank line.
                                String status = pageData.ead.error.errorText;

                                if(!TextUtils.isEmpty(pageData.ead.error.explicationText)) {
                                    status+= "\n\n" + pageData.ead.error.explicationText;
                                }

                                statusView.setText(status);
                                statusView.setVisibility(View.VISIBLE);

                                // The details button appears only when the error carries a button
                                // with a label. Its click handler reads the link from the same
                                // error.
                                if(pageData.ead.error.button != null && !TextUtils.isEmpty(pageData.ead.error.button.displayName)) {
                                    detailsButton.setVisibility(View.VISIBLE);
                                    detailsButton.setText(pageData.ead.error.button.displayName);
                                }
                                else {
                                    detailsButton.setVisibility(View.GONE);
                                }

                            }
                            else {

                                statusView.setVisibility(View.GONE);
                                detailsButton.setVisibility(View.GONE);

                                // Without an error, the two flags choose the action. A program
                                // that is not scheduled but modifiable gets a record button, one
                                // that is scheduled and modifiable gets a delete button, and one
                                // that is not modifiable gets no button.
                                if(!pageData.ead.recordInformation.scheduled) {

                                    if(pageData.ead.recordInformation.modifiable) {
                                        actionButton.setText(appContext.getString(R.string.record));
                                        actionButton.setVisibility(View.VISIBLE);
                                        actionButton.setBackgroundResource(R.drawable.button_record_selector);
                                        actionButton.setOnClickListener(reservationClickListener);
                                    }
                                    else {
                                        actionButton.setVisibility(View.GONE);
                                    }

                                }
                                else {

                                    if(pageData.ead.recordInformation.modifiable) {
                                        actionButton.setText(appContext.getString(R.string.delete_recording));
                                        actionButton.setVisibility(View.VISIBLE);
                                        actionButton.setBackgroundResource(R.drawable.button_delete_selector);
                                        actionButton.setOnClickListener(suppressionClickListener);
                                    }
                                    else {
                                        actionButton.setVisibility(View.GONE);
                                    }

                                }

                                int firstSize = 0;
                                int secondSize = 0;

                                // The sizes stay 0 when the settings or lists are missing, because
                                // the null dereference is caught.
                                try {
                                    firstSize = pageData.ead.recordSettings.startTime.items.size();
                                }
                                catch (Exception ignored) {}

                                if (firstSize > 0) {

                                    // Adds the default start chapter to the toolbar and sets
                                    // selectedFirstItem, even if the branch below then hides the
                                    // toolbar.
                                    insertMenuItems(firstToolbar, pageData.ead.recordSettings.startTime.items, false);

                                    firstGroupTitle.setText(pageData.ead.recordSettings.startTime.title);

                                }

                                try {
                                    secondSize = pageData.ead.recordSettings.endTime.items.size();
                                }
                                catch (Exception ignored) {}

                                if(secondSize > 0) {

                                    insertMenuItems(secondToolbar, pageData.ead.recordSettings.endTime.items, true);

                                    secondGroupTitle.setText(pageData.ead.recordSettings.endTime.title);

                                }

                                // The chapter toolbars stay visible only when both lists are
                                // non-empty and the program is not both scheduled and modifiable.
                                // In that case the description also gets the all-chapters note.
                                // When either list is empty, the toolbars are hidden, and a
                                // scheduled program that cannot be modified shows a blue status
                                // with the fixed message instead.
                                if (firstSize > 0 && secondSize > 0) {

                                    if(pageData.ead.recordInformation.scheduled && pageData.ead.recordInformation.modifiable) {
                                        firstToolbar.setVisibility(View.GONE);
                                        secondToolbar.setVisibility(View.GONE);
                                    }
                                    else {
                                        description+= "\n\n" + appContext.getString(R.string.cms_all_chapters);
                                    }

                                }
                                else {
                                    firstToolbar.setVisibility(View.GONE);
                                    secondToolbar.setVisibility(View.GONE);

                                    if(pageData.ead.recordInformation.scheduled && !pageData.ead.recordInformation.modifiable) {
                                        statusView.setVisibility(View.VISIBLE);
                                        statusView.setBackgroundResource(R.color.background_rounded_label_blue);
                                        statusView.setText(getString(R.string.tutaise_coupe_message));
                                    }
                                }
                            }

                            subtitleView.setText(description);

                            scrollView.setVisibility(View.VISIBLE);

                            // Tracks the page only after a successful render. An exception before
                            // this point skips the tracking.
                            OmnitureTracker.trackPage(getContext(), pageData, buildTitle());

                        } catch (final Exception e) {
                            if(errorView != null) {
                                errorView.setText(resources.getString(R.string.error_loading));
                            }
                            showError();
                        }

                        // Reached after both the rendered and the error path, so the loading
                        // indicator never stays up after a response.
                        if(loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(final int statusCode, final byte[] response) {
                        // Any HTTP failure shows the generic loading error. The status code and
                        // body are not used.
                        showError();
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        // The order matters here: showError writes the loading message first, and
                        // it is then overwritten with the network message.
                        showError();
                        if(errorView != null) {
                            errorView.setText(resources.getString(R.string.error_network));
                        }
                    }
                });

            }
        });

    }

    /**
     * Cancels and clears the requester's pending work and drops the reference when the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(tokenRequester != null) {
            tokenRequester.cancelAll();
            tokenRequester.clearAll();
            tokenRequester = null;
        }

    }

}
