/*
 * Shows the user's downloads in a sectioned grid and keeps that grid in step with a shared
 * download client and its StreamDatabase store. Each load is asynchronous: it takes a fresh id
 * from StreamDatabase.nextRequestId, registers a one-shot store listener that ignores replies for
 * other ids and removes itself, then asks the store for data. Loads run when the view is first
 * built, on resume once the view exists, every 15 seconds while resumed, and on each client
 * download event, and all of them are skipped while the paused flag is set. The column count
 * follows the screen width in the current Configuration and is pushed to the layout manager, the
 * item decorations and the adapter. The toolbar menu opens a storage dialog that leads to a
 * download quality picker, and a long press on a download asks before deleting it.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.activities.DetailPageD2gActivity;
import com.pelvenix.android.canal.application.App;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.util.ArrayList;

/**
 * Lifecycle callbacks drive all the work here: onCreate registers for client events, onCreateView
 * builds the view once and starts the first load, onResume and onPause start and stop the periodic
 * refresh, and onDestroy undoes onCreate.
 */
public final class DownloadsFragment extends IndexedFragment {
    /**
     * Stays null until the first selection result reaches loadDownloads, which creates it. Code
     * that uses it either checks for null first or runs only after it exists.
     */
    SectionedAdapter adapter;
    RecyclerView recyclerView;
    AppBarLayout appBar;
    /**
     * Wraps the empty-state view. updateEmptyState fills it in and shows it when the adapter has
     * no rows.
     */
    HeaderViewHolder emptyState;
    View loadingView;

    /**
     * Replaced as a whole by every store reply; it is never edited in place.
     */
    ArrayList<DownloadItem> downloads;
    /**
     * Holds the item that came with the latest reply. For event-driven refreshes it is the event's
     * item, and it is null after onMessage.
     */
    DownloadItem selectedItem;
    /**
     * Index of the row picked in the quality dialog. Each time the dialog opens it is reset from
     * AppPreferences.getD2gQuality, and it is written back only when OK is pressed, so Cancel
     * discards any change.
     */
    int qualityChoice;

    /**
     * Built in onCreate because it needs resources. It is used when there are two or more columns,
     * listDecoration when there is one, and updateSpanCount keeps only one of them attached.
     */
    private SpacingDecoration2 gridDecoration;
    private final NoSpacingDecoration listDecoration;

    private final SectionedAdapter.ListListener itemListener;
    private final DownloadController.PlaybackListener downloadListener;
    private final Handler handler;
    /**
     * Reloads the list and then posts itself again, which forms a chain that lasts until
     * cancelRefresh removes it.
     */
    private Runnable refreshTask;
    /**
     * The refresh period in milliseconds: 15 * 1000 = 15000, so the list reloads every 15 seconds
     * while the fragment is resumed.
     */
    private final int refreshIntervalMs;
    private GridLayoutManager gridLayoutManager;
    /**
     * Starts at 100 and keeps that value until updateSpanCount has a Configuration to work from;
     * after that it is 1 to 4. spanSizeLookup also returns it as the width of header rows, so a
     * header always fills its row.
     */
    private int spanCount;
    /**
     * True from onPause to onResume. While it is set, loadDownloads and onDownloadStateChanged
     * send no request.
     */
    private boolean paused;
    /**
     * The source of screenWidthDp for updateSpanCount. It is taken from the activity in
     * onCreateView and replaced in onConfigurationChanged.
     */
    private Configuration configuration;
    /**
     * Kept across onCreateView calls, so a later call returns the same tree without wiring it up
     * again.
     */
    private View rootView;
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup;
    /**
     * Becomes true in onViewCreated. Until then onResume does not load, because the first load
     * already runs inside onCreateView.
     */
    private boolean viewReady;

