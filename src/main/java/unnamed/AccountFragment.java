/*
 * Builds and drives the account settings screen: it shows the user's identity, subscription state,
 * legal text, zone and sign-out controls, and starts the flows that restore or manage a pass.
 * onCreateView inflates the layout once and fills it from PassManager, FeatureFlags and
 * AppPreferences, then calls refreshIdentityState. refreshIdentityState fetches the subscriptions
 * asynchronously and stores the first product id in domain and the "no subscription" result in
 * isEmpty. The click handlers read those values to either bind the in-app billing service or sync
 * the channel cache. When the billing service connects, it starts a PurchaseFlow whose callbacks,
 * like the cache listener callbacks, hide the progress and reset isLoading.
 */
package unnamed;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.perso.PersoService;
import com.pelvenix.android.canal.views.custom.SettingsInfoView;
import com.pelvenix.android.canal.views.custom.SettingsItemView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.JsonApiResponse;
import fr.evrenex.cansso.sdkandroid.response.UserData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Account settings screen
 */
public final class AccountFragment extends AbstractTitledFragment implements View.OnClickListener, SettingsItemView.Listener, PurchaseFlow.Listener, ChannelManager.Listener {
    /**
     * Divider above the subscription status text; refreshIdentityState hides it and shows it again
     * only for identified users.
     */
    private View separatorView;

    /**
     * Subscribe/manage action and pass action rows; refreshIdentityState fades them in depending
     * on the subscriptions response.
     */
    private SettingsItemView subscriptionItem, passItem;

    /**
     * Progress indicator shown while a restore or purchase sync runs and hidden by the cache and
     * subscription callbacks; each use checks it for null because it is only found in the
     * configured branch of onCreateView.
     */
    private View progressView;

    /**
     * Page description that must be assigned before the view is created; with it null,
     * onCreateView returns the bare layout and none of the view fields are found.
     */
    public ContentItem pageInfo;

    private TextView statusView, messageView;

    /**
     * Cached root so that repeated onCreateView calls return the same configured hierarchy instead
     * of inflating and configuring it again.
     */
    private View rootView;

    /**
     * Set by a restore click and cleared by the load callbacks, so a second click on the restore
     * row is ignored until the running restore ends.
     */
    private boolean isLoading;

    /**
     * True only after a valid subscriptions response that lists no subscription; it lets a restore
     * go ahead with no product id.
     */
    private boolean isEmpty;

    /**
     * Billing service proxy; it is null until onServiceConnected runs and again after a
     * disconnect, which is how clicks decide whether to bind first.
     */
    private BillingService passService;
    private BillingManager passApi;
    /**
     * The single PurchaseFlow registered with PassAuth; each new flow unregisters the previous one
     * first so at most one listens at a time.
     */
    private PurchaseFlow currentTask;
    /**
     * Chooses what runs once the billing service connects: true (set by the restore click) starts
     * startSubscriptionLogin, and false starts startLoginTask. It also controls whether the load
     * callbacks show a toast.
     */
    private boolean userInitiated;
    /**
     * First product id from the subscriptions response; it stays null until that response arrives,
     * and its ".tv." marker selects the label used by startLoginTask.
     */
    private String domain;

    private SettingsItemView refreshItem;

