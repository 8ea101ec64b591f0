/*
 * Builds the account screen: it shows device, DRM and account details, chooses which subscription
 * buttons appear, and lets the user subscribe, upgrade, restore a purchase or log out. onCreate
 * fills the views. For an identified subscriber it fetches the subscriptions asynchronously and
 * hands the parsed result to applySubscription, which sets the buttons and calls showContent to
 * slide the panel and titles into place. A one-shot pre-draw listener first moves those views off
 * screen and fades the background in, and onBackPressed plays the reverse before finishing. Logout
 * passes through a confirmation dialog and returns to onActivityResult with request code 1000;
 * restore results arrive through subscriptionReceiver, and cache loads arrive through the
 * ChannelManager.Listener callbacks.
 */
package com.pelvenix.android.tv.activities;

import com.pelvenix.android.canal.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenix.android.canal.perso.PersoService;
import com.pelvenix.android.tv.inapp.TvIabDoPaymentActivity;
import com.pelvenix.android.tv.inapp.TvIabSubscriptionService;
import com.pelvenix.android.tv.ui.TvProgressBarView;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;
import fr.evrenex.cansso.sdkandroid.response.JsonApiResponse;

import unnamed.AppLink;
import unnamed.AppPreferences;
import unnamed.AuthInfo;
import unnamed.CacheManager;
import unnamed.ChannelManager;
import unnamed.ConfigHolder;
import unnamed.DeviceUtils;
import unnamed.DialogHelper;
import unnamed.GsonHolder;
import unnamed.Navigator;
import unnamed.OmnitureTracker;
import unnamed.PassAuth;
import unnamed.PassUrlBuilder;
import unnamed.RootDetector;
import unnamed.SlideDialogFragment;
import unnamed.SubscriptionData;
import unnamed.ToastHelper2;

/**
 * My account screen
 */
public class TvAccountActivity extends BaseActivity implements View.OnClickListener, ChannelManager.Listener {

    private View rightPanel;
    private TextView leftTitle;
    private TextView rightTitle;
    View contentView;
    private TextView subscriptionStatus;
    private TextView subscribeButton;
    private View subscribeAction;
    private View renewButton;
    private TvProgressBarView progressView;
    private View fadeView;

    /**
     * Product id of the first subscription, set by applySubscription only when
     * hasGoogleSubscription is true. Otherwise it stays null and is passed as is to the reactivate
     * intent.
     */
    private String subscriptionId;

    /**
     * Dismissed and cleared by showAccountResult when it is showing.
     */
    private ProgressDialog progressDialog;

    private static final String EXTRA_ON_CLICK = "extra_on_click";

    /**
     * Builds the intent that opens this screen, with the given AppLink stored under
     * EXTRA_ON_CLICK.
     */
    public static Intent createIntent(Context context, AppLink onClick) {
        final Intent intent = new Intent(context, TvAccountActivity.class);
        intent.putExtra(EXTRA_ON_CLICK, onClick);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_account);

        fadeView = findViewById(R.id.tv_activity_account_fade_view);
        leftTitle = ((TextView)findViewById(R.id.tv_activity_account_main_title));
        rightTitle = ((TextView)findViewById(R.id.tv_activity_account_content_title));
        rightPanel = findViewById(R.id.tv_activity_account_panel);
        progressView = ((TvProgressBarView)findViewById(R.id.tv_activity_account_subscription_progress));

        // Setup account name
        final TextView accountType = ((TextView)findViewById(R.id.tv_activity_account_type));
        final TextView emailText = ((TextView)findViewById(R.id.tv_activity_account_mail));
        final TextView emailHeader = ((TextView)findViewById(R.id.tv_activity_account_mail_header));
        final TextView account = ((TextView)findViewById(R.id.tv_activity_account_name));
        final TextView accountHeader = ((TextView)findViewById(R.id.tv_activity_account_name_header));

        // Configure device info
        ((TextView)findViewById(R.id.tv_activity_account_device)).setText(Build.DEVICE + " - " + "Android" + " " + Build.VERSION.RELEASE);
        final TextView widevineString = (TextView)findViewById(R.id.tv_activity_account_drm);
        String drmString;
        // When getDrmLevel returns 2, the DRM text comes from getWidevineLevel; any other value
        // shows the DRM_level_1 string.
        if (DeviceUtils.getDrmLevel() == 2) {
            drmString = DeviceUtils.getWidevineLevel();
        } else {
            drmString = getString(R.string.DRM_level_1);
        }
        // On a device that RootDetector reports as rooted, the DRM text gets " - R" appended.
        widevineString.setText(RootDetector.isDeviceRooted(this) ? drmString + " - R" : drmString);
        ((TextView)findViewById(R.id.tv_activity_account_version)).setText("3.0.10");