    /**
     * Only builds the listeners, the span lookup and the refresh task. Nothing here touches views
     * or the client.
     */
    public DownloadsFragment() {
        refreshIntervalMs = 15 * 1000;
        spanCount = 100;
        listDecoration = new NoSpacingDecoration();
        handler = new Handler();

        // Click and long-press handling for the adapter's rows. A null item is ignored in both
        // cases.
        itemListener = new SectionedAdapter.ListListener() {
            @Override
            public void onItemClick(final DownloadItem item) {
                if (item != null) DetailPageD2gActivity.start(getActivity(), item);
            }

            @Override
            public void onItemLongClick(final DownloadItem item) {
                // The id and title are copied into final locals so that the dialog callbacks below
                // can capture them.
                if (item != null) {
                    final String id = item.contentId;
                    final String title = item.title;
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
                        builder.setCancelable(true);
                        // The dialog title is the delete_download text, a space, the item title
                        // and " ?".
                        builder.setTitle(resources.getString(R.string.delete_download) + " " + title + " ?");
                        builder.setNegativeButton(resources.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton(resources.getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On confirm, the stream stored under the captured content id is
                                // looked up and passed to client.postItem, and then event52 is
                                // sent to analytics. Nothing in this method refreshes the list
                                // itself.
                                ApiManager.getInstance(appContext).client.postItem(ApiManager.getInstance(appContext).client.store.loadStream(id));
                                App.get(getContext()).trackEvent(AnalyticsEvent.Event.event52);
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } catch (Exception e1) {

                    }
                }
            }
        };

        // Section headers take the whole row, downloads take one cell.
        spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An exception from adapter.getItem, including the one thrown when the adapter is
                // still null, is caught and the position gets span 1. With spanCount 3, a
                // ContentItem header spans all 3 cells and each download takes 1, so three
                // downloads fit in a row.
                try {
                    Object item = adapter.getItem(position);
                    if (item instanceof ContentItem) return spanCount;
                } catch (Exception e) {
                }
                return 1;
            }
        };

        downloadListener = new DownloadController.PlaybackListener() {
            @Override
            public void onCancelled() {
            }

            // Started and ready map to the same state. Only started, removed, stopped and onMessage
            // rebuild the whole list.
            @Override
            public void onItemStarted(final DownloadItem item) {
                // Every callback below is funnelled into onDownloadStateChanged with a state code
                // and a flag saying whether the whole list must be rebuilt.
                onDownloadStateChanged(item, 1, true);
            }

            @Override
            public void onProgress(final DownloadItem item, int progress) {
                // Progress events can arrive often, so they pass false, which refreshes only the
                // matching row instead of rebinding the whole list.
                onDownloadStateChanged(item, 2, false);
            }

            @Override
            public void onItemCompleted(final DownloadItem item) {
                onDownloadStateChanged(item, 6, false);
            }

            @Override
            public void onItemFailed(final DownloadItem item, String s) {
                onDownloadStateChanged(item, 7, false);
            }

            @Override
            public void onItemPaused(final DownloadItem item) {
                onDownloadStateChanged(item, 8, false);
            }

            @Override
            public void onItemReady(final DownloadItem item) {
                onDownloadStateChanged(item, 1, false);
            }

            @Override
            public void onItemError(final DownloadItem item, String s) {
                onDownloadStateChanged(item, 7, false);
            }

            @Override
            public void onItemRemoved(final DownloadItem item) {
                onDownloadStateChanged(item, 0, true);
            }

            @Override
            public void onItemStopped(final DownloadItem item) {
                onDownloadStateChanged(item, 5, true);
            }

            @Override
            public void onMessage(String s) {
                // Passes a null item with a full rebuild, so the adapter is reset with no selected
                // item.
                onDownloadStateChanged(null, 7, true);
            }
        };

