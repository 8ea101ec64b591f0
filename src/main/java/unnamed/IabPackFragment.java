/*
 * Shows a TV screen that offers subscription packs sold through in-app billing, or an error
 * explaining why they cannot be bought. onCreateView picks the path from the subscriber status.
 * bindViews then fetches the page, PageSubscriber stores the page's offer and binds the billing
 * service, billingListener starts a BillingCheckTask once connected, and that task fills the two
 * pack views. The view, page and billing fields are package-private because PageSubscriber and
 * BillingCheckTask read and write them directly. onDestroyView undoes the page request, the task
 * and the binding.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvenix.android.canal.views.custom.IabPackView;
import com.pelvenix.android.tv.inapp.TvIabOptionsChoiceActivity;
import com.pelvenix.android.tv.ui.TvProgressBarView;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.JsonApiResponse;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class IabPackFragment extends NavigationFragment implements View.OnClickListener, IabPackView.Listener {
    private AppLink item;
    View contentView;
    TextView titleView;
    TextView messageView;
    TvProgressBarView progressView;
    IabPackView packViewFirst;
    IabPackView packViewSecond;

    /**
     * Last page received, passed to the tracker when a pack is chosen.
     */
    Page pageResponse;
    Subscription pageSubscription;
    /**
     * Points to the shared singleton and is assigned in bindViews. onClick and onPackSelected are
     * only wired in bindViews, so they always see it set.
     */
    BillingServiceConnection billingConnection;
    private AsyncTask billingCheckTask;
    /**
     * Becomes true once BillingCheckTask has shown the packs, which keeps a reconnect from
     * starting another check.
     */
    boolean billingChecked;

    ServiceConnection billingListener = new ServiceConnection() {
        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Runs on each service connection until a check succeeds.
            if (!billingChecked) {
                billingCheckTask = new BillingCheckTask(IabPackFragment.this).execute(new Void[0]);
            }
        }
    };


    /**
     * The AppLink is stored under the same key that onCreateView reads back, so it survives
     * re-creation of the fragment through its arguments.
     */
    public static IabPackFragment newInstance(AppLink item) {
        IabPackFragment fragment = new IabPackFragment();
        Bundle args = new Bundle();
        args.putParcelable("argument_on_click", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_tv_billing_init, container, false);
        this.item = getArguments().getParcelable("argument_on_click");
        this.titleView = (TextView) root.findViewById(R.id.title);
        this.contentView = root.findViewById(R.id.content_container);
        // Content stays hidden until BillingCheckTask fades it in.
        this.contentView.setVisibility(View.GONE);
        this.messageView = (TextView) root.findViewById(R.id.message_text_view);
        this.progressView = (TvProgressBarView) root.findViewById(R.id.progress_bar_init);
        // Non-subscribers see the packs unless the device is on the config's exclusion list, in
        // which case they get the login error instead.
        if (!PassManager.isSubscriber(getContext())) {
            if (ConfigHolder.getConfig(getContext()).isDeviceExcluded(Build.DEVICE)) {
                showMessage(root, R.string.tv_pack_error_login);
            } else {
                bindViews(root);
            }
        } else {
            final View view = root;
            // Subscribers are checked remotely. A Google subscription leads to the packs, the
            // second check to the wrong-platform message, neither to the no-subscription message,
            // and a response without JSON to the generic error.
            PassManager.WsKiss.subscriptions(getContext(), new PassCallbackInterface.PassCallBackSubscriptions() {
                @Override
                public final void callback(final JsonApiResponse response) {
                    // A fragment no longer attached to an activity drops the response.
                    if (IabPackFragment.this.getActivity() != null) {
                        // Handles the result on the main thread, where the views may be touched.
                        IabPackFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                if (response.getJson() != null) {
                                    SubscriptionData subscriptionData = GsonHolder.getGson(IabPackFragment.this.getContext()).fromJson(response.getJson().toString(), SubscriptionData.class);
                                    if (subscriptionData.hasGoogleSubscription()) {
                                        bindViews(view);
                                    } else if (subscriptionData.hasAppleSubscription()) {
                                        showMessage(view, R.string.tv_pack_error_wrong_platform);
                                    } else {
                                        showMessage(view, R.string.tv_pack_error_no_subscription);
                                    }
                                } else {
                                    showErrorMessage();
                                }
                            }
                        });
                    }
                }
            });
        }
        return root;
    }

    @Override
    public final void onDestroyView() {
        // Tears down in reverse order of setup: first the page request, then the billing check,
        // then this fragment's billing listener.
        RxUtils.unsubscribeQuietly(this.pageSubscription);
        if (this.billingCheckTask != null) {
            // cancel(true) also keeps onPostExecute from running against the destroyed views.
            this.billingCheckTask.cancel(true);
        }
        BillingServiceConnection.unbindBillingService(getActivity(), this.billingListener);
        super.onDestroyView();
    }

    @Override
    public final void onPackSelected(ChannelFilter filter) {
        // The chosen pack lives on the shared connection, where it stays until the last billing
        // listener unbinds.
        this.billingConnection.chosenPack = filter;
        OmnitureTracker.trackErrorFromRef(getContext(), this.pageResponse);
        startActivity(TvIabOptionsChoiceActivity.createIntent(getContext()));
    }

    @Override
    public final void onOfferSelected(SubscriptionOffer subscriptionOffer) {
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.pack_details:
                if (this.billingConnection.offer != null) {
                    AppLink modalitesLink = new AppLink();
                    modalitesLink.displayTemplate = "textBrut";
                    // The modalities URL carries a {cmsToken} placeholder that is replaced with
                    // the current session id. For example, a URL ending in ?t={cmsToken} with
                    // session abc becomes ?t=abc.
                    modalitesLink.urlPage = this.billingConnection.offer.modalitiesUrl.replace("{cmsToken}", PassUrlBuilder.getSessionId(getContext()));
                    Navigator.startFragmentDestination(this, modalitesLink);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected final void onDrawerOpened() {
    }

    @Override
    protected final void onDrawerClosed() {
    }

    final void showErrorMessage() {
        // Does nothing until onCreateView has found both views.
        if (!(this.messageView == null || this.progressView == null)) {
            this.messageView.setVisibility(View.VISIBLE);
            this.progressView.setShown(false);
        }
    }

    /**
     * Uses the separate error container rather than messageView, and fades it in from fully
     * transparent.
     */
    private static void showMessage(View root, @StringRes int errorMessage) {
        ((TextView) root.findViewById(R.id.error_text_view)).setText(errorMessage);

        View errorContainer = root.findViewById(R.id.error_container);

        errorContainer.setAlpha(0f);
        errorContainer.setVisibility(View.VISIBLE);
        errorContainer.animate().alpha(1);
    }

    private void bindViews(View view) {
        this.packViewFirst = (IabPackView) view.findViewById(R.id.pv_pack_pay_tv);
        // Either pack view may be missing from the layout, while pack_details is expected to
        // exist.
        if (this.packViewFirst != null) {
            this.packViewFirst.setOnListener(this);
        }

        this.packViewSecond = (IabPackView) view.findViewById(R.id.pv_pack_pay_all);
        if (this.packViewSecond != null) {
            this.packViewSecond.setOnListener(this);
        }

        View packDetailsContainer = view.findViewById(R.id.pack_details);
        packDetailsContainer.setOnClickListener(this);
        packDetailsContainer.setFocusable(true);

        // The page is fetched on a new thread and delivered on the main thread to PageSubscriber,
        // which writes the offer into billingConnection.
        Observable pageObservable = ApiServices.getCanalService(getActivity()).getPage(this.item.urlPage)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

        this.pageSubscription = pageObservable.subscribe(new PageSubscriber(this));
        // Set after subscribing. PageSubscriber reads it when the page arrives on the main thread,
        // after this method has returned.
        billingConnection = BillingServiceConnection.getInstance();
    }
}