    /**
     * Inflates the layout on the first call and configures it only when the activity is not
     * finishing, the fragment is not being removed and pageInfo is set. Later calls skip the
     * configuration and return the cached root.
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the content view
        if (rootView == null) {
            // Inflated with attachToRoot false because the fragment framework adds the returned
            // view to the container itself.
            rootView = inflater.inflate(R.layout.fragment_account, container, false);

            // Configure the page
            if (!getActivity().isFinishing() && !isRemoving() && pageInfo != null) {
                // Configure the header toolbar
                final Toolbar headerToolbar = (Toolbar) rootView.findViewById(R.id.header_toolbar);
                // Clears the title so the header shows only the navigation icon and the logo views
                // below.
                headerToolbar.setTitle(null);
                headerToolbar.setNavigationIcon(R.drawable.ic_unnamed);

                // Let the main activity set up the toolbar
                if (getActivity() != null && getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).setupToolbar(headerToolbar, null);

                // Find the toolbar views
                final TextView logoTitle = (TextView) rootView.findViewById(R.id.account_logo_name);
                final ImageView logoImage = (ImageView) rootView.findViewById(R.id.account_logo_image);

                // The logo views are optional in the layout, so this section is skipped when
                // either one is missing.
                if (logoTitle != null && logoImage != null) {
                    // Configure the company name
                    logoTitle.setTypeface(SpanUtils.typefaceRegular);

                    // Loads the remote logo only when a logo URL exists and does not name that one
                    // image file; otherwise the display name is shown as text instead.
                    if (pageInfo.onClick != null && !TextUtils.isEmpty(pageInfo.onClick.displayLogo) && !pageInfo.onClick.displayLogo.contains("logo-eureka-02.2600.png")) {
                        // Load the company logo
                        Picasso.with(getContext())
                                .load(pageInfo.onClick.displayLogo)
                                .into(logoImage, new Callback() {
                                    // Picasso calls back once the image is set; the text title is
                                    // hidden so the image replaces it.
                                    @Override
                                    public void onSuccess() {
                                        logoTitle.setVisibility(View.GONE);
                                        logoImage.setVisibility(View.VISIBLE);
                                    }

                                    // On a failed download the layout falls back to the same text
                                    // title as the branch with no logo URL.
                                    @Override
                                    public void onError() {
                                        logoTitle.setText(pageInfo.displayName);
                                        logoTitle.setVisibility(View.VISIBLE);
                                        logoImage.setVisibility(View.GONE);
                                    }
                                });
                    } else {
                        // Text fallback used when there is no logo URL or the URL names the
                        // excluded file.
                        logoTitle.setText(pageInfo.displayName);
                        logoTitle.setVisibility(View.VISIBLE);
                        logoImage.setVisibility(View.GONE);
                    }
                }

                // Setup the legal
                final TextView legalView = (TextView) rootView.findViewById(R.id.item_legal);
                legalView.setMovementMethod(LinkMovementMethod.getInstance());
                legalView.setTypeface(SpanUtils.typefaceRegular);
                legalView.setLinkTextColor(ResourcesCompat.getColor(getResources(), R.color.eqColorInfo, getContext().getTheme()));
                // Converts the HTML string to a Spannable and rewrites its URL spans so links are
                // clickable through the LinkMovementMethod set above.
                legalView.setText(SpanUtils.replaceUrlSpans((Spannable) HtmlUtils.fromHtml(getString(R.string.account_pass_opt_out))));

                // Find the welcome view
                final TextView welcomeView = (TextView) rootView.findViewById(R.id.account_welcome);
                welcomeView.setTypeface(SpanUtils.typefaceCaption);
                welcomeView.setVisibility(View.VISIBLE);

                // Configure the welcome text
                if (!TextUtils.isEmpty(PassManager.getFname(getContext())))
                    welcomeView.setText(getString(R.string.account_hello, PassManager.getFname(getContext())));
                else
                    welcomeView.setText(getString(R.string.account_hello, ""));

                // Configure the identity views
                final TextView identityView = (TextView) rootView.findViewById(R.id.setting_identity_title);
                identityView.setTypeface(SpanUtils.typefaceRegular);

                final SettingsInfoView identityNameView = (SettingsInfoView) rootView.findViewById(R.id.setting_identity_name_item);
                // Builds the full name: "Ana" and "Roy" give "Ana Roy", a missing last name leaves
                // just "Ana", and a missing first name puts the empty-id placeholder in front of
                // the last name.
                final String firstName = TextUtils.isEmpty(PassManager.getFname(getContext())) ? getString(R.string.account_id_empty) : PassManager.getFname(getContext());
                final String lastName = TextUtils.isEmpty(PassManager.getLname(getContext())) ? "" : " " + PassManager.getLname(getContext());
                identityNameView.setValue(firstName + lastName);

                // Configure the subscription views
                final TextView subscriptionTitle = (TextView) rootView.findViewById(R.id.setting_subscription_title);
                subscriptionTitle.setTypeface(SpanUtils.typefaceRegular);

                final SettingsInfoView subscriptionStatus = (SettingsInfoView) rootView.findViewById(R.id.setting_subscription_status_item);

                // Reflects the locally stored subscriber flag; refreshIdentityState later adds
                // server details beneath it.
                if (!PassManager.isSubscriber(getContext()))
                    subscriptionStatus.setValue(getString(R.string.subscribe_status_inactive));
                else
                    subscriptionStatus.setValue(getString(R.string.subscription_status_active));

                // Message row that starts hidden and is faded in by the subscriptions callback
                // with text matching the store the subscription came from.
                messageView = (TextView) rootView.findViewById(R.id.setting_notification_desc);
                messageView.setTypeface(SpanUtils.typefaceRegular);

                messageView.setVisibility(View.GONE);

                subscriptionItem = (SettingsItemView) rootView.findViewById(R.id.setting_subscribe_item);
                subscriptionItem.setListener(this);

                passItem = (SettingsItemView) rootView.findViewById(R.id.setting_manage_pass_item);
                passItem.setListener(this);

                statusView = (TextView) rootView.findViewById(R.id.setting_subscribe_desc);
                statusView.setTypeface(SpanUtils.typefaceRegular);

                progressView = rootView.findViewById(R.id.svod_auth_progressbar);

                separatorView = rootView.findViewById(R.id.setting_subscription_separator_item);

                refreshItem = (SettingsItemView) rootView.findViewById(R.id.setting_restore_rights_item);
                refreshItem.setListener(this);

                // Setup the log out section
                final TextView emailView = (TextView) rootView.findViewById(R.id.setting_log_out_title);
                emailView.setTypeface(SpanUtils.typefaceRegular);

                final SettingsInfoView emailValueView = (SettingsInfoView) rootView.findViewById(R.id.setting_log_out_mail);
                emailValueView.setValue(TextUtils.isEmpty(PassManager.getEmail(getContext())) ? getString(R.string.account_id_empty) : PassManager.getEmail(getContext()));

                final SettingsItemView updateLogIn = (SettingsItemView) rootView.findViewById(R.id.setting_log_out_item);
                updateLogIn.setListener(this);

                // Setup the disconnect button
                final Button buttonDisconnect = (Button) rootView.findViewById(R.id.button_disconnect);
                buttonDisconnect.setTypeface(SpanUtils.typefaceRegular);

                // The label chosen here is also the button's state, because onClick compares the
                // text with disconnect_cta to choose between sign-out and registration.
                if (PassManager.isIdentified(getContext())) {
                    buttonDisconnect.setText(getString(R.string.disconnect_cta));
                } else {
                    buttonDisconnect.setText(getString(R.string.view_subscriptions));
                }

                buttonDisconnect.setOnClickListener(this);

                // Check if the pass feature is active
                if (FeatureFlags.passEnabled) {
                    // Check if the user is identified
                    if (!PassManager.isIdentified(getContext())) {
                        // Hide the identity views
                        rootView.findViewById(R.id.setting_log_out_section).setVisibility(View.GONE);
                        rootView.findViewById(R.id.setting_identity_section).setVisibility(View.GONE);
                        emailValueView.setVisibility(View.GONE);
                        updateLogIn.setVisibility(View.GONE);
                    } else {
                        // Show the identity views
                        rootView.findViewById(R.id.setting_log_out_section).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.setting_identity_section).setVisibility(View.VISIBLE);
                        emailValueView.setVisibility(View.VISIBLE);
                    }

                    // Check if the user is subscribed
                    if (PassManager.isSubscriber(getContext())) {
                        // Configure the subscription button displaying the manage action instead
                        subscriptionItem.setActionTitle(getString(R.string.manage_rights_cta));
                    } else {
                        // Configure the subscription button displaying the subscribe action
                        subscriptionItem.setActionTitle(getString(R.string.subscribe_cta));
                    }
                }

                // Check if the log out feature is active
                if (!FeatureFlags.logOutEnabled) {
                    // Runs after the pass-flag block, so a disabled log-out feature hides the row
                    // even for identified users.
                    updateLogIn.setVisibility(View.GONE);
                }

                // Check if the account is connected through OAuth2
                if (AppPreferences.isOauth2Connected(getContext())) {
                    // Hide the login fields
                    rootView.findViewById(R.id.setting_log_out_section).setVisibility(View.GONE);
                    rootView.findViewById(R.id.setting_identity_section).setVisibility(View.GONE);
                    emailValueView.setVisibility(View.GONE);
                    updateLogIn.setVisibility(View.GONE);

                    // Hide the subscription fields
                    subscriptionItem.setVisibility(View.GONE);
                    passItem.setVisibility(View.GONE);
                }
                // Otherwise check if the identity and subscription options should be updated
                else {
                    // The OAuth2 branch is checked last so it overrides the visibility set above;
                    // only non-OAuth2 accounts fetch the subscription state.
                    refreshIdentityState();
                }

                // Check if the zones feature is active
                final View sectionZones = rootView.findViewById(R.id.settings_zones_section);
                // Both the section and its divider are toggled together so that no divider is left
                // without a section.
                final View dividerZones = rootView.findViewById(R.id.settings_geozone_divider);
                if (FeatureFlags.zonesEnabled) {
                    // Show the views
                    sectionZones.setVisibility(View.VISIBLE);

                    // Configure the label
                    final TextView zoneTitleView = (TextView) rootView.findViewById(R.id.setting_zones_title);
                    zoneTitleView.setTypeface(SpanUtils.typefaceRegular);

                    // Configure the value
                    final ZoneConfig zone = GeozoneManager.getZone(getContext());

                    // With no stored zone the nearest-zone text keeps its layout default.
                    if (zone != null) {
                        // Configure the title
                        ((TextView) rootView.findViewById(R.id.setting_zones_nearest)).setText(zone.title);
                    }

                    // Show the divider
                    dividerZones.setVisibility(View.VISIBLE);

                    ((TextView) rootView.findViewById(R.id.setting_zones_title)).setTypeface(SpanUtils.typefaceRegular);

                    // Configure the value
                    final TextView analyticsValueView = (TextView) rootView.findViewById(R.id.setting_analytics_zone_value);
                    // The zone value is read through reflection by method name, so a UserData
                    // without that getter leaves the text unchanged instead of failing to compile.
                    final UserData userData = PassManager.getUserData(getContext());

                    if (userData != null) {
                        // Any lookup or invocation failure leaves the analytics zone text as it
                        // was.
                        try {
                            // Get an access to the method
                            Method method = UserData.class.getMethod("getCos_zone");

                            // Invoke the method
                            if (method != null)
                                analyticsValueView.setText((String) method.invoke(userData));
                        } catch (NoSuchMethodException e) {

                        } catch (IllegalArgumentException e) {

                        } catch (IllegalAccessException e) {

                        } catch (InvocationTargetException e) {

                        }
                    }
                }
                // Otherwise hide the section
                else {
                    // Hidden when the zones feature is off.
                    sectionZones.setVisibility(View.GONE);
                    dividerZones.setVisibility(View.GONE);
                }

                // Check if the user is identified
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    // Lets the main activity react to an anonymous user each time the configured
                    // page is built.
                    if (!PassManager.isIdentified(getContext()))
                        ((MainActivity) getActivity()).onUserNotIdentified();
                }

                // Track the page view
                OmnitureTracker.trackDiverse(getContext(), "Mon compte", buildTitle());
            }
        }

        // Returns the cached view even when configuration was skipped, in which case the view
        // fields stay null.
        return rootView;
    }

    /**
     * Show the identity views and fetch the user subscriptions
     */
    public final void refreshIdentityState() {
        // Cancel the view animations
        ViewCompat.animate(subscriptionItem).cancel();
        // Cancels running fades first so an earlier fade-in cannot make a view visible again after
        // it is reset below.
        ViewCompat.animate(passItem).cancel();
        ViewCompat.animate(statusView).cancel();
        ViewCompat.animate(separatorView).cancel();

        // Reset the subscription views
        subscriptionItem.setVisibility(View.GONE);
        // Every subscription view starts hidden; the branches below show only what the current
        // state allows.
        passItem.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);

