/*
 * Loads a remote page description and, once it parses, binds the Play Store billing service and
 * shows a PacksFragment built from the subscription query and the parsed page. A subscriber is
 * checked first: an Apple subscription or another non-Google one shows a message and stops. Every
 * other case goes on to fetch the page. After that, the HTTP callbacks fill pageData, onSuccess
 * binds the service, onServiceConnected calls loadPurchases, and its AsyncTask swaps in the
 * PacksFragment. The callbacks share pageData, billingService, messageView and progressBar, and
 * showErrorMessage is the common exit when a step fails. onDestroy unbinds, drops pending
 * requests, and restarts authentication if the user became identified while the page was open.
 */
package unnamed;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenix.android.canal.MainActivity;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.JsonApiResponse;

import org.json.JSONObject;

/**
 * Shows a page whose content comes from pageConfig.onClick.urlPage. Once that page loads, it binds the
 * Play Store billing service, queries subscriptions and puts a PacksFragment in its container. The
 * caller sets hasToolbar, isStandalone and pageConfig before the view is created.
 */
public final class PageFragment2 extends Fragment {
    /**
     * Holds the billing connection callbacks: connecting stores the binder interface and starts
     * loadPurchases, disconnecting clears billingService.
     */
    private ServiceConnection billingConnection;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; onCreateView uses it to
     * resume loading and onDestroy uses it to decide whether to unbind.
     */
    private BillingService billingService;
    /**
     * Becomes true only after the PacksFragment has been placed, so loadPurchases does nothing on
     * later calls.
     */
    private boolean purchaseLoaded;
    /**
     * Rebuilt from the current billingService on each unguarded loadPurchases run, then handed to
     * PacksFragment as priceParser once querySubscriptions has returned.
     */
    private BillingManager purchaseTask;
    /**
     * Kept across view recreation: onCreateView inflates and wires it only while it is null and
     * afterwards returns the same view.
     */
    private View rootView;
    /**
     * Identification state captured when the view was created; onDestroy compares it with the
     * state at teardown.
     */
    private boolean isIdentified;
    /**
     * Set to null in onDestroy, after which fetchPageData no longer sends and only shows the error
     * message.
     */
    private HttpClient pageRequester;
    /**
     * Shared status text: hidden at setup, then shown with a subscription, Play Services or store
     * message, or with its current text by showErrorMessage.
     */
    TextView messageView;
    /**
     * Loading spinner; hidden when the packs appear, when a subscription message is shown, or on
     * error.
     */
    ProgressBar progressBar;

    AppBarLayout appBar;
    /**
     * Null until onComplete parses a JSON body; each response replaces it with a new object whose
     * sections are filled only if present.
     */
    private EmptyData pageData;
    public ContentItem pageConfig;
    private Context appContext;
    /**
     * Read in onCreateView to choose between the layout with an app bar and toolbar and the plain
     * one.
     */
    public boolean hasToolbar;
    /**
     * When true, the toolbar gets a back arrow even inside MainActivity instead of being handed to
     * setupToolbar.
     */
    public boolean isStandalone;

    public PageFragment2() {
        pageRequester = new HttpClient();
        // Binding finishes asynchronously after fetchPageData's onSuccess calls bindService, so
        // the page load continues from onServiceConnected.
        billingConnection = new ServiceConnection() {
            public final void onServiceDisconnected(ComponentName name) {
                PageFragment2.this.billingService = null;
            }

            public final void onServiceConnected(ComponentName name, IBinder service) {
                PageFragment2.this.billingService = BillingService.Stub.asInterface(service);
                PageFragment2.this.loadPurchases();
            }
        };
    }

