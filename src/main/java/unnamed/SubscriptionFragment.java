/*
 * Shows a subscription offer page and starts the purchase flow for the offer the user picks.
 * onCreateView fetches the page JSON: the listener's onComplete parses the body into `page`, then
 * onSuccess checks Google Play Services and binds the store billing service. When
 * billingConnection connects, the user's existing subscriptions decide between a message and
 * loadContent. loadContent queries subscriptions in the background, then fills the header,
 * promotions, feature tiles and offer list from `page`. Picking an offer fetches an order summary
 * and shows a confirmation dialog backed by a PurchaseFlow. onDestroy unbinds the service, cancels
 * requests, and routes to authentication if the user logged in while the page was open.
 */
package unnamed;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.views.custom.IabIncludedView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.JsonApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the features action button and the restore link, both
 * registered in onCreateView, are handled by the single onClick below, which dispatches on the
 * view id.
 */
public final class SubscriptionFragment extends Fragment implements View.OnClickListener {

    /**
     * Parsed page model. Only the page request's onComplete assigns it; onSuccess, onPostExecute
     * and onClick read it. It stays null while no body has been parsed as JSON.
     */
    PresentationPage page;
    /**
     * Binder proxy to the store billing service. It is set in onServiceConnected and cleared in
     * onServiceDisconnected. onCreateView and onDestroy use non-null to mean a connection is live.
     */
    private BillingService billingService;
    /**
     * Recreated from the current billingService each time loadContent passes its contentLoaded
     * check. The same instance is handed to PackAdapter and to each PurchaseFlow, so all of them
     * use one billing connection.
     */
    BillingManager billingManager;
    private NestedScrollView scrollView;
    private RecyclerView contentList;
    private Button actionButton;
    private TextView promoTitle;
    private TextView promoSubtitle;
    private View promotionsView;
    private TextView featureTitle;
    private View featuresContainer;
    /**
     * Four fixed tile slots filled in order from featuresDescription.tiles. With fewer tiles, the
     * remaining slots are not touched by onPostExecute. Tiles past the fourth are never shown.
     */
    private IabIncludedView tileView1, tileView2, tileView3, tileView4;
    private TextView headerTitle;
    /**
     * Spinner shown while loading; showError and onPostExecute hide it. Package-private, like
     * messageView, so the connection callbacks can reach it directly.
     */
    ProgressBar loadingBar;
    /**
     * Shared message area, used for generic errors and for specific subscription or Play Services
     * messages. Callers set the text after making it visible.
     */
    TextView messageView;
    /**
     * Set to true at the very end of onPostExecute. Once true, loadContent returns without doing
     * anything, so reconnecting or recreating the view does not rebuild the content.
     */
    private boolean contentLoaded;
    /**
     * Only affects the tablet toolbar: when true, the fragment installs its own back arrow instead
     * of letting MainActivity set up the toolbar.
     */
    public boolean standalone;
    /**
     * Item that opened this page. Its onClick.urlPage is the address fetched in onCreateView, and
     * its display logo or name fills the tablet toolbar title. In tablet layout it is dereferenced
     * without a null check, so it must be set before the view is created.
     */
    public ContentItem pageRequest;
    /**
     * Chooses the layout with an app bar and toolbar over the plain layout. It must be set before
     * the first onCreateView, because the inflated view is kept afterwards.
     */
    public boolean tabletLayout;
    /**
     * Identification state captured at the end of every onCreateView. onDestroy compares it with
     * the current state to tell whether the user logged in during this page.
     */
    private boolean wasIdentified;
    AppBarLayout appBar;
    Context appContext;
    private View rootView;
    /**
     * Issues the page and order summary requests. onDestroy cancels, clears and nulls it, so
     * nothing may use it after the fragment is destroyed.
     */
    HttpClient requestManager = new HttpClient();
    /**
     * Purchase helper for the most recently picked offer, registered as a PassAuth listener. The
     * dialog's validation button calls restorePurchases on whatever this field holds when the
     * button is tapped.
     */
    PurchaseFlow paymentHelper;
    /**
     * Bound only from the page request's onSuccess, after Play Services report SUCCESS. On connect
     * it either loads the offers or explains why they are withheld.
     */
    final ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes onDestroy skip unbinding and lets later onCreateView calls
            // know no live connection exists.
            billingService = null;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Stored before any path reaches loadContent, because loadContent wraps this exact
            // binder in a new BillingManager.
            billingService = BillingService.Stub.asInterface(service);
            // Non-subscribers go straight to the offers. Subscribers first have their
            // subscriptions fetched: a Google subscription or no subscription at all leads to the
            // offers, while an Apple or other subscription shows a message instead.
            if (PassManager.isSubscriber(getActivity())) {
                PassManager.WsKiss.subscriptions(getContext(), new PassCallbackInterface.PassCallBackSubscriptions() {
                    @Override
                    public final void callback(JsonApiResponse result) {
                        // With a null response or null JSON body, neither the offers nor a message
                        // are produced by this callback.
                        if (result != null && result.getJson() != null) {

                            // The Gson instance comes from GsonHolder for this context.
                            // hasGoogleSubscription is tested first, so when several kinds are
                            // present a Google subscription leads to the offer list.
                            final SubscriptionData wrapper = GsonHolder.getGson(getContext()).fromJson(result.getJson().toString(), SubscriptionData.class);
                            if (wrapper.hasGoogleSubscription()) {
                                loadContent();
                            } else {
                                if (wrapper.hasAppleSubscription()) {
                                    // The message replaces the spinner only when both views exist;
                                    // the spinner is hidden only if it is still visible.
                                    if (messageView != null && loadingBar != null) {
                                        messageView.setVisibility(View.VISIBLE);
                                        messageView.setText(R.string.inapp_apple_subscription);
                                        if (loadingBar.getVisibility() == View.VISIBLE) {
                                            loadingBar.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    // Any remaining subscription type also withholds the offers
                                    // and shows the generic other-subscription text.
                                    if (wrapper.hasAnySubscription()) {
                                        if (messageView != null && loadingBar != null) {
                                            messageView.setVisibility(View.VISIBLE);
                                            messageView.setText(R.string.inapp_other_subscription);
                                            if (loadingBar.getVisibility() == View.VISIBLE) {
                                                loadingBar.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {
                                        // A subscriber record with no subscription of any kind is
                                        // handled like a non-subscriber.
                                        loadContent();
                                    }
                                }
                            }
                        }
                    }
                });
            } else { // not a subscriber
                loadContent();
            }
        }
    };

    /**
     * Loads content in two phases: the BillingManager runs both subscription queries on a
     * background thread, then onPostExecute builds every section on the main thread. Callers
     * include onServiceConnected and a later onCreateView that finds billingService already set.
     */
    final void loadContent() {
        if (!contentLoaded) {
            billingManager = new BillingManager(billingService);
            // Runs on AsyncTask.SERIAL_EXECUTOR, so if two loads are started before the first
            // finishes, they run one after the other rather than at the same time.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected final Void doInBackground(Void... params) {
                    // onPostExecute starts only after both billing queries in queryInBackground
                    // have returned. PackAdapter therefore receives a BillingManager that has
                    // already been queried.
                    return queryInBackground();
                }

                @Override
                protected final void onPostExecute(Void param) {
                    // Without a parsed page or a scroll view, the content stays hidden and the
                    // message view is shown instead. In both branches the spinner is hidden and
                    // contentLoaded becomes true.
                    if (page != null && scrollView != null) {
                        if (headerTitle != null) {
                            // The header shows only when there is a presentation with a non-empty
                            // title; otherwise it is hidden.
                            if (page.presentation != null && !TextUtils.isEmpty(page.presentation.title)) {
                                headerTitle.setText(page.presentation.title);
                                headerTitle.setVisibility(View.VISIBLE);
                            } else {
                                headerTitle.setVisibility(View.GONE);
                            }
                        }
                        if (promotionsView != null && promoTitle != null && promoSubtitle != null) {
                            // A promotions object makes the container visible even when no
                            // promotion is running. Its title and subtitle each show only while
                            // promotionOnGoing is true and that text is non-empty.
                            if (page.promotions != null) {
                                promotionsView.setVisibility(View.VISIBLE);
                                if (page.promotions.promotionOnGoing) {
                                    promotionsView.setVisibility(View.VISIBLE);
                                    if (!TextUtils.isEmpty(page.promotions.title)) {
                                        promoTitle.setText(page.promotions.title);
                                        promoTitle.setVisibility(View.VISIBLE);
                                    } else {
                                        promoTitle.setVisibility(View.GONE);
                                    }
                                    if (!TextUtils.isEmpty(page.promotions.subtitle)) {
                                        promoSubtitle.setText(page.promotions.subtitle);
                                        promoSubtitle.setVisibility(View.VISIBLE);
                                    } else {
                                        promoSubtitle.setVisibility(View.GONE);
                                    }
                                } else {
                                    promoTitle.setVisibility(View.GONE);
                                    promoSubtitle.setVisibility(View.GONE);
                                }
                            } else {
                                promotionsView.setVisibility(View.GONE);
                            }
                        }
                        // The whole features section runs only when all seven views were found in
                        // the layout. If any one is missing, the features container keeps the
                        // hidden state set in onCreateView.
                        if (featuresContainer != null && featureTitle != null && tileView1 != null && tileView2 != null && tileView3 != null && tileView4 != null && actionButton != null) {
                            // The container's visibility follows whether featuresDescription was
                            // parsed. The title, tiles and button below are handled only in the
                            // present case.
                            if (page.featuresDescription != null) {
                                featuresContainer.setVisibility(View.VISIBLE);
                            } else {
                                featuresContainer.setVisibility(View.GONE);
                            }
                            if (page.featuresDescription != null) {
                                if (!TextUtils.isEmpty(page.featuresDescription.title)) {
                                    featureTitle.setVisibility(View.VISIBLE);
                                    featureTitle.setText(page.featuresDescription.title);
                                } else {
                                    featureTitle.setVisibility(View.GONE);
                                }
                                // Null tiles counts as zero tiles. For example, six tiles give
                                // count 6: indices 0 to 3 fill tileView1 to tileView4, and indices
                                // 4 and 5 fail the tileIndex < 4 check and are skipped.
                                final int count = page.featuresDescription.tiles != null ? page.featuresDescription.tiles.size() : 0;
                                for (int tileIndex = 0; tileIndex < count; tileIndex++) {
                                    if (tileIndex < 4) {
                                        final Tile tile = page.featuresDescription.tiles.get(tileIndex);
                                        switch (tileIndex) {
                                            case 0:
                                                tileView1.setTitle(tile.label);
                                                tileView1.setLogo(tile.urlImage);
                                                break;
                                            case 1:
                                                tileView2.setTitle(tile.label);
                                                tileView2.setLogo(tile.urlImage);
                                                break;
                                            case 2:
                                                tileView3.setTitle(tile.label);
                                                tileView3.setLogo(tile.urlImage);
                                                break;
                                            case 3:
                                                tileView4.setTitle(tile.label);
                                                tileView4.setLogo(tile.urlImage);
                                                break;
                                        }
                                    }
                                }
                                // The button shows only when it has an onClick target, because
                                // onClick(View) later opens that target through startInAppJourney.
                                // Its label is the button title.
                                if (page.featuresDescription.button != null && page.featuresDescription.button.onClick != null) {
                                    actionButton.setVisibility(View.VISIBLE);
                                    actionButton.setText(page.featuresDescription.button.title);
                                } else {
                                    actionButton.setVisibility(View.GONE);
                                }
                            }
                        }
                        if (contentList != null) {
                            // A null or empty contents list hides the RecyclerView. Otherwise each
                            // offer row reports a pick to onItemPicked with its SubscriptionOffer.
                            if (page.contents != null && page.contents.size() > 0) {
                                final PackAdapter adapter = new PackAdapter(page.contents, billingManager, new PackAdapter.OnPackSelectListener() {
                                    @Override
                                    public final void onItemPicked(final SubscriptionOffer offer) {
                                        // A pick fetches the offer's own urlPage. onComplete
                                        // parses the body into this listener's summary, and
                                        // onSuccess then builds the confirmation dialog from it.
                                        requestManager.sendSync(getContext(), true, offer.onClick.urlPage, null, null, 1, new HttpClient.ResponseListener() {
                                            @Override
                                            public final void onSuccess(byte[] data) {
                                                try {
                                                    // summary is a field of this listener instance, so
                                                    // every pick starts at null. It stays null when the
                                                    // body was not valid JSON, and in that case only the
                                                    // error toast appears.
                                                    if (summary != null) {
                                                        if (paymentHelper != null) {
                                                            // The previous helper is removed before the new one
                                                            // is added, so PassAuth holds at most one
                                                            // PurchaseFlow from this fragment at a time.
                                                            PassAuth.removeListener(paymentHelper);
                                                        }
                                                        // The new helper targets the picked offer's
                                                        // inAppProductId and shares the fragment's
                                                        // billingManager with the offer list.
                                                        paymentHelper = new PurchaseFlow(getActivity(), billingManager, offer.inAppProductId, false, null);
                                                        PassAuth.addListener(paymentHelper);
                                                        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.MobileDialog).create();
                                                        // summary.confirmation and summary.legalTerms are
                                                        // used without null checks. If the response lacked
                                                        // either one, the exception is caught below and
                                                        // replaced by the error toast, and no dialog is
                                                        // shown.
                                                        dialog.setTitle(summary.confirmation.title);
                                                        dialog.setCancelable(true);
                                                        dialog.setMessage(summary.confirmation.subtitle);

                                                        // The neutral button carries the rejection title and
                                                        // only dismisses the dialog.
                                                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, summary.legalTerms.rejectionButtonTitle, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public final void onClick(DialogInterface dialogInterface, int i) {
                                                                dialogInterface.dismiss();
                                                            }
                                                        });
                                                        // The positive button carries the read title. It
                                                        // opens the legal terms target as a textBrut screen
                                                        // through a ContentItem built from
                                                        // legalTerms.onClick.
                                                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, summary.legalTerms.readButtonTitle, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public final void onClick(DialogInterface dialogInterface, int i) {
                                                                try {
                                                                    final ContentItem fakeItem = new ContentItem();
                                                                    fakeItem.displayName = summary.legalTerms.onClick.displayName;
                                                                    fakeItem.onClick = summary.legalTerms.onClick;
                                                                    ItemRouter.getInstance();
                                                                    // If legalTerms.onClick was absent, the dereference
                                                                    // above throws, and the catch shows the error toast
                                                                    // instead of opening a page.
                                                                    ItemRouter.startTextBrut(appContext, fakeItem, MainActivity.class);
                                                                } catch (Exception e) {
                                                                    ToastHelper2.showTextToast(getContext(), getString(R.string.error_message), android.widget.Toast.LENGTH_SHORT);
                                                                }
                                                            }
                                                        });
                                                        // The negative button carries the validation title.
                                                        // An unidentified user is sent to the login and
                                                        // registration flow; an identified user gets
                                                        // paymentHelper.restorePurchases.
                                                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, summary.legalTerms.validationButtonTitle, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public final void onClick(DialogInterface dialogInterface, int i) {
                                                                if (!PassManager.isIdentified(getContext())) { // needs to login
                                                                    PassAuth.showLoginPwdRegistration(getActivity());
                                                                } else {
                                                                    // paymentHelper is read when the button is tapped,
                                                                    // so it refers to the helper of the most recent
                                                                    // pick.
                                                                    paymentHelper.restorePurchases();
                                                                }
                                                            }
                                                        });
                                                        dialog.show();
                                                        // The order summary is tracked only after the dialog
                                                        // has been shown successfully.
                                                        OmnitureTracker.trackPage(getContext(), summary, null);
                                                    } else {
                                                        ToastHelper2.showTextToast(getContext(), getString(R.string.error_message), android.widget.Toast.LENGTH_SHORT);
                                                    }
                                                } catch (Exception ignored) {
                                                    ToastHelper2.showTextToast(getContext(), getString(R.string.error_message), android.widget.Toast.LENGTH_SHORT);
                                                }
                                            }

                                            @Override
                                            public final void onFailure(int statusCode, byte[] content) {
                                                // Both an HTTP failure and a failed offer fetch give
                                                // the same generic error toast, and no dialog.
                                                ToastHelper2.showTextToast(getContext(), getString(R.string.error_message), android.widget.Toast.LENGTH_SHORT);
                                            }

                                            @Override
                                            public final void onComplete(byte[] data) {
                                                // Runs before onSuccess reads summary. Any parsing
                                                // exception is swallowed, which leaves summary null
                                                // or partly filled for onSuccess to deal with.
                                                try {
                                                    // The body is decoded with the platform default
                                                    // charset.
                                                    final JSONObject jsonBlock = new JSONObject(new String(data));
                                                    summary = new OrderSummary();
                                                    final OrderSummary parsed = summary;

                                                    // Each section is optional: optJSONObject returns
                                                    // null for an absent or non-object key, and that
                                                    // section is skipped.
                                                    final JSONObject currentPageJson = jsonBlock.optJSONObject("currentPage");
                                                    if (currentPageJson != null) {
                                                        if (parsed.currentPage == null) {
                                                            parsed.currentPage = new DisplayConfig();
                                                        }
                                                        DisplayConfig.populateFromJson(parsed.currentPage, currentPageJson);
                                                    }

                                                    final JSONObject detailJson = jsonBlock.optJSONObject("detail");
                                                    if (detailJson != null) {
                                                        if (parsed.detail == null) {
                                                            parsed.detail = new SubscriptionSummary();
                                                        }
                                                        // optString returns an empty string for missing
                                                        // keys, so these string fields come out non-null
                                                        // even when the JSON omits them.
                                                        final SubscriptionSummary detail = parsed.detail;
                                                        try {
                                                            detail.title = detailJson.optString("title");
                                                            detail.type = detailJson.optString("type");
                                                            detail.inAppProductId = detailJson.optString("inAppProductID");
                                                            detail.subscriptionDurationLabel = detailJson.optString("subscriptionDurationLabel");
                                                            final JSONArray subtitlesJson = detailJson.optJSONArray("subtitles");
                                                            // A list is reset and refilled only when its JSON
                                                            // array is non-empty. A missing or empty array
                                                            // leaves the field as it was, which on a fresh
                                                            // summary means null.
                                                            if (subtitlesJson != null && subtitlesJson.length() > 0) {
                                                                if (detail.subtitles == null) {
                                                                    detail.subtitles = new ArrayList<>();
                                                                } else {
                                                                    detail.subtitles.clear();
                                                                }
                                                                Subtitle.parseSubtitles(detail.subtitles, subtitlesJson);
                                                            }
                                                            final JSONArray channelsJson = detailJson.optJSONArray("channelsList");
                                                            if (channelsJson != null && channelsJson.length() > 0) {
                                                                if (detail.channels == null) {
                                                                    detail.channels = new ArrayList<>();
                                                                } else {
                                                                    detail.channels.clear();
                                                                }
                                                                // Channels and services are both parsed by
                                                                // Channel4.parseChannels into separate lists.
                                                                Channel4.parseChannels(detail.channels, channelsJson);
                                                            }
                                                            final JSONArray servicesJson = detailJson.optJSONArray("servicesList");
                                                            if (servicesJson != null && servicesJson.length() > 0) {
                                                                if (detail.services == null) {
                                                                    detail.services = new ArrayList<>();
                                                                } else {
                                                                    detail.services.clear();
                                                                }
                                                                Channel4.parseChannels(detail.services, servicesJson);
                                                            }
                                                        } catch (Exception ignored) {
                                                        }
                                                    }

                                                    final JSONObject confirmationJson = jsonBlock.optJSONObject("confirmation");
                                                    if (confirmationJson != null) {
                                                        if (parsed.confirmation == null) {
                                                            parsed.confirmation = new Header();
                                                        }
                                                        final Header confirmation = parsed.confirmation;
                                                        try {
                                                            confirmation.title = confirmationJson.optString("title");
                                                            // Confirmation title and subtitle become the dialog
                                                            // title and message in onSuccess.
                                                            confirmation.subtitle = confirmationJson.optString("subtitle");
                                                        } catch (Exception ignored) {
                                                        }
                                                    }

                                                    final JSONObject legalTermsJson = jsonBlock.optJSONObject("legalTerms");
                                                    if (legalTermsJson != null) {
                                                        if (parsed.legalTerms == null) {
                                                            parsed.legalTerms = new ButtonConfig();
                                                        }
                                                        final ButtonConfig legalTerms = parsed.legalTerms;
                                                        // The three button titles label the dialog's
                                                        // positive, negative and neutral buttons
                                                        // respectively.
                                                        legalTerms.readButtonTitle = legalTermsJson.optString("readButtonTitle");
                                                        legalTerms.validationButtonTitle = legalTermsJson.optString("validationButtonTitle");
                                                        legalTerms.rejectionButtonTitle = legalTermsJson.optString("rejectionButtonTitle");
                                                        final JSONObject onClickJson = legalTermsJson.optJSONObject("onClick");
                                                        if (onClickJson != null) {
                                                            // A fresh AppLink is created and filled only when
                                                            // onClick is present, so an older value is never
                                                            // partly overwritten.
                                                            legalTerms.onClick = new AppLink();
                                                            AppLink.populateFromJson(legalTerms.onClick, onClickJson);
                                                        }
                                                    }

                                                } catch (Exception ignored) {
                                                }
                                            }

                                            @Override
                                            public final void onNetworkUnavailable() {
                                                // A separate no-network toast distinguishes
                                                // connectivity problems from server or parsing
                                                // errors.
                                                ToastHelper2.showTextToast(getContext(), getString(R.string.subscription_no_network), android.widget.Toast.LENGTH_SHORT);
                                            }

                                            // Per-listener storage that passes the parsed order
                                            // summary from onComplete to onSuccess.
                                            private OrderSummary summary;
                                        });
                                    }
                                });
                                contentList.setAdapter(adapter);
                                contentList.setVisibility(View.VISIBLE);
                            } else {
                                contentList.setVisibility(View.GONE);
                            }
                            scrollView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (scrollView != null) {
                            scrollView.setVisibility(View.GONE);
                        }
                        if (messageView != null) {
                            messageView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }
                    contentLoaded = true;
                }

                private Void queryInBackground() {
                    billingManager.querySubscriptions(appContext, true);
                    billingManager.querySubscriptions(appContext, false);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is captured once and reused for requests, Picasso, routing and the
        // identification checks, including in onDestroy.
        appContext = getContext();
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across view recreation, so inflation and all wiring below happen only
        // on the first call. The billing check and the wasIdentified snapshot at the end run on
        // every call.
        if (rootView == null) {
            if (tabletLayout) {
                rootView = inflater.inflate(R.layout.fragment_subscription_appbar, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_subscription, container, false);
            }

            // Views are wired and the page requested only while the activity is live and the
            // fragment is neither being removed nor detached. Otherwise the inflated view is
            // returned without this setup.
            if (getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {

                if (tabletLayout) {
                    appBar = (AppBarLayout) rootView.findViewById(R.id.inapp_page_appbar);
                    Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.inapp_page_toolbar);
                    // The title view and logo are set up only when both the toolbar and the app
                    // bar exist in the tablet layout.
                    if (toolbar != null && appBar != null) {
                        appBar.setVisibility(View.VISIBLE);
                        toolbar.setTitle(null);
                        toolbar.setNavigationIcon(R.drawable.list_nav_menu);
                        final TextView view = (TextView) rootView.findViewById(R.id.inapp_page_title);
                        final ImageView logoView = (ImageView) rootView.findViewById(R.id.inapp_page_logo);
                        if (view != null && logoView != null) {
                            view.setTypeface(SpanUtils.typefaceRegular);
                            // The logo URL is used unless it is empty or its path contains the
                            // excluded file name. In those cases the display name is shown as text
                            // instead.
                            if (pageRequest.onClick != null && !TextUtils.isEmpty(pageRequest.onClick.displayLogo) && !pageRequest.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
                                final String logoPath = pageRequest.onClick.displayLogo;
                                // Picasso loads asynchronously. On success the text title is
                                // hidden and the logo shown; on error the display name is shown
                                // and the logo hidden.
                                Picasso.with(appContext).load(logoPath).into(logoView, new Callback() {
                                    @Override
                                    public final void onSuccess() {
                                        view.setVisibility(View.GONE);
                                        logoView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public final void onError() {
                                        view.setText(pageRequest.displayName);
                                        view.setVisibility(View.VISIBLE);
                                        logoView.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                view.setText(pageRequest.displayName);
                                view.setVisibility(View.VISIBLE);
                                logoView.setVisibility(View.GONE);
                            }
                        }

                        try {
                            // Inside MainActivity, when not standalone, the activity configures
                            // the toolbar and can ask to expand the app bar. Otherwise the
                            // navigation icon becomes a back arrow that calls onBackPressed.
                            if (getActivity() instanceof MainActivity && !standalone) {
                                ((MainActivity) getActivity()).setupToolbar(toolbar, new MainActivity.ToolbarCallback() {
                                    @Override
                                    public final void onExpandRequested() {
                                        if (appBar != null) {
                                            appBar.setExpanded(true);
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
                }

                // The scroll view starts hidden, and onPostExecute reveals it once the content has
                // been built.
                scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);
                if (scrollView != null) {
                    scrollView.setVisibility(View.GONE);
                }

                headerTitle = (TextView) rootView.findViewById(R.id.subscription_header_title);
                if (headerTitle != null) {
                    headerTitle.setTypeface(SpanUtils.typefaceCaption);
                    // The header stays hidden until onPostExecute finds a presentation title.
                    headerTitle.setVisibility(View.GONE);
                }

                promotionsView = rootView.findViewById(R.id.subscription_promo);
                if (promotionsView != null) {
                    // Promotions start hidden and are revealed only by a parsed promotions object.
                    promotionsView.setVisibility(View.GONE);
                }

                promoTitle = (TextView) rootView.findViewById(R.id.subscription_promo_title);
                if (promoTitle != null) {
                    promoTitle.setTypeface(SpanUtils.typefaceRegular, Typeface.BOLD);
                }

                promoSubtitle = (TextView) rootView.findViewById(R.id.subscription_promo_subtitle);
                if (promoSubtitle != null) {
                    promoSubtitle.setTypeface(SpanUtils.typefaceItalic);
                }

                featureTitle = (TextView) rootView.findViewById(R.id.subscription_features_title);
                if (featureTitle != null) {
                    featureTitle.setTypeface(SpanUtils.typefaceRegular);
                    featureTitle.setVisibility(View.GONE);
                }

                featuresContainer = rootView.findViewById(R.id.subscription_features);
                if (featuresContainer != null) {
                    featuresContainer.setVisibility(View.GONE);
                }

                tileView1 = (IabIncludedView) rootView.findViewById(R.id.subscription_tile1);
                tileView2 = (IabIncludedView) rootView.findViewById(R.id.subscription_tile2);
                tileView3 = (IabIncludedView) rootView.findViewById(R.id.subscription_tile3);
                tileView4 = (IabIncludedView) rootView.findViewById(R.id.subscription_tile4);

                actionButton = (Button) rootView.findViewById(fr.evrenex.cansso.sdkandroid.R.id.button);
                if (actionButton != null) {
                    actionButton.setTypeface(SpanUtils.typefaceCaption);
                    // The features button and the restore link both route to this fragment's
                    // onClick, which tells them apart by id.
                    actionButton.setOnClickListener(this);
                    actionButton.setVisibility(View.GONE);
                }

                contentList = (RecyclerView) rootView.findViewById(R.id.timeline_programs);
                if (contentList != null) {
                    // A vertical, non-reversed list holds one row per SubscriptionOffer from
                    // PackAdapter.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                    contentList.setLayoutManager(linearLayoutManager);
                }

                TextView restoreButton = (TextView) rootView.findViewById(R.id.subscription_restore);
                if (restoreButton != null) {
                    restoreButton.setTypeface(SpanUtils.typefaceCaption);
                    restoreButton.setOnClickListener(this);
                }

                messageView = (TextView) rootView.findViewById(R.id.timeline_empty);
                if (messageView != null) {
                    messageView.setTypeface(SpanUtils.typefaceRegular);
                    messageView.setVisibility(View.GONE);
                }

                // The spinner's visibility is not changed here. showError or onPostExecute hide it
                // later.
                loadingBar = (ProgressBar) rootView.findViewById(R.id.card_spinner);

                // Without a page URL, showError runs at once and no billing connection is ever
                // made.
                if (pageRequest != null && pageRequest.onClick != null && !TextUtils.isEmpty(pageRequest.onClick.urlPage)) {
                    // Pending requests on this client are dropped before the page fetch starts.
                    requestManager.cancelAll();
                    requestManager.sendSync(appContext, true, pageRequest.onClick.urlPage, null, null, 1, new HttpClient.ResponseListener() {
                        @Override
                        public final void onSuccess(byte[] data) {
                            if (page != null) {
                                // The billing service is bound only on SUCCESS. An outdated Play
                                // Services version shows the update message and the Play Services
                                // error dialog; any other result shows the store-unavailable
                                // message.
                                switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(appContext)) {
                                    case ConnectionResult.SUCCESS:
                                        final Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                                        // Setting the package makes the intent explicit, which
                                        // bindService requires on Android 5.0 and later.
                                        serviceIntent.setPackage("com.android.vending");
                                        // BIND_AUTO_CREATE starts the service if it is not already
                                        // running. The connection then calls onServiceConnected,
                                        // which leads on to loadContent.
                                        getActivity().bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
                                        break;
                                    case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                                        showError();
                                        if (messageView != null) {
                                            messageView.setText(getString(R.string.inapp_update_play_services));
                                        }
                                        final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, getActivity(), 0);
                                        // The error dialog is shown only if it is not already
                                        // showing.
                                        if (!dialog.isShowing()) {
                                            dialog.show();
                                        }
                                        break;
                                    default:
                                        showError();
                                        if (messageView != null) {
                                            messageView.setText(getString(R.string.inapp_store_unavailable));
                                        }
                                        break;
                                }
                                // Once a page exists, it is tracked whatever the Play Services
                                // result was.
                                OmnitureTracker.trackPage(getContext(), page, null);
                            } else {
                                // When onComplete did not produce a page, for example because the
                                // body was not valid JSON, the generic error is shown.
                                showError();
                            }
                        }

                        @Override
                        public final void onFailure(int statusCode, byte[] content) {
                            showError();
                        }

                        // page is assigned right after the body parses as JSON, so later section
                        // failures still leave a non-null, partly filled page. Invalid JSON leaves
                        // page unchanged.
                        @Override
                        public final void onComplete(byte[] data) {
                            try {
                                final JSONObject jsonBlock = new JSONObject(new String(data));
                                page = new PresentationPage();
                                final PresentationPage parsed = page;

                                final JSONObject currentPageJson = jsonBlock.optJSONObject("currentPage");
                                if (currentPageJson != null) {
                                    if (parsed.currentPage == null) {
                                        parsed.currentPage = new DisplayConfig();
                                    }
                                    DisplayConfig.populateFromJson(parsed.currentPage, currentPageJson);
                                }

                                // Tracking data is parsed into page.tracking, and
                                // OmnitureTracker.trackPage receives the whole page in onSuccess.
                                final JSONObject trackingJson = jsonBlock.optJSONObject("tracking");
                                if (trackingJson != null) {
                                    if (parsed.tracking == null) {
                                        parsed.tracking = new AnalyticsInfo();
                                    }
                                    AnalyticsInfo.parse(parsed.tracking, trackingJson);
                                }

                                final JSONObject featuresJson = jsonBlock.optJSONObject("featuresDescription");
                                if (featuresJson != null) {
                                    // A new TileSection is created on every parse, so tiles and
                                    // the button start empty each time.
                                    parsed.featuresDescription = new TileSection();
                                    final TileSection features = parsed.featuresDescription;
                                    try {
                                        features.title = featuresJson.optString("title");
                                        final JSONArray tilesJson = featuresJson.optJSONArray("tiles");
                                        if (tilesJson != null && tilesJson.length() > 0) {
                                            if (features.tiles != null) {
                                                features.tiles.clear();
                                            } else {
                                                features.tiles = new ArrayList<>();
                                            }
                                            Tile.parseTiles(features.tiles, tilesJson);
                                        }
                                        final JSONObject buttonJson = featuresJson.optJSONObject("button");
                                        if (buttonJson != null) {
                                            features.button = new ButtonModel();
                                            ButtonModel.parseButton(features.button, buttonJson);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }

                                final JSONObject presentationJson = jsonBlock.optJSONObject("presentation");
                                if (presentationJson != null) {
                                    parsed.presentation = new TitleInfo();
                                    final TitleInfo presentation = parsed.presentation;
                                    try {
                                        presentation.title = presentationJson.optString("title");
                                    } catch (Exception ignored) {
                                    }
                                }

                                final JSONObject promotionsJson = jsonBlock.optJSONObject("promotions");
                                if (promotionsJson != null) {
                                    parsed.promotions = new PromotionInfo();
                                    final PromotionInfo promotions = parsed.promotions;
                                    try {
                                        // optBoolean returns false when the key is missing, so an
                                        // absent flag hides the promotion texts in onPostExecute.
                                        promotions.promotionOnGoing = promotionsJson.optBoolean("promotionOnGoing");
                                        promotions.title = promotionsJson.optString("title");
                                        promotions.subtitle = promotionsJson.optString("subtitle");
                                    } catch (Exception ignored) {
                                    }
                                }

                                // getJSONArray throws when contents is missing. The catch below
                                // then ends parsing, but the sections already filled above are
                                // kept.
                                final JSONArray contentsJson = jsonBlock.getJSONArray("contents");
                                // Null or empty contents leaves page.contents null, and
                                // onPostExecute then hides the list.
                                if (contentsJson != null && contentsJson.length() > 0) {
                                    if (parsed.contents != null) {
                                        parsed.contents.clear();
                                    } else {
                                        parsed.contents = new ArrayList<>();
                                    }
                                    SubscriptionOffer.parseOffers(parsed.contents, contentsJson);
                                }

                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public final void onNetworkUnavailable() {
                            showError();
                        }
                    });
                } else {
                    showError();
                }
            }
        }
        // Runs on every onCreateView. For a fragment whose service is already connected,
        // contentLoaded makes this a no-op after the first build, and the reused rootView keeps
        // its filled views.
        if (billingService != null) {
            loadContent();
        }
        // Snapshot taken after setup. onDestroy compares against the value from the most recent
        // view creation.
        wasIdentified = PassManager.isIdentified(appContext);
        return rootView;
    }

    @Override
    public final void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // Matches the sdk's R.id.button, the same id used to look up actionButton, so this
            // branch handles the features action.
            case fr.evrenex.cansso.sdkandroid.R.id.button:
                // A missing featuresDescription, button or onClick throws here, and the catch
                // turns it into the error toast.
                try {
                    final ContentItem fakeItem = new ContentItem();
                    fakeItem.displayName = page.featuresDescription.button.onClick.displayName;
                    fakeItem.onClick = page.featuresDescription.button.onClick;
                    ItemRouter.getInstance();
                    ItemRouter.startInAppJourney(appContext, fakeItem, MainActivity.class);
                } catch (Exception e) {
                    ToastHelper2.showTextToast(getContext(), getString(R.string.error_message), android.widget.Toast.LENGTH_SHORT);
                }
                break;
            case R.id.subscription_restore:
                // The restore link opens a textBrut page titled with the restore string.
                final ContentItem fakeItem = new ContentItem();
                fakeItem.displayName = getString(R.string.subscription_restore_title);
                fakeItem.onClick = new AppLink();
                fakeItem.onClick.displayName = fakeItem.displayName;
                fakeItem.onClick.displayTemplate = "textBrut";
                try {
                    // The URL comes from the restore template with {cmsToken} replaced by the menu
                    // session. If that fails, urlPage stays unset and routing still goes ahead.
                    fakeItem.onClick.urlPage = getString(R.string.subscription_restore_url).replace("{cmsToken}", MenuTreeManager.getMenuSession(getContext()));
                } catch (Exception ignored) {

                }
                ItemRouter.getInstance();
                ItemRouter.startTextBrut(appContext, fakeItem, MainActivity.class);
                break;
        }
    }

    /**
     * Shows the message view and hides the spinner, but only when both views exist. The text is
     * not changed here; callers that need specific text set it right after calling this.
     */
    final void showError() {
        if (messageView != null && loadingBar != null) {
            messageView.setVisibility(View.VISIBLE);
            if (loadingBar.getVisibility() == View.VISIBLE) {
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unbinds only when a connection is recorded and an activity is still attached.
        // billingService is null before the connection is made or after a disconnect.
        if (billingService != null && getActivity() != null) {
            getActivity().unbindService(billingConnection);
        }
        // Pending requests are cancelled and cleared, and the client is nulled. The null check
        // keeps this from failing if onDestroy runs twice.
        if (requestManager != null) {
            requestManager.cancelAll();
            requestManager.clearAll();
            requestManager = null;
        }
        // A user who was not identified when the view was created but is now has the PassAuth
        // session cleared and is routed to the authenticate screen.
        if (!wasIdentified && PassManager.isIdentified(appContext)) {
            PassAuth.clearSession((Context) getActivity());
            ItemRouter.getInstance();
            ItemRouter.startAuthenticate(appContext, MainActivity.class);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // nothing is saved
    }

    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        // While FragmentNavigator.popping is set, an empty zero-duration animation replaces the
        // transition, so popped fragments change without visible animation. Otherwise the default
        // animation is used.
        if (FragmentNavigator.popping) {
            animation = new Animation() {};
            animation.setDuration(0);
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }
}