        // Check if the user is identified
        if (PassManager.isIdentified(getContext())) {
            // Show the status views
            separatorView.setVisibility(View.VISIBLE);
            // The subscribe row is faded in immediately only for non-subscribers; for subscribers
            // it waits for the server response.
            statusView.setVisibility(View.VISIBLE);

            // Check if the user is subscribed
            if (!PassManager.isSubscriber(getContext()))
                ScrollHelper.fadeIn(subscriptionItem, 150, 0);

            // Asynchronous request; its callback fills domain, isEmpty and the message row, so
            // those are not set when this method returns.
            PassManager.WsKiss.subscriptions(getContext(), new PassCallbackInterface.PassCallBackSubscriptions() {
                @Override
                public void callback(JsonApiResponse jsonApiResponse) {
                    // Check if the response is valid
                    if (jsonApiResponse == null || jsonApiResponse.getJson() == null) {
                        // A missing response or JSON body is only tracked, and the progress view
                        // is left as it is.
                        OmnitureTracker.trackPurchaseFailureDsi();
                    }
                    // Otherwise parse the http response
                    else {
                        // Parse the subscription data from the json
                        final SubscriptionData subscriptionData = GsonHolder.getGson(getContext()).fromJson(jsonApiResponse.getJson().toString(), SubscriptionData.class);

                        // Product id and subscription kind are read inside the try so any
                        // exception from the response data is swallowed and leaves the views as
                        // they are.
                        if (subscriptionData != null) {
                            try {
                                // Keep the first product id
                                domain = subscriptionData.getFirstProductId();
                                // Reset on each response, then set true only when no subscription
                                // kind matches below.
                                isEmpty = false;

                                // Check if the user has a Google subscription
                                if (subscriptionData.hasGoogleSubscription()) {
                                    // Setup the pass activation button
                                    if (TextUtils.isEmpty(domain)) {
                                        // Without a product id there is nothing to manage, so the
                                        // pass row stays hidden.
                                        passItem.setVisibility(View.GONE);
                                    } else
                                        ScrollHelper.fadeIn(passItem, 150, 0);

                                    // Get the pass type
                                    String passTitle = subscriptionData.getSubscriptionLabel(getContext());

                                    // Update the pass activation button
                                    if (subscriptionData.hasGoogleTvSubscription()) {
                                        // A TV subscription changes the action to activation and
                                        // appends the TV pass name, e.g. "Label + TV name".
                                        passItem.setActionTitle(getString(R.string.settings_action_action_pass_activate));

                                        // Configure the pass title
                                        passTitle += " + " + getString(R.string.pass_google_tv_name);
                                    } else
                                        passItem.setActionTitle(getString(R.string.settings_pass_action_manage));

                                    // Configure the text
                                    messageView.setMovementMethod(LinkMovementMethod.getInstance());
                                    messageView.setLinkTextColor(ResourcesCompat.getColor(getResources(), R.color.eqColorInfo, getResources().newTheme()));

                                    // The message text is formatted with the pass title and the
                                    // app package name.
                                    Spannable text = (Spannable) HtmlUtils.fromHtml(getString(R.string.zone_pass, passTitle, getContext().getPackageName()));
                                    messageView.setText(SpanUtils.replaceUrlSpans(text));
                                    ScrollHelper.fadeIn(messageView, 150, 0);

                                    // Check if the pass feature is active
                                    if (FeatureFlags.passEnabled)
                                        ScrollHelper.fadeIn(subscriptionItem, 150, 0);
                                } else if (subscriptionData.hasAppleSubscription()) {
                                    // This branch sets only the text; its links are not made
                                    // clickable.
                                    messageView.setText(R.string.zone_id);
                                    ScrollHelper.fadeIn(messageView, 150, 0);
                                } else if (subscriptionData.hasAnySubscription()) {
                                    // Configure the text
                                    messageView.setMovementMethod(LinkMovementMethod.getInstance());
                                    messageView.setLinkTextColor(ResourcesCompat.getColor(getResources(), R.color.eqColorInfo, getResources().newTheme()));

                                    // Fixed message for subscriptions held outside both app
                                    // stores.
                                    Spannable text = (Spannable) HtmlUtils.fromHtml(getString(R.string.zone_tiers));
                                    messageView.setText(SpanUtils.replaceUrlSpans(text));
                                    ScrollHelper.fadeIn(messageView, 150, 0);
                                } else {
                                    // No subscription at all; a later restore click takes the
                                    // isEmpty path.
                                    isEmpty = true;
                                }
                            }
                            // Ignore the subscription parsing failure
                            catch (Exception exception) {

                            }
                        }

                        // Hide the progressView
                        if (progressView != null)
                            progressView.setVisibility(View.GONE);
                    }
                }
            });
        } else if (FeatureFlags.passEnabled)
            ScrollHelper.fadeIn(subscriptionItem, 150, 0);