    /**
     * Creates a BillingManager, runs querySubscriptions off the main thread, and on completion
     * places a PacksFragment fed with its result and pageData, replacing the spinner.
     */
    private void loadPurchases() {
        if (!purchaseLoaded) {
            purchaseTask = new BillingManager(billingService);
            (new AsyncTask() {
                protected final Object doInBackground(Object[] objects) {
                    return purchase();
                }

                protected final void onPostExecute(Object params) {
                    PacksFragment packsFragment = new PacksFragment();
                    packsFragment.priceParser = PageFragment2.this.purchaseTask;
                    // With no parsed page, PacksFragment receives null for both pageContent and
                    // offerData.
                    packsFragment.pageContent = PageFragment2.this.pageData != null ?
                                                                                 PageFragment2.this
                                                                                         .pageData.pageParameters :
                                                                                 null;
                    packsFragment.offerData = PageFragment2.this.pageData != null ?
                                                                               PageFragment2.this
                                                                                       .pageData.tracking.omniture :
                                                                               null;
                    if (PageFragment2.this.progressBar != null) {
                        PageFragment2.this.progressBar.setVisibility(View.GONE);
                    }

                    FragmentNavigator
                            .replaceFragmentInContainer(PageFragment2.this.getActivity(), packsFragment, R.id.inapp_page_container);
                    // Set only after the replace call, so a second call made while the task is
                    // still running would start another query.
                    PageFragment2.this.purchaseLoaded = true;
                }

                private Void purchase() {
                    PageFragment2.this.purchaseTask.querySubscriptions(PageFragment2.this.appContext, false);
                    return null;
                }
            }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
        }

    }

    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here so the HTTP and billing callbacks can reach a context without calling
        // getContext again.
        this.appContext = this.getContext();
    }

    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this.rootView == null) {
            if (this.hasToolbar) {
                this.rootView = inflater.inflate(R.layout.fragment_inapp_page_toolbar, container, false);
            } else {
                this.rootView = inflater.inflate(R.layout.fragment_inapp_page, container, false);
            }

            // When the activity is finishing or the fragment is being removed or detached, no
            // views are looked up and no request is started, but the inflated view is still
            // returned.
            if (this.getActivity() != null && !this.getActivity().isFinishing() && !
                    this.isRemoving() && !this.isDetached()) {
                if (this.hasToolbar) {
                    this.appBar = this.rootView.findViewById(R.id.inapp_page_appbar);
                    final Toolbar toolbar = this.rootView.findViewById(R.id.inapp_page_toolbar);
                    if (toolbar != null && this.appBar != null) {
                        this.appBar.setVisibility(View.VISIBLE);
                        toolbar.setTitle(null);
                        toolbar.setNavigationIcon(R.drawable.list_nav_menu);
                        final TextView titleView = this.rootView.findViewById(R.id.inapp_page_title);
                        final ImageView logoView = this.rootView.findViewById(R.id.inapp_page_logo);
                        if (titleView != null && logoView != null) {
                            titleView.setTypeface(SpanUtils.typefaceRegular);
                            // The remote logo is tried only when onClick has a non-empty
                            // displayLogo that does not contain that file name; otherwise the text
                            // title is shown.
                            if (this.pageConfig.onClick != null && !TextUtils
                                    .isEmpty(this.pageConfig.onClick.displayLogo) && !this.pageConfig.onClick.displayLogo
                                    .contains("logo-eureka-02.2600.png")) {
                                Picasso.with(this.appContext).load(this.pageConfig.onClick.displayLogo)
                                        .into(logoView, new Callback() {
                                            // A loaded logo replaces the text title.
                                            public final void onSuccess() {
                                                titleView.setVisibility(View.GONE);
                                                logoView.setVisibility(View.VISIBLE);
                                            }

                                            public final void onError() {
                                                // On a failed load the title falls back to
                                                // onClick.displayName, keeping its previous text if
                                                // that name is empty.
                                                if (PageFragment2.this.pageConfig.onClick != null && !TextUtils
                                                        .isEmpty(PageFragment2.this.pageConfig.onClick.displayName)) {
                                                    titleView.setText(PageFragment2.this.pageConfig.onClick.displayName);
                                                }

                                                titleView.setVisibility(View.VISIBLE);
                                                logoView.setVisibility(View.GONE);
                                            }
                                        });
                            } else {
                                // This branch uses pageConfig.displayName, not the onClick one
                                // used in the error path above.
                                titleView.setText(this.pageConfig.displayName);
                                titleView.setVisibility(View.VISIBLE);
                                logoView.setVisibility(View.GONE);
                            }
                        }

                        // Any exception here is dropped, leaving the toolbar with the title and
                        // menu icon already set.
                        try {
                            // Inside MainActivity the activity takes over the toolbar and may ask
                            // for the app bar to be expanded through this callback.
                            if (this.getActivity() instanceof MainActivity &&
                                !this.isStandalone) {
                                ((MainActivity) this.getActivity()).setupToolbar(toolbar, new MainActivity.ToolbarCallback() {
                                    public final void onExpandRequested() {
                                        if (PageFragment2.this.appBar != null) {
                                            PageFragment2.this.appBar.setExpanded(true);
                                        }

                                    }
                                });
                            } else {
                                // Outside MainActivity or in standalone mode, the menu icon is
                                // swapped for a back arrow that calls the activity's back
                                // handling.
                                toolbar.setNavigationIcon(R.drawable.list_nav_back);
                                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                    public final void onClick(View v) {
                                        try {
                                            PageFragment2.this.getActivity().onBackPressed();
                                        } catch (Exception ignored) {
                                            ;
                                        }

                                    }
                                });
                            }
                        } catch (Exception ignored) {
                            ;
                        }
                    }
                }

                // Hidden until a subscription message or an error needs it.
                this.messageView = this.rootView.findViewById(R.id.timeline_empty);
                if (this.messageView != null) {
                    this.messageView.setTypeface(SpanUtils.typefaceRegular);
                    this.messageView.setVisibility(View.GONE);
                }

                this.progressBar = this.rootView.findViewById(R.id.card_spinner);
                // Only subscribers are checked against their subscriptions; everyone else goes
                // straight to fetchPageData.
                if (PassManager.isSubscriber((Context) this.getActivity())) {
                    PassManager.WsKiss.subscriptions(this.getContext(), (PassCallbackInterface.PassCallBackSubscriptions) new
                            PassCallbackInterface.PassCallBackSubscriptions() {
                                public final void callback(JsonApiResponse response) {
                                    // A null response or body leaves the spinner showing and
                                    // fetches nothing.
                                    if (response != null && response.getJson() != null) {
                                        SubscriptionData subscriptionData =
                                                GsonHolder.getGson(PageFragment2.this.getContext())
                                                        .fromJson(response
                                                                .getJson().toString(), SubscriptionData.class);
                                        // A Google subscription, or no subscription at all, falls
                                        // through to fetchPageData. An Apple subscription or any
                                        // other subscription shows its own message and returns.
                                        // For example, a subscriber with only an Apple plan sees
                                        // inapp_apple_subscription and the page is never
                                        // requested.
                                        if (!subscriptionData.hasGoogleSubscription()) {
                                            if (subscriptionData.hasAppleSubscription()) {
                                                if (PageFragment2.this.messageView != null && PageFragment2.this
                                                        .progressBar != null) {
                                                    PageFragment2.this.messageView.setVisibility(View.VISIBLE);
                                                    PageFragment2.this.messageView.setText(R.string.inapp_apple_subscription);
                                                    if (PageFragment2.this.progressBar.getVisibility() == View.VISIBLE) {
                                                        PageFragment2.this.progressBar.setVisibility(View.GONE);
                                                    }
                                                }

                                                return;
                                            }

                                            if (subscriptionData.hasAnySubscription()) {
                                                if (PageFragment2.this.messageView != null && PageFragment2.this
                                                        .progressBar != null) {
                                                    PageFragment2.this.messageView.setVisibility(View.VISIBLE);
                                                    PageFragment2.this.messageView.setText(R.string.inapp_other_subscription);
                                                    if (PageFragment2.this.progressBar.getVisibility() == View.VISIBLE) {
                                                        PageFragment2.this.progressBar.setVisibility(View.GONE);
                                                    }
                                                }

                                                return;
                                            }
                                        }

                                        PageFragment2.this.fetchPageData();
                                    }

                                }
                            });
                } else {
                    this.fetchPageData();
                }
            }
        }
        // On a view recreated after the service connected, this resumes loading; purchaseLoaded
        // keeps the packs from being loaded twice.
        if (this.billingService != null) {
            this.loadPurchases();
        }

        // Read on every onCreateView call, so it reflects the state when the view was last
        // returned.
        this.isIdentified = PassManager.isIdentified(this.appContext);
        return this.rootView;
    }

    /**
     * Requests onClick.urlPage and, when the body holds pageParameters, binds billing, which then
     * leads to loadPurchases. A missing requester, config, onClick or URL shows the error message
     * at once.
     */
    final void fetchPageData() {
        if (this.pageRequester != null && this.pageConfig != null && this.pageConfig.onClick != null && !TextUtils
                .isEmpty(this.pageConfig.onClick.urlPage)) {
            // Drops this requester's outstanding requests so only the latest response updates
            // pageData.
            this.pageRequester.cancelAll();
            this.pageRequester.sendSync(this.appContext, true, this.pageConfig.onClick.urlPage, null,
                    null, 1, new HttpClient.ResponseListener() {
                        public final void onComplete(byte[] response) {
                            try {
                                // The bytes are decoded with the platform default charset before
                                // JSON parsing.
                                JSONObject jsonObject = new JSONObject(new String(response));
                                PageFragment2.this.pageData = new EmptyData();
                                EmptyData data = PageFragment2.this.pageData;
                                // Each section is parsed only when present in the response
                                JSONObject currentPageJson = jsonObject.optJSONObject("currentPage");
                                if (currentPageJson != null) {
                                    if (data.currentPage == null) {
                                        data.currentPage = new DisplayConfig();
                                    }
                                    DisplayConfig.populateFromJson(data.currentPage, currentPageJson);
                                }
                                JSONObject trackingJson = jsonObject.optJSONObject("tracking");
                                if (trackingJson != null) {
                                    if (data.tracking == null) {
                                        data.tracking = new AnalyticsInfo();
                                    }
                                    AnalyticsInfo.parse(data.tracking, trackingJson);
                                }
                                JSONObject pageParametersJson = jsonObject.optJSONObject("pageParameters");
                                if (pageParametersJson != null) {
                                    if (data.pageParameters == null) {
                                        data.pageParameters = new DisplaySettings();
                                    }
                                    DisplaySettings.populate(data.pageParameters, pageParametersJson);
                                }
                            } catch (Exception ignored) {
                                ;
                            }

                        }

                        public final void onSuccess(byte[] response) {
                            // pageData is only assigned in onComplete, so this branch proceeds
                            // only if onComplete has parsed a pageParameters section.
                            if (PageFragment2.this.pageData != null && PageFragment2.this
                                    .pageData.pageParameters != null) {
                                Intent intent;
                                // Play Services status 0 is SUCCESS and 2 is
                                // SERVICE_VERSION_UPDATE_REQUIRED in the ConnectionResult
                                // constants.
                                switch (GooglePlayServicesUtil
                                        .isGooglePlayServicesAvailable(PageFragment2.this.appContext)) {
                                    case 0:
                                        intent = new Intent(
                                                "com.android.vending.billing.InAppBillingService.BIND");
                                        intent.setPackage("com.android.vending");
                                        // Flag 1 is BIND_AUTO_CREATE; the binding is owned by the
                                        // activity and released in onDestroy.
                                        PageFragment2.this.getActivity()
                                                .bindService(intent, PageFragment2.this.billingConnection, 1);
                                        break;
                                    case 2:
                                        PageFragment2.this.showErrorMessage();
                                        if (PageFragment2.this.messageView != null) {
                                            PageFragment2.this.messageView
                                                    .setText(PageFragment2.this.getString(R.string.inapp_update_play_services));
                                        }

                                        // Builds the standard Play Services update dialog for
                                        // status 2, with request code 0, and shows it unless it is
                                        // already showing.
                                        Dialog dialog = GooglePlayServicesUtil
                                                .getErrorDialog(2, PageFragment2.this.getActivity(), 0);
                                        if (!dialog.isShowing()) {
                                            dialog.show();
                                        }
                                        break;
                                    // Every other status shows the store-unavailable text instead
                                    // of binding.
                                    default:
                                        PageFragment2.this.showErrorMessage();
                                        if (PageFragment2.this.messageView != null) {
                                            PageFragment2.this.messageView
                                                    .setText(PageFragment2.this.getString(R.string.inapp_store_unavailable));
                                        }
                                }

                                // The page is tracked for every Play Services status once
                                // pageParameters exists, including the error cases.
                                OmnitureTracker.trackPage(PageFragment2.this.getContext(), PageFragment2.this.pageData, null);
                            } else {
                                PageFragment2.this.showErrorMessage();
                            }
                        }

                        public final void onFailure(int errCode, byte[] response) {
                            PageFragment2.this.showErrorMessage();
                        }

                        public final void onNetworkUnavailable() {
                            PageFragment2.this.showErrorMessage();
                        }
                    });
        } else {
            this.showErrorMessage();
        }

    }

    /**
     * Shows messageView with whatever text it already holds and hides the spinner; it does nothing
     * unless both views were found.
     */
    private void showErrorMessage() {
        if (this.messageView != null && this.progressBar != null) {
            this.messageView.setVisibility(View.VISIBLE);
            if (this.progressBar.getVisibility() == View.VISIBLE) {
                this.progressBar.setVisibility(View.GONE);
            }
        }

    }

    public final void onDestroy() {
        super.onDestroy();
        // Unbinds only while the service is connected.
        if (this.billingService != null && this.getActivity() != null) {
            this.getActivity().unbindService(this.billingConnection);
        }

        // After this the requester is gone, so a late subscription callback calling fetchPageData
        // only shows the error message.
        if (this.pageRequester != null) {
            this.pageRequester.cancelAll();
            this.pageRequester.clearAll();
            this.pageRequester = null;
        }

        // If the user became identified while this page was open, the session is cleared and
        // authentication is started again for MainActivity.
        if (!this.isIdentified && PassManager.isIdentified(this.appContext)) {
            PassAuth.clearSession((Context) this.getActivity());
            ItemRouter.getInstance().startAuthenticate(this.appContext, MainActivity.class);
        }

    }

    public final void onSaveInstanceState(Bundle outState) {
    }

    /**
     * While FragmentNavigator.popping is set, an empty zero-length animation makes the transition
     * instant; otherwise the default is used.
     */
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;
        if (FragmentNavigator.popping) {
            anim = new Animation() {
            };
            anim.setDuration(0L);
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }

        return anim;
    }
}
