/*
 * Presents an in-app subscription pack page and lets the user pick an offer to buy through app
 * store billing. onCreateView chooses by subscription state: excluded devices and users subscribed
 * elsewhere get a message, and the others go through bindViews. bindViews fetches the page and its
 * product list together. The zip step stores the product list in pageData, and the page result
 * then triggers binding to the billing service. Once connected, a background task restores
 * purchases, and then the header, subtitle, subscribe button and one pack view per offer are
 * filled in from pageData; the content stays hidden until then, and loaded keeps this filling from
 * running twice.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvenix.android.canal.views.custom.IabPackView;
import com.pelvenix.android.tv.inapp.TvIabDoPaymentActivity;
import com.pelvenix.android.tv.inapp.ui.TvIabPackView;
import com.pelvenix.android.tv.ui.TvButtonView;
import com.pelvenix.android.tv.ui.TvProgressBarView;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.JsonApiResponse;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public final class IabPackFragment2 extends NavigationFragment implements View.OnClickListener, IabPackView.Listener {
    /**
     * Fades the message container in from fully transparent; it is shown in place of the pack
     * content, which stays hidden.
     */
    private static void showMessage(View rootView, @StringRes int content) {
        TextView messageView = (TextView) rootView.findViewById(R.id.message);
        messageView.setText(content);

        View messageContainer = rootView.findViewById(R.id.message_container);
        messageContainer.setAlpha(0f);
        messageContainer.setVisibility(View.VISIBLE);
        messageContainer.animate().alpha(1f);
    }

    /**
     * Link read from the fragment arguments; its urlPage is the address used by both page
     * requests.
     */
    private AppLink pack;
    View contentView;
    TextView titleView;
    TextView subtitleView;
    TextView statusView;

    TvProgressBarView progressBar;
    TvButtonView subscribeButton;
    /**
     * Shared billing helper taken from getInstance(); onNext stores the page parameters in its
     * offer field, and the load task and the pack views read its product data.
     */
    BillingServiceConnection serviceHelper;
    Subscription subscription;

    /**
     * Product list page captured by the zip step in bindViews, then read by the load task, by
     * addPackViews and by the subscribe button.
     */
    PresentationPage pageData;
    private AsyncTask loadTask;

    /**
     * Set once the pack views are added, so a later service reconnection does not restore
     * purchases or add the pack views a second time.
     */
    boolean loaded;
    private LinearLayout packContainer;

    /**
     * The argument key must match the one read back in onCreateView.
     */
    public static IabPackFragment2 newInstance(AppLink pack) {
        IabPackFragment2 fragment = new IabPackFragment2();

        final Bundle arguments = new Bundle();
        arguments.putParcelable("argument_on_click", pack);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tv_iab_pack, container, false);
        // pack must be read before bindViews runs, since both of its requests use pack.urlPage.
        pack = getArguments().getParcelable("argument_on_click");
        contentView = view.findViewById(R.id.content);
        contentView.setVisibility(View.GONE);
        // Users without a subscription see the pack page unless their device model is on the
        // excluded list.
        if (!PassManager.isSubscriber(getContext())) {
            final StartConfig config = ConfigHolder.getConfig(getContext());
            // Excluded devices only get a message
            if (config.isDeviceExcluded(Build.DEVICE)) {
                showMessage(view, R.string.code_not_abonne_title);
            } else {
                bindViews(view);
            }
        } else {
            // Subscribers see the pack page only when they hold a Google Play subscription. If the
            // response has no JSON, or neither kind of subscription is found, nothing is shown and
            // the content stays hidden.
            PassManager.WsKiss.subscriptions(getContext(), new PassCallbackInterface.PassCallBackSubscriptions() {
                @Override
                public void callback(JsonApiResponse jsonApiResponse) {
                    if (jsonApiResponse.getJson() != null) {
                        final SubscriptionData data = GsonHolder.getGson(getContext()).fromJson(jsonApiResponse.getJson().toString(), SubscriptionData.class);
                        if (data.hasGoogleSubscription()) {
                            bindViews(view);
                        } else if (data.hasAppleSubscription()) {
                            showMessage(view, R.string.iab_already_has_abo);
                        }
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stopping the request first keeps onNext from binding the service after the view is gone;
        // cancel(true) interrupts a pending restore and skips its onPostExecute; the service is
        // unbound last.
        RxUtils.unsubscribeQuietly(subscription);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        BillingServiceConnection.unbindBillingService(getActivity(), connection);
        super.onDestroyView();
    }

    @Override
    protected void onDrawerOpened() {
    }

    @Override
    protected void onDrawerClosed() {
    }

    @Override
    public void onPackSelected(ChannelFilter filter) {

    }

    @Override
    public void onOfferSelected(SubscriptionOffer offer) {
        // Opens the payment screen for the chosen offer's in-app product id.
        startActivity(TvIabDoPaymentActivity.createValidateCgaIntent(getContext(), offer.inAppProductId));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_subscribe:
                // Reads pageData here; the button is made visible only after pageData is loaded
                // and has a button entry, and that entry supplies the destination.
                Navigator.startFragmentDestination(this, pageData.featuresDescription.button.onClick);
                break;
            case R.id.iab_terms: {
                AppLink link = new AppLink();
                // Builds the terms page on the fly: the {cmsToken} placeholder in the URL template
                // from resources is replaced with the current session id.
                link.displayTemplate = "textBrut";
                link.urlPage = getString(R.string.url_cga_inapp)
                        .replace("{cmsToken}", PassUrlBuilder.getSessionId(getContext()));
                Navigator.startFragmentDestination(this, link);
                break;
            }
        }
    }

    void showError() {
        // Both views are assigned only in bindViews, so on the message paths, where bindViews
        // never ran, this does nothing.
        if (statusView != null && progressBar != null) {
            statusView.setVisibility(View.VISIBLE);
            progressBar.setShown(false);
        }
    }

    /**
     * Runs only on the paths that show the pack page, and assigns the view fields that the load
     * task and showError depend on.
     */
    private void bindViews(final View root) {
        packContainer = (LinearLayout) root.findViewById(R.id.iab_pack_container);
        subscribeButton = (TvButtonView) root.findViewById(R.id.button_subscribe);
        subscribeButton.setOnClickListener(this);

        titleView = (TextView) root.findViewById(R.id.iab_title);
        subtitleView = (TextView) root.findViewById(R.id.iab_subtitle);
        View terms = root.findViewById(R.id.iab_terms);
        terms.setOnClickListener(this);
        terms.setFocusable(true);

        statusView = (TextView) root.findViewById(R.id.txt_status);
        progressBar = (TvProgressBarView) root.findViewById(R.id.progress);

        // Both requests run on new threads of their own and deliver their results on the main
        // thread.
        Observable<Page> pageObservable = ApiServices.getCanalService(getActivity())
                .getPage(pack.urlPage)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        Observable<PresentationPage> presentationObservable = ApiServices.getCanalService(getActivity())
                .getPageInappProductList(pack.urlPage)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
        // zipWith pairs the first result of each request. The combiner stores the product list in
        // pageData as a side effect and passes the Page on, so pageData is already set when onNext
        // runs.
        Observable pageRequestObservable = pageObservable.zipWith(presentationObservable, new Func2() {
            @Override
            public Object call(Object o, Object o2) {
                Page requestedPage = (Page) o;
                PresentationPage requestedPresentation = (PresentationPage) o2;
                pageData = requestedPresentation;
                return requestedPage;
            }
        });

        // A failure in either request reaches onError, which shows the status text in place of the
        // progress bar.
        subscription = pageRequestObservable.subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(subscription);
            }

            @Override
            public void onError(Throwable e) {
                RxUtils.unsubscribeQuietly(subscription);
                showError();
            }

            @Override
            public void onNext(Object o) {
                Page page = (Page) o;
                // Hands the page parameters to the shared billing helper before the service is
                // bound.
                serviceHelper.offer = page.pageParameters;

                OmnitureTracker.trackWithSource(getContext(), page, null);
                // Without Google Play, the status view is shown and its text is replaced with a
                // dedicated message.
                if (BillingServiceConnection.isGooglePlayAvailable(getContext())) {
                    BillingServiceConnection.bindBillingService(getActivity(), connection);
                } else {
                    showError();
                    if (statusView != null) {
                        statusView.setText(getString(R.string.google_play_not_available));
                    }
                }
            }
        });

        serviceHelper = BillingServiceConnection.getInstance();
    }

    /**
     * Receives the connection requested by bindBillingService in onNext; a disconnection is
     * ignored.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (!loaded) {
                // Purchase restoring runs off the main thread, and all UI work waits for
                // onPostExecute.
                loadTask = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        BillingServiceConnection.restorePurchases(getContext());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        // Skips the UI work if the fragment is being removed by the time the
                        // restore finishes.
                        if (!isRemoving()) {
                            // With no products, the status message is shown and loaded stays
                            // false, so a later reconnection tries again.
                            if (serviceHelper.inAppBilling.hasProducts()) {
                                progressBar.setShown(false);
                                contentView.setAlpha(0f);
                                contentView.setVisibility(View.VISIBLE);
                                contentView.animate().alpha(1f);
                                titleView.setText(pageData.header.title);

                                // During a promotion the subtitle is the title, " - " and the
                                // subtitle, with only the title in bold; for a 5-character title
                                // the bold span covers indices 0 to 5, and the text takes the
                                // colour resource. Without a promotion, the presentation
                                // description is used when it is present.
                                if (pageData.promotions != null && pageData.promotions.promotionOnGoing) {
                                    final String subtitle1 = pageData.promotions.title;
                                    final String subtitle2 = pageData.promotions.subtitle;
                                    SpannableString subtitle = new SpannableString(subtitle1 + " - " + subtitle2);
                                    subtitle.setSpan(new StyleSpan(Typeface.BOLD), 0, subtitle1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                    subtitleView.setText(subtitle);
                                    subtitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.align_orange));
                                } else if (pageData.presentation != null && !TextUtils.isEmpty(pageData.presentation.description)) {
                                    subtitleView.setText(pageData.presentation.description);
                                }

                                if (pageData.featuresDescription != null && pageData.featuresDescription.button != null) {
                                    subscribeButton.setText(pageData.featuresDescription.button.title);
                                    subscribeButton.setVisibility(View.VISIBLE);
                                }

                                addPackViews();
                                loaded = true;
                            } else {
                                showError();
                            }
                        }
                    }
                };
                loadTask.execute();
            }
        }
    };

    /**
     * Adds one pack view per offer, each with the standard margin on the left and right and with
     * this fragment passed as its listener; null contents adds nothing.
     */
    final void addPackViews() {
        // create contents
        if (pageData.contents != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = getResources().getDimensionPixelSize(R.dimen.margin_standard);
            params.setMargins(margin, 0, margin, 0);
            for (SubscriptionOffer offer : pageData.contents) {
                final TvIabPackView packView = new TvIabPackView(getContext());
                packView.bind(offer, serviceHelper.inAppBilling, IabPackFragment2.this);
                packContainer.addView(packView, params);
            }
        }
    }
}