        // Runs right after the request is started, not when it finishes, so this alone does not
        // mean the subscriptions have loaded.
        isLoading = false;
    }

    /**
     * Bind the in-app billing service, or show the Play Services error dialog
     */
    private void bindPassService() {
        // Binds only when Play Services report SUCCESS; an update-required result shows its own
        // dialog, and any other result shows the service-missing dialog.
        switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext())) {
            // The service is available
            case ConnectionResult.SUCCESS: {
                // The intent carries the Play Store package, which newer Android versions require
                // for binding to a service.
                final Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                billingIntent.setPackage("com.android.vending");
                getActivity().bindService(billingIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                break;
            }
            // The service update is required
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: {
                // The request code 0 is not handled anywhere in this class.
                final Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, getActivity(), 0);

                if (!errorDialog.isShowing())
                    errorDialog.show();

                break;
            }
            // Other errors where the service is not available
            default: {
                // All other statuses are shown as the service-missing error, not as their own
                // code.
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(ConnectionResult.SERVICE_MISSING, getActivity(), 0);

                if (!errorDialog.isShowing())
                    errorDialog.show();

                break;
            }
        }
    }

    /**
     * Connection to the in-app billing service
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        // Clears the proxy so the next manage click binds again; passApi still holds the old
        // manager.
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            passService = null;
        }

        // The flow started next depends on userInitiated: true continues a restore, and false
        // opens the manage-pass flow with the TV check on domain.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Connect to the billing api
            passService = BillingService.Stub.asInterface(service);

            // Create the pass api
            passApi = new BillingManager(passService);

            // Start fetching the products
            if (userInitiated)
                startSubscriptionLogin();
            else
                startLoginTask(!TextUtils.isEmpty(domain) && !domain.contains(".tv."));
        }
    };

    /**
     * Starts a non-subscription PurchaseFlow for the known product id, with the full label when
     * includeContinuity is set and the short label otherwise. With no product id it shows only an
     * error toast.
     */
    private void startLoginTask(boolean includeContinuity) {
        // Check if a product id is known
        if (!TextUtils.isEmpty(domain)) {
            // Create the filter
            userInitiated = false;
            // userInitiated is cleared first so the load callbacks for this flow show no toast.
            final ChannelFilter featureFilter = new ChannelFilter(getContext(), domain);

            // Remove the previous task
            if (currentTask != null)
                PassAuth.removeListener(currentTask);

            // Create the purchase flow task
            if (includeContinuity) {
                // Example: a domain without ".tv." arrives here with includeContinuity true and
                // uses the full label.
                currentTask = new PurchaseFlow(getActivity(), passApi, featureFilter.getFullLabel(getContext()), false, AccountFragment.this);
            } else {
                // The flag is cleared before getLabel so the filter produces the short label.
                featureFilter.fullLabel = false;
                currentTask = new PurchaseFlow(getActivity(), passApi, featureFilter.getLabel(getContext()), false, AccountFragment.this);
            }

            // Add the listener to the task
            PassAuth.addListener(currentTask);

            // Restore the purchases
            currentTask.restorePurchases();
        } else {
            ToastHelper2.showTextToast(getContext(), getString(R.string.pass_login_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Starts the subscription restore flow with the product id. It refuses and shows an error only
     * when there is no id and the subscriptions response did not report an empty account.
     */
    private void startSubscriptionLogin() {
        // When isEmpty is true the flow starts even with a null or empty domain.
        if (TextUtils.isEmpty(domain) && !isEmpty) {
            ToastHelper2.showTextToast(getContext(), getString(R.string.pass_login_error), Toast.LENGTH_SHORT);
            // Clears the guard here because no flow will call back to clear it.
            isLoading = false;
        } else {
            // Remove the previous task
            if (currentTask != null)
                PassAuth.removeListener(currentTask);

            // Create the purchase flow task
            currentTask = new PurchaseFlow(getActivity(), passApi, domain, true, AccountFragment.this);

            // Add the listener to the task
            PassAuth.addListener(currentTask);

            // Restore the purchases
            currentTask.restorePurchases();
        }
    }

    /**
     * Purchase completion needs no action here; success and error have their own callbacks.
     */
    @Override
    public final void onComplete(boolean cancel) {

    }

    /**
     * Any purchase error, geoblocked or not, reloads the subscription state from the server.
     */
    @Override
    public final void onError(boolean geoblocked) {
        refreshIdentityState();
    }

    @Override
    public final void onSuccess() {
        // After a purchase succeeds, the session is cleared and a cache sync runs; onLoaded or
        // onError(int) then hides the progress, ends loading and, the session being empty, has
        // MainActivity authenticate again, as the TV's subscription service does once the
        // channels are reloaded.
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);

        // Registered as a cache listener so onLoaded or onError(int) receives the result of the
        // sync started next; onDestroy removes it.
        PassAuth.clearSession(getContext());
        CacheManager.getInstance(getContext()).cache.addListener(this);
        CacheManager.getInstance(getContext()).cache.syncTime();
    }

    /**
     * The settings rows have no switches used by this screen.
     */
    @Override
    public final void onSwitchChanged(View view, boolean expanded) {

    }

    /**
     * Dispatches clicks from the settings rows and the disconnect button by view id.
     */
    @Override
    public final void onClick(View view) {
        // Check the id
        switch (view.getId()) {
            case R.id.setting_subscribe_item: {
                // Without a loaded API config or a CMS URL for the menu session, the click does
                // nothing.
                if (ApiConfigLoader.state != null) {
                    final String profilePage = ApiConfigLoader.state.resolveCmsUrl(MenuTreeManager.getMenuSession(getContext()));

                    if (!TextUtils.isEmpty(profilePage)) {
                        // Create a content item
                        final ContentItem item = new ContentItem();
                        item.displayName = getString(R.string.subscribe_page_title);
                        item.onClick = new AppLink();
                        item.onClick.urlPage = profilePage;
                        item.onClick.displayName = item.displayName;
                        // The template name routes the item into the in-app subscription journey.
                        item.onClick.displayTemplate = "inAppJourney";

                        // Open the subscription page
                        OmnitureTracker.setMmfMode(true);
                        ItemRouter.getInstance();
                        ItemRouter.startInAppJourney(getContext(), item, MainActivity.class);
                    }
                }
                break;
            }
            // Manage pass binds the billing service first if needed; the connection callback then
            // starts the flow, because userInitiated is cleared here.
            case R.id.setting_manage_pass_item: {
                // Check if the service is null
                if (passService == null) {
                    userInitiated = false;
                    bindPassService();
                }
                // Otherwise start the login task
                else {
                    OmnitureTracker.setMmfMode(true);
                    // Same TV check as the connection callback: an empty domain or one containing
                    // ".tv." uses the short label.
                    startLoginTask(!(TextUtils.isEmpty(domain) || domain.contains(".tv.")));
                }

                break;
            }
            // Restore picks one of three paths: a billing restore when the account is empty or has
            // a product id, a session clear plus cache sync for an identified user with no known
            // id, or a plain cache sync for anonymous users.
            case R.id.setting_restore_rights_item: {
                // Ignore the click while a restore is running
                if (!isLoading) {
                    isLoading = true;
                    // Set before any branch so the connection callback runs startSubscriptionLogin
                    // and the callbacks show a result toast.
                    userInitiated = true;

                    if (PassManager.isIdentified(getContext())) {
                        OmnitureTracker.trackRestoreRights();

                        // Before the subscriptions response arrives, isEmpty is false and domain
                        // is null, so an early click takes the session-clear path below.
                        if (isEmpty) {
                            if (progressView != null)
                                progressView.setVisibility(View.VISIBLE);

                            if (passService == null)
                                bindPassService();
                            else
                                startSubscriptionLogin();

                            // This break leaves the switch, skipping the cache sync at the end of
                            // the case, because the billing flow reports back instead.
                            break;
                        } else {
                            if (!TextUtils.isEmpty(domain)) {
                                if (progressView != null)
                                    progressView.setVisibility(View.VISIBLE);

                                if (passService == null)
                                    bindPassService();
                                else
                                    startSubscriptionLogin();

                                break;
                            } else {
                                if (progressView != null)
                                    progressView.setVisibility(View.VISIBLE);

                                // Falls through to the cache sync below after clearing the
                                // session.
                                PassAuth.clearSession(getContext());
                            }
                        }
                    } else if (progressView != null)
                        progressView.setVisibility(View.VISIBLE);

                    // Only the session-clear and anonymous paths reach this sync; its callbacks
                    // reset isLoading.
                    CacheManager.getInstance(getContext()).cache.addListener(this);
                    CacheManager.getInstance(getContext()).cache.syncTime();
                }

                break;
            }
            case R.id.setting_log_out_item: {
                PassAuth.showPasswordChange(getActivity());
                break;
            }
            // The button text set in onCreateView selects the action: the disconnect label opens a
            // confirmation, and any other label opens registration.
            case R.id.button_disconnect: {
                final TextView actionView = (TextView) view;

                if (actionView.getText().toString().equals(getString(R.string.disconnect_cta))) {
                    final FragmentActivity activity = getActivity();

                    try {
                        // Create the dialog
                        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(activity, R.style.QosAlertDialog);
                        confirmBuilder.setCancelable(true);
                        confirmBuilder.setMessage(SpanUtils.spanLabel(activity.getString(R.string.dialog_logout_content)));

                        // Add the positive action
                        confirmBuilder.setPositiveButton(SpanUtils.spanLabel(activity.getString(R.string.dialog_logout_yes)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, int i) {
                                OmnitureTracker.trackPassAction(activity.getApplicationContext(), "Deconnexion");

                                // Finish the current activity
                                if (false)
                                    activity.finish();

                                // Clears the personalisation data before PassAuth signs the
                                // activity out.
                                PersoService.clearData();
                                PassAuth.signOut(activity);
                            }
                        });

                        // Add the negative action
                        confirmBuilder.setNegativeButton(SpanUtils.spanLabel(activity.getString(android.R.string.cancel)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        // Show the dialog
                        confirmBuilder.create().show();
                    } catch (Exception e) {
                        // If building or showing the dialog fails, the click is dropped.
                        return;
                    }
                } else {
                    PassAuth.showLoginPwdRegistration(getActivity());
                }
                break;
            }
        }
    }

    /**
     * Releases what this screen registered: the cache listener, the tracking mode set on subscribe
     * or manage, the service binding and the purchase listener.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        CacheManager.getInstance(getContext()).cache.removeListener(this);

        OmnitureTracker.setMmfMode(false);

        // Unbind the pass service
        if (passService != null && getActivity() != null)
            getActivity().unbindService(serviceConnection);

        // Remove the pass authentication
        if (currentTask != null)
            PassAuth.removeListener(currentTask);
    }

    /**
     * Left empty, so no state is saved and the page is rebuilt from pageInfo.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Title uses a single part, taken from the page's click target when present.
     */
    @Override
    public final String getPart1() {
        return pageInfo != null && pageInfo.onClick != null ? pageInfo.onClick.displayName : null;
    }

    @Override
    public final String getPart2() {
        return null;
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
        return Constants.TitlePartCount.ONE;
    }

    /**
     * Cache update callback; this screen only shows the date error dialog.
     */
    @Override
    public final void onUpdated() {
        CacheManager.getInstance(getContext()).cache.showDateErrorDialog(getActivity());
    }

    /**
     * Ends a cache sync started by a restore or a purchase success. A toast appears only for
     * user-started restores, and an empty menu session sends the user back to authentication.
     */
    @Override
    public final void onLoaded(boolean success) {
        if (progressView != null)
            progressView.setVisibility(View.GONE);

        // userInitiated is still true after a restore unless startLoginTask has cleared it since.
        if (userInitiated)
            ToastHelper2.showTextToast(getContext(), getString(R.string.svod_auth_success), Toast.LENGTH_SHORT);

        isLoading = false;
        if (TextUtils.isEmpty(MenuTreeManager.getMenuSession(getContext())))
            ItemRouter.startAuthenticate(getContext(), MainActivity.class);
    }

    /**
     * Failure counterpart of onLoaded, with the same cleanup and authentication check but a
     * failure toast.
     */
    @Override
    public final void onError(int type) {
        if (progressView != null)
            progressView.setVisibility(View.GONE);

        if (userInitiated)
            ToastHelper2.showTextToast(getContext(), getString(R.string.svod_auth_failure), Toast.LENGTH_SHORT);

        isLoading = false;
        if (TextUtils.isEmpty(MenuTreeManager.getMenuSession(getContext())))
            ItemRouter.startAuthenticate(getContext(), MainActivity.class);
    }
}