        // Posting the refresh itself is left to onResume. Because onResume cancels before it
        // posts, only one chain is ever queued on handler.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                loadDownloads();
                handler.postDelayed(this, refreshIntervalMs);
            }
        };
    }

    /**
     * Requests a fresh list from the store and applies it in one of two ways. With reload set, the
     * adapter gets the new items, the item and the state, and the whole list is redrawn. Without
     * it, only the adapter's selected and selectedIndex fields change and the row whose contentId
     * matches is redrawn.
     */
    private void onDownloadStateChanged(final DownloadItem item, final int state, final boolean reload) {
        // An event that arrives while paused is dropped. onResume loads the full list again, so
        // the grid catches up.
        if (!paused) {
            StreamDatabase store = ApiManager.getInstance(appContext).client.store;
            // A fresh id for each call, so a reply meant for an earlier or parallel request is not
            // applied here.
            final int requestId = StreamDatabase.nextRequestId();
            ApiManager.getInstance(appContext).client.store.addListListener(new StreamDatabase.ListListener() {
                @Override
                public void onListLoaded(ArrayList<DownloadItem> loadedDownloads, final int listRequestId) {
                    // A reply for another id is ignored, and this listener stays registered until
                    // its own reply arrives.
                    if (listRequestId == requestId) {
                        selectedItem = item;
                        // If the first loadDownloads reply has not arrived yet, the list is
                        // dropped. The listener is still removed below.
                        if (adapter != null) {
                            downloads = loadedDownloads;
                            if (reload) {
                                adapter.setItems(downloads, selectedItem, state);
                                adapter.notifyDataSetChanged();
                            } else {
                                // In this branch the new list is stored only in downloads. The
                                // adapter keeps its current items, and only its selected and
                                // selectedIndex fields and one row change.
                                SectionedAdapter sectionedAdapter = adapter;
                                DownloadItem changedItem = selectedItem;
                                int newState = state;
                                // With a null item no row is redrawn, although updateEmptyState
                                // still runs below.
                                if (changedItem != null) {
                                    sectionedAdapter.selected = changedItem;
                                    sectionedAdapter.selectedIndex = newState;
                                    int size = sectionedAdapter.items.size();
                                    // Refresh only the row of the changed download.
                                    for (int position = 0; position < size; position++) {
                                        if (sectionedAdapter.items.get(position) instanceof DownloadItem) {
                                            DownloadItem candidate = (DownloadItem) sectionedAdapter.items.get(position);
                                            try {
                                                // Rows are matched by contentId. If a comparison
                                                // throws, that row is skipped and the search goes
                                                // on. The break means only the first matching row is
                                                // redrawn.
                                                if (candidate.contentId.equals(sectionedAdapter.selected.contentId)) {
                                                    sectionedAdapter.notifyItemChanged(position);
                                                    break;
                                                }
                                            } catch (Exception e1) {
                                            }
                                        }
                                    }
                                }
                            }
                            updateEmptyState();
                        }
                        // The listener unregisters itself once it has handled its own reply, so
                        // listeners do not build up on the store.
                        ApiManager.getInstance(appContext).client.store.removeListListener(this);
                    }
                }
            });
            // The listener is added before the request is sent, so even a reply delivered at once
            // finds it in place.
            ApiManager.getInstance(appContext).client.store.requestRefresh(requestId);
        }
    }

    /**
     * Needs adapter, loadingView, recyclerView and emptyState to be non-null. It is called only
     * after a reply, when the adapter exists and onCreateView has set the views. Both branches
     * hide the loading spinner, and exactly one of the grid and the empty state is left visible.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() <= 0) {
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            HeaderViewHolder holder = emptyState;
            // If decoding the two mipmaps throws OutOfMemoryError, the empty state is still shown,
            // with its text but possibly without images.
            try {
                holder.leftIcon.setImageResource(R.mipmap.empty_downloads_background);
                holder.rightIcon.setImageResource(R.mipmap.empty_downloads_icon);
            } catch (OutOfMemoryError e) {
            }
            holder.titleView.setText(holder.context.getString(R.string.downloads_empty));
            holder.titleView.setTextColor(ResourcesCompat.getColor(holder.resources, R.color.downloads_empty_text, holder.theme));
            holder.rootView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyState.rootView.setVisibility(View.GONE);
        }
    }

    /**
     * The client listener is registered here and removed in onDestroy, so events arrive for the
     * fragment's whole life. onDownloadStateChanged still ignores them while paused.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCastEnabled = true;
        gridDecoration = new SpacingDecoration2(resources.getDimensionPixelSize(R.dimen.spacing_lg));
        ApiManager.getInstance(appContext).client.addListener(downloadListener);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If there is no activity, the exception is swallowed and the old configuration is kept.
        // While it is null, updateSpanCount changes nothing.
        try {
            configuration = getActivity().getResources().getConfiguration();
        } catch (Exception e) {
        }
        // Setup runs only while rootView is null, so it happens at most once per fragment
        // instance. Later calls only refresh configuration and return the cached tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_downloads, container, false);

            // When the activity is gone or finishing, or the fragment is being removed or is
            // detached, the layout is inflated but not wired up. Since rootView is then non-null,
            // later calls will not wire it up either.
            if (getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                if (getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached())
                    OmnitureTracker.trackDownloads(getContext(), buildTitle());

                recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
                // Built with the current spanCount, which may still be 100 here. updateSpanCount
                // sets the real value once the adapter exists.
                gridLayoutManager = new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false);

                try {
                    if (getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
                    }
                } catch (final Exception e) {
                }

                if (recyclerView != null && gridLayoutManager != null) {
                    recyclerView.setVisibility(View.GONE);
                    // A change duration of 0 lets the notifyItemChanged calls from progress events
                    // swap row content without a cross-fade.
                    recyclerView.getItemAnimator().setChangeDuration(0);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    // On first creation the adapter is still null here. loadDownloads creates it
                    // and attaches it when the first reply arrives.
                    recyclerView.setAdapter(adapter);
                }
                loadingView = rootView.findViewById(R.id.loading_progress);
                // The spinner stays visible, and the grid stays hidden, until updateEmptyState
                // runs after the first reply.
                if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
                emptyState = new HeaderViewHolder(rootView.findViewById(R.id.empty_state), getActivity(), false);
                appBar = (AppBarLayout) rootView.findViewById(R.id.appbar);

                final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
                // The menu, title and navigation are set up only when both the toolbar and the app
                // bar are found.
                if (toolbar != null && appBar != null) {
                    toolbar.inflateMenu(R.menu.menu_downloads);

                    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Any menu id other than action_quality_storage returns false, so the
                            // click is left unhandled.
                            boolean isHandled = false;
                            switch (item.getItemId()) {
                                case R.id.action_quality_storage:
                                    isHandled = true;
                                    try {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme);
                                        builder.setCancelable(true);

                                        builder.setTitle(SpanUtils.spanValue(resources.getString(R.string.storage_dialog_title)));

                                        // The selected cache directory supplies availableSpace and
                                        // totalSpace for the dialog text.
                                        final CacheDirs.CacheDir selectedCacheDir = CacheDirs.getSelectedCacheDir(appContext);
                                        // The subscriber status picks the message style and how
                                        // the neutral button is chosen below.
                                        boolean isSubscriber = PassManager.isSubscriber(appContext);
                                        if (isSubscriber) {
                                            // Used space is derived as totalSpace minus
                                            // availableSpace. With a total of 32 and 20 available,
                                            // the text shows 20 free and 12/32 used, each number
                                            // formatted by CacheDirs.formatFloat.
                                            String value = CacheDirs.formatFloat(selectedCacheDir.availableSpace) + " Go disponibles (" + CacheDirs.formatFloat(selectedCacheDir.totalSpace - selectedCacheDir.availableSpace) + "/" + CacheDirs.formatFloat(selectedCacheDir.totalSpace) + " Go utilis\u00e9s)";

                                            String message1 = "";
                                            String message2 = "\n\n" + resources.getString(R.string.storage_dialog_message1);
                                            // The message is built by SpanUtils from three parts:
                                            // an empty first part, the space text and the
                                            // storage_dialog_message1 text after a blank line,
                                            // with the navigation_text_red1 colour.
                                            CharSequence message = SpanUtils.spanThreePartsWithColor(message1, value, message2, ResourcesCompat.getColor(resources, R.color.navigation_text_red1, theme));
                                            builder.setMessage(message);

                                            // The first button closes this dialog and opens a
                                            // second, dark-themed dialog for choosing the download
                                            // quality.
                                            builder.setPositiveButton(SpanUtils.spanLabel(resources.getString(R.string.storage_dialog_button1)), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme_Dark);

                                                        final View customRoot = getActivity().getLayoutInflater().inflate(R.layout.dialog_quality_radiogroup, null);
                                                        builder.setCustomTitle(customRoot);

                                                        TextView title = (TextView) customRoot.findViewById(R.id.title);
                                                        title.setTypeface(SpanUtils.typefaceCaption);

                                                        final CheckBox checkbox = (CheckBox) customRoot.findViewById(R.id.checkbox_never_ask_again);
                                                        checkbox.setTypeface(SpanUtils.typefaceRegular);
                                                        // The checkbox shows the reverse of the
                                                        // never-ask-again setting, and OK saves the reverse
                                                        // of the box. So if the setting is true, the box
                                                        // starts unchecked, and leaving it unchecked saves
                                                        // true again.
                                                        checkbox.setChecked(!AppPreferences.isDlNeverAskAgainQuality(appContext));

                                                        builder.setCancelable(true);

                                                        // Three rows, low, medium and high, at indexes 0, 1
                                                        // and 2. These indexes are the values stored by
                                                        // setD2gQuality.
                                                        final CharSequence[] items = {
                                                                SpanUtils.spanThreePartsWithColorAndSize(appContext, "\n" + resources.getString(R.string.dialog_d2g_quality_low_level), "  " + resources.getString(R.string.dialog_d2g_quality_low), "\n" + resources.getString(R.string.dialog_d2g_quality_low_desc), ResourcesCompat.getColor(resources, R.color.navigation_text1_white, theme)),
                                                                SpanUtils.spanThreePartsWithColorAndSize(appContext, "\n" + resources.getString(R.string.dialog_d2g_quality_medium_level), "  " + resources.getString(R.string.dialog_d2g_quality_medium), "\n" + resources.getString(R.string.dialog_d2g_quality_medium_desc), ResourcesCompat.getColor(resources, R.color.navigation_text1_white, theme)),
                                                                SpanUtils.spanThreePartsWithColorAndSize(appContext, "\n" + resources.getString(R.string.dialog_d2g_quality_high_level), "  " + resources.getString(R.string.dialog_d2g_quality_high), "\n" + resources.getString(R.string.dialog_d2g_quality_high_desc), ResourcesCompat.getColor(resources, R.color.navigation_text1_white, theme))
                                                        };
                                                        qualityChoice = AppPreferences.getD2gQuality(appContext);

                                                        // qualityChoice picks the row that starts checked. A
                                                        // tap only updates the field, and only OK writes it
                                                        // to preferences.
                                                        builder.setSingleChoiceItems(items, qualityChoice, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                qualityChoice = which;
                                                            }
                                                        });

                                                        builder.setNegativeButton(SpanUtils.spanLabel(resources.getString(android.R.string.cancel)), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        builder.setPositiveButton(SpanUtils.spanLabel(resources.getString(android.R.string.ok)), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                AppPreferences.setD2gQuality(appContext, qualityChoice);
                                                                AppPreferences.setDlNeverAskAgainQuality(appContext, !checkbox.isChecked());
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        AlertDialog alert = builder.create();
                                                        alert.show();
                                                    } catch (Exception e) {
                                                    }
                                                    // The storage dialog is closed whether or not the
                                                    // quality dialog could be built and shown.
                                                    dialog.dismiss();
                                                }
                                            });

                                            builder.setNegativeButton(SpanUtils.spanLabel(resources.getString(R.string.detail_page_d2g_cancel)), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Sends an empty message with what 0 to the client's
                                                    // workerHandler.
                                                    ApiManager.getInstance(appContext).client.workerHandler.sendEmptyMessage(0);
                                                    dialog.dismiss();
                                                }
                                            });
                                            // Picks the neutral button from
                                            // MainActivity.offlineMode and connectivity. With
                                            // offline mode off and no network it calls
                                            // startArboMode with true, with offline mode on and a
                                            // network it calls it with false, and in every other
                                            // case it sends message 1. If the host is not a
                                            // MainActivity, the cast throws and there is no
                                            // neutral button.
                                            try {
                                                if (!((MainActivity) getActivity()).offlineMode && !NetworkUtils.isNetworkConnected(appContext)) {
                                                    builder.setNeutralButton(SpanUtils.spanLabel(resources.getString(R.string.detail_page_d2g_activate)), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            ItemRouter.getInstance().startArboMode(appContext, true, MainActivity.class);
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                } else if (((MainActivity) getActivity()).offlineMode && NetworkUtils.isNetworkConnected(appContext)) {
                                                    builder.setNeutralButton(SpanUtils.spanLabel(resources.getString(R.string.detail_page_d2g_desactivate)), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            ItemRouter.getInstance().startArboMode(appContext, false, MainActivity.class);
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                } else {
                                                    builder.setNeutralButton(SpanUtils.spanLabel(resources.getString(R.string.detail_page_d2g_delete)), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                ApiManager.getInstance(appContext).client.workerHandler.sendEmptyMessage(1);
                                                                dialog.dismiss();
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    });
                                                }
                                            } catch (Exception e) {
                                            }
                                        } else {
                                            // Non-subscribers see the same space text as plain
                                            // labelled text, without the explanation or the
                                            // colour.
                                            String value = CacheDirs.formatFloat(selectedCacheDir.availableSpace) + " Go disponibles (" + CacheDirs.formatFloat(selectedCacheDir.totalSpace - selectedCacheDir.availableSpace) + "/" + CacheDirs.formatFloat(selectedCacheDir.totalSpace) + " Go utilis\u00e9s)";
                                            try {
                                                builder.setMessage(SpanUtils.spanLabel(value));
                                            } catch (Exception e) {
                                            }

                                            builder.setPositiveButton(SpanUtils.spanLabel(resources.getString(R.string.storage_dialog_button1)), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialogTheme_Dark);

                                                        final View customRoot = getActivity().getLayoutInflater().inflate(R.layout.dialog_quality_radiogroup, null);
                                                        builder.setCustomTitle(customRoot);

                                                        TextView title = (TextView) customRoot.findViewById(R.id.title);
                                                        title.setTypeface(SpanUtils.typefaceCaption);

                                                        final CheckBox checkbox = (CheckBox) customRoot.findViewById(R.id.checkbox_never_ask_again);
                                                        checkbox.setTypeface(SpanUtils.typefaceRegular);
                                                        checkbox.setChecked(!AppPreferences.isDlNeverAskAgainQuality(appContext));

                                                        builder.setCancelable(true);

                                                        final CharSequence[] items = {
                                                                SpanUtils.spanThreePartsWithColorAndSize(appContext, "\n" + resources.getString(R.string.dialog_d2g_quality_low_level), "  " + resources.getString(R.string.dialog_d2g_quality_low), "\n" + resources.getString(R.string.dialog_d2g_quality_low_desc), ResourcesCompat.getColor(resources, R.color.navigation_text1_white, theme)),
                                                                SpanUtils.spanThreePartsWithColorAndSize(appContext, "\n" + resources.getString(R.string.dialog_d2g_quality_medium_level), "  " + resources.getString(R.string.dialog_d2g_quality_medium), "\n" + resources.getString(R.string.dialog_d2g_quality_medium_desc), ResourcesCompat.getColor(resources, R.color.navigation_text1_white, theme)),
                                                                SpanUtils.spanThreePartsWithColorAndSize(appContext, "\n" + resources.getString(R.string.dialog_d2g_quality_high_level), "  " + resources.getString(R.string.dialog_d2g_quality_high), "\n" + resources.getString(R.string.dialog_d2g_quality_high_desc), ResourcesCompat.getColor(resources, R.color.navigation_text1_white, theme))
                                                        };
                                                        qualityChoice = AppPreferences.getD2gQuality(appContext);

                                                        builder.setSingleChoiceItems(items, qualityChoice, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                qualityChoice = which;
                                                            }
                                                        });

                                                        builder.setNegativeButton(SpanUtils.spanLabel(resources.getString(android.R.string.cancel)), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        builder.setPositiveButton(SpanUtils.spanLabel(resources.getString(android.R.string.ok)), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                AppPreferences.setD2gQuality(appContext, qualityChoice);
                                                                AppPreferences.setDlNeverAskAgainQuality(appContext, !checkbox.isChecked());
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        AlertDialog alert = builder.create();
                                                        alert.show();
                                                    } catch (Exception e) {
                                                    }
                                                    dialog.dismiss();
                                                }
                                            });

                                            builder.setNegativeButton(SpanUtils.spanLabel(resources.getString(R.string.detail_page_d2g_cancel)), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        ApiManager.getInstance(appContext).client.workerHandler.sendEmptyMessage(0);
                                                        dialog.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });

                                            // The delete action is set as the default neutral
                                            // button first. A builder keeps only one neutral
                                            // button, so either check below replaces it when it
                                            // holds.
                                            builder.setNeutralButton(SpanUtils.spanLabel(resources.getString(R.string.detail_page_d2g_delete)), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        ApiManager.getInstance(appContext).client.workerHandler.sendEmptyMessage(1);
                                                        dialog.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });


                                            try {
                                                // The two checks need opposite offlineMode values,
                                                // so at most one of them replaces the delete button.
                                                // If the cast throws before either one runs, delete
                                                // stays.
                                                if (!((MainActivity) getActivity()).offlineMode && !NetworkUtils.isNetworkConnected(appContext)) {
                                                    builder.setNeutralButton(SpanUtils.spanLabel(resources.getString(R.string.detail_page_d2g_activate)), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            ItemRouter.getInstance().startArboMode(appContext, true, MainActivity.class);
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                }

                                                if (((MainActivity) getActivity()).offlineMode && NetworkUtils.isNetworkConnected(appContext)) {
                                                    builder.setNeutralButton(SpanUtils.spanLabel(resources.getString(R.string.detail_page_d2g_desactivate)), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            ItemRouter.getInstance().startArboMode(appContext, false, MainActivity.class);
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                        // Any exception from building the storage dialog up to
                                        // here is swallowed, so the menu click then shows nothing
                                        // but is still reported as handled.
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    } catch (Exception e) {
                                    }
                                    break;
                            }
                            return isHandled;
                        }
                    });

                    // The built-in title is cleared so the custom toolbar_title and toolbar_logo
                    // views are used instead.
                    toolbar.setTitle(null);
                    appBar.setVisibility(View.VISIBLE);
                    // This search icon is replaced by the chevron below whenever the MainActivity
                    // toolbar setup is not used.
                    toolbar.setNavigationIcon(R.drawable.search_btn);

                    final TextView title = (TextView) rootView.findViewById(R.id.toolbar_title);
                    final ImageView titleImage = (ImageView) rootView.findViewById(R.id.toolbar_logo);
                    if (title != null && titleImage != null) {
                        title.setTypeface(SpanUtils.typefaceRegular);
                        if (item != null) {
                            // The remote logo is loaded only when displayLogo is non-empty and
                            // does not contain the given file name. Otherwise the plain title text
                            // is shown.
                            if (item.onClick != null && !TextUtils.isEmpty(item.onClick.displayLogo) && !item.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
                                Picasso.with(appContext)
                                        .load(item.onClick.displayLogo)
                                        .into(titleImage, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                // After the logo loads, the image replaces the text
                                                // title.
                                                title.setVisibility(View.GONE);
                                                titleImage.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onError() {
                                                // If the logo fails to load, the view falls back to
                                                // the item's text title and hides the image.
                                                title.setText(item.title);
                                                title.setVisibility(View.VISIBLE);
                                                titleImage.setVisibility(View.GONE);
                                            }
                                        });
                            } else {
                                title.setText(item.title);
                                title.setVisibility(View.VISIBLE);
                                titleImage.setVisibility(View.GONE);
                            }
                        }
                    }


                    try {
                        // Inside a MainActivity with cast not ready, the activity sets up the
                        // toolbar, and its callback expands the app bar. In every other case the
                        // toolbar gets a back chevron that calls onBackPressed.
                        if (getActivity() instanceof MainActivity && !isCastReady) {
                            ((MainActivity) getActivity()).setupToolbar(toolbar, new MainActivity.ToolbarCallback() {
                                @Override
                                public void onExpandRequested() {
                                    if (appBar != null) appBar.setExpanded(true);
                                }
                            });
                        } else {
                            toolbar.setNavigationIcon(R.drawable.chevron_btn);

                            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        getActivity().onBackPressed();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    } catch (final Exception e) {
                    }
                }

                // castButton is set from the layout's cast_button view.
                castButton = (MediaRouteButton) rootView.findViewById(R.id.cast_button);

                // This is the first load. onResume leaves loading to this call until onViewCreated
                // sets viewReady.
                loadDownloads();

                // The page is indexed only when both displayName and path are non-empty, and those
                // two values are copied into a new DisplayConfig.
                if (item != null && item.onClick != null && !TextUtils.isEmpty(item.onClick.displayName) && !TextUtils.isEmpty(item.onClick.path)) {
                    final DisplayConfig config = new DisplayConfig();
                    config.displayName = item.onClick.displayName;
                    config.path = item.onClick.path;
                    indexPage(config);
                }
            }
        }
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // From now on, onResume triggers a load of its own.
        viewReady = true;
    }

    /**
     * Maps the screen width in dp to a column count: up to 432 gives 1, up to 635 gives 2, up to
     * 838 gives 3, and anything larger gives 4. For example, 600 gives 2 and 900 gives 4. A
     * negative width passes none of the checks and also gives 4. Exceptions are swallowed and
     * leave the layout as it was.
     */
    private void updateSpanCount() {
        try {
            if (configuration != null) {
                if (configuration.screenWidthDp >= 0 && configuration.screenWidthDp <= 432)
                    spanCount = 1;
                else if (configuration.screenWidthDp > 432 && configuration.screenWidthDp <= 635)
                    spanCount = 2;
                else if (configuration.screenWidthDp > 635 && configuration.screenWidthDp <= 838)
                    spanCount = 3;
                else spanCount = 4;


                // Until the adapter exists, only spanCount changes. loadDownloads calls this
                // method again after creating the adapter, so the layout catches up then.
                if (adapter != null && recyclerView != null && gridLayoutManager != null) {
                    // Both decorations are removed before one is added, so repeated calls never
                    // stack spacing.
                    recyclerView.removeItemDecoration(gridDecoration);
                    recyclerView.removeItemDecoration(listDecoration);

                    // A single column uses the decoration with no spacing, and a grid uses the
                    // spaced one.
                    if (spanCount <= 1)
                        recyclerView.addItemDecoration(listDecoration);
                    else
                        recyclerView.addItemDecoration(gridDecoration);

                    int pos = gridLayoutManager.findFirstVisibleItemPosition();
                    // findFirstVisibleItemPosition returns 0, or a negative value when nothing is
                    // laid out. In those cases the list is pinned to the top with zero offset
                    // before the spans change.
                    if (pos <= 0) gridLayoutManager.scrollToPositionWithOffset(0, 0);
                    recyclerView.invalidateItemDecorations();
                    if (getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                        gridLayoutManager.setSpanCount(spanCount);
                    }

                    // The adapter's layoutMode is set to the column count, so it holds the same
                    // value as the layout manager's span count.
                    adapter.layoutMode = spanCount;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onResume() {
        // Clearing paused before loading matters, because loadDownloads does nothing while the
        // flag is set.
        super.onResume();
        paused = false;
        if (viewReady) loadDownloads();
        // Cancelling first ensures there is never more than one refresh chain pending, however
        // many times onResume runs.
        cancelRefresh();
        handler.postDelayed(refreshTask, refreshIntervalMs);
        // Recomputes the columns in case the configuration changed while the fragment was paused.
        updateSpanCount();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops new requests and the refresh chain. A request sent before pausing still applies
        // its reply, because the listener checks only the id.
        paused = true;
        cancelRefresh();
    }

    /**
     * Asks the store for the list for the client's currentId, together with the current item. It
     * also reads the client's status and uses it as the adapter state.
     */
    private void loadDownloads() {
        if (!paused) {
            StreamDatabase store = ApiManager.getInstance(appContext).client.store;
            final int requestId = StreamDatabase.nextRequestId();
            ApiManager.getInstance(appContext).client.store.addSelectionListener(new StreamDatabase.SelectionListener() {
                @Override
                public void onSelectionLoaded(ArrayList<DownloadItem> loadedDownloads, DownloadItem item, final int listRequestId) {
                    if (listRequestId == requestId) {
                        downloads = loadedDownloads;
                        selectedItem = item;
                        final int status = ApiManager.getInstance(appContext).client.getStatus();
                        if (adapter != null) {
                            adapter.setItems(downloads, selectedItem, status);
                            adapter.notifyDataSetChanged();
                        } else {
                            // The first reply creates the adapter with the listener and the
                            // current spanCount, attaches it, and lays out the columns.
                            // recyclerView must already be set by onCreateView.
                            adapter = new SectionedAdapter(appContext, spanCount, downloads, selectedItem, status, itemListener);
                            recyclerView.setAdapter(adapter);
                            updateSpanCount();
                        }
                        updateEmptyState();
                        // Like the list listener, this one removes itself once it has handled its
                        // own reply.
                        ApiManager.getInstance(appContext).client.store.removeSelectionListener(this);
                    }
                }
            });

            ApiManager.getInstance(appContext).client.store.requestListUpdate(ApiManager.getInstance(appContext).client.currentId, requestId);
        }
    }

    private void cancelRefresh() {
        // Removes only pending refreshTask posts. onDestroy clears everything on the handler.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new configuration is kept so that updateSpanCount can recompute the columns from its
        // width.
        this.configuration = newConfig;
        updateSpanCount();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this handler, including
        // refreshTask.
        handler.removeCallbacksAndMessages(null);
        // Unregisters the client listener added in onCreate, which ends the event-driven updates.
        ApiManager.getInstance(appContext).client.removeListener(downloadListener);
    }

    @Override
    public final void onAppIndexUpdated() {
        // Sends the downloads tracking call again with the current title from buildTitle.
        OmnitureTracker.trackDownloads(getContext(), buildTitle());
    }

    /**
     * The title parts are fixed literals. Parts three and four are null, and getPartCount reports
     * Constants.TitlePartCount.TWO.
     */
    @Override
    public final String getPart1() {
        return "Mes Videos";
    }

    @Override
    public final String getPart2() {
        return "T\u00e9l\u00e9chargement";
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