        // Setup 'reconnect' action
        final View reconnect = findViewById(R.id.tv_activity_account_reconnect);
        reconnect.setOnClickListener(this);

        // Setup account name
        if (PassManager.isSubscriber(this)) {
            accountType.setText(getResources().getText(R.string.tv_account_type_premium));
        } else {
            accountType.setText(getResources().getText(R.string.tv_account_type_free));
        }

        // Subscription info
        contentView = findViewById(R.id.tv_activity_account_content);
        subscriptionStatus = ((TextView)findViewById(R.id.tv_activity_account_current_subscription));
        subscribeButton = ((TextView)findViewById(R.id.tv_activity_account_subscribe));
        subscribeButton.setOnClickListener(this);
        subscribeAction = findViewById(R.id.tv_activity_account_subscribe_action);
        subscribeAction.setOnClickListener(this);
        renewButton = findViewById(R.id.tv_activity_account_restore_purchases);
        renewButton.setOnClickListener(this);

        // Show name if logged
        if (PassManager.isIdentified(this)) {
            // Setup name
            account.setText(PassManager.getFname(this)+ " " + PassManager.getLname(this));
            // Setup mail
            emailText.setText(PassManager.getEmail(this));
            // If OAuth2, hide names and mail
            if (AppPreferences.isOauth2Connected(this)) {
                // With an OAuth2 connection both the name and email rows are hidden. Otherwise
                // only the name row is hidden, and only when first and last name are both empty.
                account.setVisibility(View.GONE);
                accountHeader.setVisibility(View.GONE);
                emailHeader.setVisibility(View.GONE);
                emailText.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(PassManager.getFname(this)) && TextUtils.isEmpty(PassManager.getLname(this))) {
                account.setVisibility(View.GONE);
                accountHeader.setVisibility(View.GONE);
            }

            // Fade in views
            rightPanel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public final boolean onPreDraw() {
                    rightPanel.getViewTreeObserver().removeOnPreDrawListener(this);

                    fadeView.setAlpha(0f);
                    rightPanel.setTranslationX(rightPanel.getWidth());
                    leftTitle.setTranslationX(-rightTitle.getWidth());
                    rightTitle.setTranslationX(-rightTitle.getWidth());
                    fadeView.animate().alpha(1f).setDuration(400);
                    return false;
                }
            });

            // Retrieve subscriptions
            if (PassManager.isSubscriber(this)) {
                // The response may arrive off the main thread, so it is handed to runOnUiThread
                // before any view is touched. A missing response or missing JSON hides the
                // subscription content but still slides the panel in; otherwise the JSON is parsed
                // into SubscriptionData with the shared Gson.
                PassManager.WsKiss.subscriptions(this, new PassCallbackInterface.PassCallBackSubscriptions() {
                    @Override
                    public final void callback(final JsonApiResponse jsonApiResponse) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                if (jsonApiResponse != null && jsonApiResponse.getJson() != null) {
                                    final SubscriptionData subscription = GsonHolder.getGson(TvAccountActivity.this).fromJson(jsonApiResponse.getJson().toString(), SubscriptionData.class);
                                    applySubscription(subscription);
                                } else {
                                    contentView.setVisibility(View.GONE);
                                    showContent();
                                }
                            }
                        });
                    }
                });
            } else {
                // A non-subscriber gets the null-data layout, which shows the subscribe and
                // restore buttons without a status.
                applySubscription(null);
                showContent();
            }

            // Set focus
            reconnect.requestFocus();
        } else {
            // Hide name texts
            account.setVisibility(View.GONE);
            accountHeader.setVisibility(View.GONE);

            // Hide 'reconnect' section
            reconnect.setVisibility(View.GONE);
            emailHeader.setVisibility(View.GONE);
            emailText.setVisibility(View.GONE);

            // Fade in views
            rightPanel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public final boolean onPreDraw() {
                    rightPanel.getViewTreeObserver().removeOnPreDrawListener(this);

                    fadeView.setAlpha(0f);
                    rightPanel.setTranslationX(rightPanel.getWidth());
                    leftTitle.setTranslationX(-rightTitle.getWidth());
                    rightTitle.setTranslationX(-rightTitle.getWidth());
                    fadeView.animate().alpha(1f).setDuration(400);

                    showContent();
                    return false;
                }
            });

            contentView.setVisibility(View.GONE);
        }

        OmnitureTracker.trackDiverse(this, "Mon compte", null);

        // Results of a purchase restored from this screen, and the reload that follows it.
        TvIabSubscriptionService.registerReceiver(this, subscriptionReceiver);
        // The cache listener added here is removed by onDestroy and by showAccountResult; onLoaded
        // and onError report the outcome with a toast.
        CacheManager.getInstance(this).cache.addListener(this);
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreate and switches off the setMmfMode flag that
        // applySubscription may have set.
        TvIabSubscriptionService.unregisterReceiver2(this, subscriptionReceiver);
        CacheManager.getInstance(this).cache.removeListener(this);
        OmnitureTracker.setMmfMode(false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Fade out
        fadeView.animate().alpha(0).setDuration(400);
        rightPanel.animate().translationX(rightPanel.getWidth()).setDuration(400);
        leftTitle.animate().translationX(-rightTitle.getWidth()).setDuration(400);
        rightTitle.animate().translationX(-rightTitle.getWidth()).setDuration(400);
        progressView.setShown(false);

        // Finish after animation
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                finish();
            }
        }, 400);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 1000 is the request code passed to logoutUserFromApp from the reconnect
            // confirmation. After a successful logout the session and OAuth2 flag are cleared, and
            // the app restarts from the splash screen with the rest of the task finished. A
            // missing identity only shows an error toast, and other result codes are ignored.
            case 1000:
                switch (resultCode) {
                    case ResultCode.LOGOUT_SUCCESS:
                        PassAuth.clearSession((Context) this);
                        AppPreferences.setOauth2Connected(this, false);
                        final Intent splashIntent = new Intent(getApplicationContext(), TvSplashActivity.class);
                        splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(splashIntent);
                        finishAffinity();
                        break;

                    case ResultCode.LOGOUT_NO_IDENTITY:
                        Toast.makeText(getApplicationContext(), R.string.an_error_occured, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_activity_account_subscribe:
                // The CMS URL is resolved with the current session id. When it is empty the click
                // does nothing; otherwise the URL opens as an "inAppJourney" destination through
                // Navigator.
                final String url = ConfigHolder.getAccount(this).resolveCmsUrl(PassUrlBuilder.getSessionId(this));
                if (!TextUtils.isEmpty(url)) {
                    final AppLink link = new AppLink();
                    link.urlPage = url;
                    link.displayTemplate = "inAppJourney";
                    Navigator.startActivityDestination(this, link);
                }
                break;

            case R.id.tv_activity_account_subscribe_action:
                startActivity(TvIabDoPaymentActivity.createUpgradeIntent(this));
                break;

            case R.id.tv_activity_account_restore_purchases:
                OmnitureTracker.trackRestoreRights();
                // subscriptionId is null here unless applySubscription found a subscription with
                // hasGoogleSubscription.
                startActivity(TvIabDoPaymentActivity.createReactivateIntent(this, subscriptionId));
                break;

            case R.id.tv_activity_account_reconnect:
                // PersoService data is cleared and logout starts only after the user confirms the
                // slide dialog; the logout result comes back to onActivityResult.
                SlideDialogFragment.newInstance(getSupportFragmentManager(), new SlideDialogFragment.DismissListener() {
                    @Override
                    public final void onConfirm() {
                        OmnitureTracker.trackPassAction(TvAccountActivity.this.getApplicationContext(), "Deconnexion");
                        // Unlink account
                        PersoService.clearData();
                        PassManager.logoutUserFromApp(TvAccountActivity.this, null, 1000);
                    }
                });
                break;
        }
    }

    @Override
    public final void onUpdated() {
        // Adds this listener again after an update, so the next load or error still reaches
        // showAccountResult.
        CacheManager.getInstance(this).cache.addListener(this);
    }

    @Override
    public final void onLoaded(boolean loadMosaic) {
        showAccountResult(true);
    }

    @Override
    public final void onError(int errorStringResId) {
        showAccountResult(false);
    }

    private void showAccountResult(boolean success) {
        // Removing the listener first means later cache events show no further toasts until
        // onUpdated adds it back. The progress dialog is then dismissed if it is showing, and the
        // link success or error toast follows.
        CacheManager.getInstance(this).cache.removeListener(this);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (success) {
            ToastHelper2.showTextToast(this, getString(R.string.account_link_success), Toast.LENGTH_SHORT);
        } else {
            ToastHelper2.showTextToast(this, getString(R.string.account_link_error), Toast.LENGTH_SHORT);
        }
    }

    /***************
     * IN-APP
     ***************/

    private void applySubscription(SubscriptionData subscription) {
        // Show content
        contentView.setVisibility(View.VISIBLE);

        // A null subscription shows the subscribe and restore buttons with no status. Otherwise
        // the checks below run in order, and the first match decides the layout.
        if (subscription != null) {
            // For this case the upgrade action is hidden only when hasGoogleTvSubscription is also
            // true. The status shows the subscription label, and the first product id is kept for
            // the restore button.
            if (subscription.hasGoogleSubscription()) {
                if (subscription.hasGoogleTvSubscription()) {
                    subscribeAction.setVisibility(View.GONE);
                }
                final String label = subscription.getSubscriptionLabel(this);
                subscriptionStatus.setText(getString(R.string.tv_account_current_subscription, label));
                subscriptionId = subscription.getFirstProductId();

                // Set mmf mode
                OmnitureTracker.setMmfMode(true);

            } else if (subscription.hasAppleSubscription()) {
                // This case and the next hide both subscribe controls, show the restore button and
                // set a fixed status text.
                subscribeAction.setVisibility(View.GONE);
                subscribeButton.setVisibility(View.GONE);
                renewButton.setVisibility(View.VISIBLE);
                subscriptionStatus.setText(R.string.tv_account_current_subscription_ios);
            } else if (subscription.hasAnySubscription()) {
                subscribeAction.setVisibility(View.GONE);
                subscribeButton.setVisibility(View.GONE);
                renewButton.setVisibility(View.VISIBLE);
                subscriptionStatus.setText(R.string.tv_account_current_subscription_custom);
            } else {
                // With no subscription in the data, a subscriber sees only the restore button,
                // while a non-subscriber also sees the subscribe button with the discover-offer
                // text.
                if (PassManager.isSubscriber(this)) {
                    subscribeButton.setVisibility(View.GONE);
                } else {
                    subscribeButton.setVisibility(View.VISIBLE);
                    subscribeButton.setText(R.string.cmd_overlay_discover_offer_mycanal);
                }

                subscribeAction.setVisibility(View.GONE);
                renewButton.setVisibility(View.VISIBLE);
                subscriptionStatus.setVisibility(View.GONE);
            }
        } else {
            // Hide all
            subscribeAction.setVisibility(View.GONE);
            subscriptionStatus.setVisibility(View.GONE);
            // Show restore and renew buttons
            renewButton.setVisibility(View.VISIBLE);
            subscribeButton.setVisibility(View.VISIBLE);
            subscribeButton.setText(R.string.cmd_overlay_discover_offer_mycanal);
        }

        // Show content
        showContent();
    }

    /**
     * Slides the panel and both titles back to their laid-out positions over 400 ms and hides the
     * progress bar. It runs once the subscription state is known, or right after the first frame
     * when no state is fetched.
     */
    final void showContent() {
        rightPanel.animate().translationX(0).setDuration(400);
        leftTitle.animate().translationX(0).setDuration(400);
        rightTitle.animate().translationX(0).setDuration(400);
        progressView.setShown(false);
    }

    /**
     * Created with the instance, so it exists before onCreate registers it. onSplashActivityStart
     * shows the success or failure dialog depending on subscribed, onMainActivityStart always
     * shows the success dialog, and a finalize error shows nothing. None of the dialog listeners
     * take any action.
     */
    private TvIabSubscriptionService.TvIabSubscriptionReceiver subscriptionReceiver = new TvIabSubscriptionService.TvIabSubscriptionReceiver() {
        @Override
        public final void onSplashActivityStart(boolean subscribed) {
            if (subscribed) {
                DialogHelper.showDialogById(TvAccountActivity.this, R.string.tv_app_name, R.string.tv_iab_reactivation_success, R.string.dialog_ok, -1, false, new DialogHelper.DialogListener() {
                    @Override
                    public final void onPositive() {
                        // Do nothing
                    }

                    @Override
                    public final void onNegative() {
                        // Do nothing
                    }

                    @Override
                    public final void onCancel2() {
                        // Do nothing
                    }

                    @Override
                    public final void onDismiss2() {
                        // Do nothing
                    }
                });
            } else {
                DialogHelper.showDialogById(TvAccountActivity.this, R.string.tv_app_name, R.string.tv_iab_reactivation_failed, R.string.dialog_ok, -1, false, new DialogHelper.DialogListener() {
                    @Override
                    public final void onPositive() {
                        // Do nothing
                    }

                    @Override
                    public final void onNegative() {
                        // Do nothing
                    }

                    @Override
                    public final void onCancel2() {
                        // Do nothing
                    }

                    @Override
                    public final void onDismiss2() {
                        // Do nothing
                    }
                });
            }
        }

        @Override
        public final void onMainActivityStart(AuthInfo authInfo) {
            DialogHelper.showDialogById(TvAccountActivity.this, R.string.tv_app_name, R.string.tv_iab_reactivation_success, R.string.dialog_ok, -1, false, new DialogHelper.DialogListener() {
                @Override
                public final void onPositive() {
                    // Do nothing
                }

                @Override
                public final void onNegative() {
                    // Do nothing
                }

                @Override
                public final void onCancel2() {
                    // Do nothing
                }

                @Override
                public final void onDismiss2() {
                    // Do nothing
                }
            });
        }

        @Override
        public final void onFinalizeError() {
            // Nothing to do, skip
        }
    };

}
