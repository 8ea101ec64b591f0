package com.pelvenix.android.tv.inapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.tv.activities.BaseActivity;
import com.pelvenix.android.tv.activities.TvCreateAccountActivity;
import com.pelvenix.android.tv.activities.TvMainActivity;
import com.pelvenix.android.tv.activities.TvSplashActivity;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.response.JsonApiResponse;
import fr.evrenex.cansso.sdkandroid.ws.PassApiClient;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AuthInfo;
import unnamed.BillingManager;
import unnamed.BillingServiceConnection;
import unnamed.CacheManager;
import unnamed.ChannelFilter;
import unnamed.ChannelManager;
import unnamed.DialogHelper;
import unnamed.GsonHolder;
import unnamed.OmnitureTracker;
import unnamed.PassAuth;
import unnamed.PassUrlBuilder;
import unnamed.SubscriptionData;
import unnamed.ToastHelper2;
import unnamed.ToastHelper2;

/**
 * class for Do payment process and call up to pass api
 */
public class TvIabDoPaymentActivity extends BaseActivity {
    private final String logTag = TvIabDoPaymentActivity.class.getSimpleName();

    /**
     * Request codes for onActivityResult; they are final with constant values so they can serve as
     * case labels there, and they must differ from the 2002 code under which the purchase result
     * is handled.
     */
    private final int requestCodeCga = 1;
    private final int requestCodeCreateAccount = 2;
    private ProgressDialog progressDialog;
    /**
     * Background query started by queryPurchases; kept so onDestroy can cancel it.
     */
    private AsyncTask queryTask;
    /**
     * Assigned only in the reactivation branch of queryPurchases, since the purchase-result branch
     * of onActivityResult uses locals of the same name; read by the confirmation tracking in
     * subscriptionReceiver.
     */
    private String purchaseToken;
    /**
     * Comes from the terms-mode extra, is overwritten from purchase data during reactivation, or
     * is replaced by a pack label in upgrade mode; passed to launchPurchaseFlow and to purchase
     * tracking.
     */
    String productId;
    /**
     * Product id from the reactivation extra; compared with the owned Google product id to decide
     * between a reload and a new link.
     */
    private String kissProductId;
    /**
     * Intent action stored in onCreate; later callbacks compare it with the three mode strings to
     * pick their branch.
     */
    String action;

    /**
     * to call the payment activity to upgrade the account tv
     */
    public static Intent createUpgradeIntent(Context context) {
        Intent intent = new Intent(context, TvIabDoPaymentActivity.class);
        intent.setAction("action_upgrade_tv");

        return intent;
    }

    /**
     * to call the payment activity to valid the cga and pay
     */
    public static Intent createValidateCgaIntent(Context context, String productId) {
        Intent intent = new Intent(context, TvIabDoPaymentActivity.class);
        intent.putExtra("extra_iab_product_id", productId);
        intent.setAction("action_validate_cga");

        return intent;
    }

    /**
     * to call the payment activity to reactivate account
     */
    public static Intent createReactivateIntent(Context context, String kissProductId) {
        Intent intent = new Intent(context, TvIabDoPaymentActivity.class);
        intent.putExtra("extra_kiss_product_id", kissProductId);
        intent.setAction("action_reactivate_rights");

        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the reactivation and terms branches read extras, and they rely on the factory
        // methods having put the matching key.
        Bundle extras = getIntent().getExtras();

        // Start the payment process under the good mode
        switch (action = getIntent().getAction()) {
            // An identified user gets the billing service bound, and accountCreationPending is set
            // so later error dialogs restart the app from the splash screen; an unidentified user
            // skips billing and goes straight to a session reset and channel reload.
            case "action_reactivate_rights":
                kissProductId = extras.getString("extra_kiss_product_id");

                if (PassManager.isIdentified(this)) {
                    showProgressDialog(R.string.item_no_rights_title);
                    accountCreationPending = true;
                    bindBillingService();
                } else {
                    stopRepeating();
                }
                break;
            case "action_upgrade_tv":
                // Upgrade needs no product id up front; once the service connects,
                // checkSubscription decides what to buy.
                showProgressDialog(R.string.tv_iab_upgrade_title);
                bindBillingService();
                break;
            case "action_validate_cga":
                // The progress dialog stays up while the terms screen is shown, and
                // onActivityResult dismisses it on refusal.
                productId = extras.getString("extra_iab_product_id");
                showProgressDialog(R.string.item_upgrade_tv);

                BillingServiceConnection manager = BillingServiceConnection.getInstance();
                String cmsToken = PassUrlBuilder.getSessionId(this);
                String cgaUrl;
                // The offer's terms URL wins when present and non-empty, otherwise the default
                // resource is used; the {cmsToken} placeholder is then swapped for the session id,
                // so a URL ending in token={cmsToken} with session id abc ends in token=abc.
                if (manager.offer == null || TextUtils.isEmpty(manager.offer.legalTermsUrl)) {
                    cgaUrl = getString(R.string.tv_iab_cga_url);
                } else {
                    cgaUrl = manager.offer.legalTermsUrl;
                }

                startActivityForResult(TvCgaActivity.createIntent(this, cgaUrl.replace("{cmsToken}", cmsToken)), requestCodeCga);
                break;
            default:
                // An unknown action ends the activity at once without starting any billing work.
                finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down everything the flow may have started: dialog, service binding, subscription
        // receiver, background query and cache listener, so no late callback finishes or draws on
        // a destroyed activity.
        dismissProgressDialog();
        BillingServiceConnection.unbindBillingService(this, serviceConnection);

        TvIabSubscriptionService.unregisterReceiver2(this, subscriptionReceiver);

        if (queryTask != null) {
            // Cancelling with interruption stops the background query; AsyncTask then skips
            // onPostExecute, so no purchase flow is launched after destruction.
            queryTask.cancel(true);
        }

        // Matches the addListener in stopRepeating; without it a cache load finishing later would
        // still call finish and show a toast.
        CacheManager.getInstance(this).cache.removeListener(billingListener);

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case requestCodeCga: // If the user has accepted the cga but is not yet logged
                if (resultCode == Activity.RESULT_OK) {
                    // user must create an account
                    if (!PassManager.isIdentified(this)) {
                        // Flag set before account creation so the success toast and the splash
                        // restarts in the later dialogs apply to this flow.
                        accountCreationPending = true;
                        startActivityForResult(TvCreateAccountActivity.createIntent(this), requestCodeCreateAccount);
                    } else {
                        checkSubscription();
                    }
                } else {
                    dismissProgressDialog();
                    finish();
                }
                break;
            case requestCodeCreateAccount:
                if (resultCode == Activity.RESULT_OK) {
                    // The account now exists, so the same subscription check as for an already
                    // identified user runs.
                    checkSubscription();
                } else {
                    dismissProgressDialog();
                    finish();
                }
                break;
            // Purchase result, read from the RESPONSE_CODE and INAPP_PURCHASE_DATA extras of the
            // returned intent.
            case 2002:
                // A missing RESPONSE_CODE extra defaults to 0 and is therefore handled as success.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                data.getStringExtra("INAPP_DATA_SIGNATURE");

                switch (responseCode) {
                    // Both -1 and 0 count as success; the purchase JSON supplies the token and
                    // product id that are linked to the pass account.
                    case -1:
                    case 0: // result SUCCESS
                        try {
                            JSONObject jo = new JSONObject(purchaseData);
                            String purchaseToken = jo.optString("purchaseToken");
                            String productId = jo.optString("productId");
                            linkAccountAndSubscribe(purchaseToken, productId, subscriptionReceiver);
                        } catch (Exception e) {
                            String errMessage = e.getMessage();
                        }

                        // The toast appears only when an account was created in this flow and the
                        // user is now identified.
                        if (accountCreationPending && PassManager.isIdentified(this)) {
                            ToastHelper2.showTextToast(this, getString(R.string.canal_challenge_account_creation_success), Toast.LENGTH_LONG);
                        }
                        break;
                    case 1: // result CANCELLED by user
                        dismissProgressDialog();
                        finish();
                        break;
                    default: // result ERROR
                        dismissProgressDialog();

                        try {
                            final Resources resources = getResources();
                            String title = resources.getString(R.string.iab_error_title);
                            String baseMessage;
                            // Codes 2, 3, 4, 5, 7 and 8 get their own message, while 6 and any
                            // other code share the generic one; the code is appended, so code 7
                            // gives its message followed by a blank line and "Code : 7".
                            switch (responseCode) {
                                case 2:
                                    baseMessage = resources.getString(R.string.iab_error_response_code_2);
                                    break;
                                case 3:
                                    baseMessage = resources.getString(R.string.iab_error_response_code_3);
                                    break;
                                case 4:
                                    baseMessage = resources.getString(R.string.iab_error_response_code_4);
                                    break;
                                case 5:
                                    baseMessage = resources.getString(R.string.iab_error_response_code_5);
                                    break;
                                case 7:
                                    baseMessage = resources.getString(R.string.iab_error_response_code_7);
                                    break;
                                case 8:
                                    baseMessage = resources.getString(R.string.iab_error_response_code_8);
                                    break;
                                default: // response code 6 & unknown codes
                                    baseMessage = resources.getString(R.string.iab_error_response_code_other);
                                    break;
                            }
                            String finalMessage = baseMessage + "\n\nCode : " + responseCode;

                            DialogHelper.showDialog(this, title, finalMessage, R.string.dialog_button_ok, -1, true, new DialogHelper.DialogListener() {
                                @Override
                                public void onPositive() {
                                }

                                @Override
                                public void onNegative() {
                                }

                                @Override
                                public void onCancel2() {
                                }

                                @Override
                                public void onDismiss2() {
                                    // If an account was created during this flow, the whole task
                                    // is cleared and the app restarts from the splash screen so it
                                    // picks up the new account; otherwise only this screen closes.
                                    if (PassManager.isIdentified(TvIabDoPaymentActivity.this) && accountCreationPending) {
                                        ToastHelper2.showTextToast(
                                                TvIabDoPaymentActivity.this,
                                                resources.getString(R.string.canal_challenge_account_creation_success),
                                                Toast.LENGTH_LONG
                                        );

                                        finishAffinity();
                                        startActivity(TvSplashActivity.createIntent(TvIabDoPaymentActivity.this));
                                    } else {
                                        finish();
                                    }
                                }
                            });
                            // The failure is tracked once the error dialog has been requested,
                            // whatever the user then does with it.
                            OmnitureTracker.trackPurchaseFailureAndroid();
                        } catch (Exception e) {
                            String errMessage = e.getMessage();
                            // Any failure while building the error dialog just closes the screen.
                            finish();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Clears the pass session, restarts the pass SDK and reloads the data; the result comes to billingListener
     */
    private void stopRepeating() {
        // The listener is registered before loadInitialChannels so the load's outcome reaches
        // billingListener, which finishes the activity on either success or error.
        PassAuth.clearSession((Context) TvIabDoPaymentActivity.this);
        PassAuth.startSdkSafely((Context) TvIabDoPaymentActivity.this);
        CacheManager.getInstance(TvIabDoPaymentActivity.this).cache.addListener(billingListener);
        CacheManager.getInstance(TvIabDoPaymentActivity.this).cache.loadInitialChannels();
    }

    private void bindBillingService() {
        // The only callers are the upgrade and reactivation branches of onCreate, so the action
        // test passes for both; billing is bound only when Google Play is available, and the
        // result arrives at serviceConnection.
        if (!TextUtils.isEmpty(productId) || "action_upgrade_tv".equals(action) || "action_reactivate_rights".equals(action)) {
            if (BillingServiceConnection.isGooglePlayAvailable(this)) {
                BillingServiceConnection.bindBillingService(this, serviceConnection);
            } else {
                // Both error dialogs finish the activity on dismiss, since no purchase can proceed
                // without the billing service.
                showErrorDialog(R.string.tv_iab_upgrade_title, R.string.dialog_not_available_error);
            }
        } else {
            showErrorDialog(R.string.tv_iab_upgrade_title, R.string.dialog_not_available_error);
        }
    }

    private void showProgressDialog(@StringRes int titleRes) {
        // Any showing dialog is dismissed first so only one is tracked in progressDialog; the new
        // one is not cancelable, so Back cannot interrupt a running step.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this, R.style.TvProgressLarge);
        progressDialog.setTitle(titleRes);
        progressDialog.setMessage(getString(R.string.dialog_loading_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    /**
     * Safe to call several times: it acts only while a dialog is showing and then drops the
     * reference.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showErrorDialog(@StringRes int titleRes, @StringRes int messageRes) {
        // Any dismissal of this dialog closes the activity, so it is used only for errors that end
        // the flow.
        DialogHelper.showDialogById(this, titleRes, messageRes, R.string.dialog_button_ok, -1, true, new DialogHelper.DialogListener() {
            @Override
            public void onPositive() { }

            @Override
            public void onNegative() { }

            @Override
            public void onCancel2() { }

            @Override
            public void onDismiss2() {
                TvIabDoPaymentActivity.this.finish();
            }
        });
    }

    /**
     * Requires a pass token; with one, subscribers have their subscriptions fetched and everyone
     * else goes straight to queryPurchases.
     */
    private void checkSubscription() {
        if (!TextUtils.isEmpty(PassManager.getPassToken(this))) {
            if (PassManager.isSubscriber(this)) {
                PassManager.WsKiss.subscriptions(this, new PassCallbackInterface.PassCallBackSubscriptions() {
                    @Override
                    public void callback(final JsonApiResponse response) {
                        // The callback touches dialogs and fields, so its work is posted to the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (response != null && response.getJson() != null) {
                                    SubscriptionData subscriptionData = GsonHolder.getGson(TvIabDoPaymentActivity.this).fromJson(response.getJson().toString(), SubscriptionData.class);

                                    // A Google Play subscription continues to queryPurchases; in
                                    // upgrade mode productId is replaced by the full label of the
                                    // first subscribed product, and that same field later goes to
                                    // launchPurchaseFlow and to tracking.
                                    if (subscriptionData.hasGoogleSubscription()) { // Subscribed through Google Play
                                        if ("action_upgrade_tv".equals(action)) { // For the action 'upgrade', the analytics tracking is to set
                                            ChannelFilter channelFilter = new ChannelFilter(TvIabDoPaymentActivity.this, subscriptionData.getFirstProductId());
                                            productId = channelFilter.getFullLabel(TvIabDoPaymentActivity.this);
                                        }
                                        queryPurchases();
                                    } else if (subscriptionData.hasAppleSubscription()) { // Subscribed through Apple
                                        dismissProgressDialog();
                                        // This dialog's OK and cancel restart from the splash
                                        // screen only if an account was created here; otherwise
                                        // nothing happens on dismissal and the activity stays
                                        // open.
                                        DialogHelper.showDialogById(TvIabDoPaymentActivity.this, R.string.item_upgrade_tv, R.string.tv_iab_error_is_already_subscriber_ios, R.string.dialog_button_ok, -1, false, new DialogHelper.DialogListener() {
                                            @Override
                                            public void onPositive(){
                                                if (accountCreationPending) {
                                                    finishAffinity();
                                                    startActivity(TvSplashActivity.createIntent(TvIabDoPaymentActivity.this));
                                                }
                                            }

                                            @Override
                                            public void onNegative(){
                                            }

                                            @Override
                                            public void onCancel2(){
                                                if (accountCreationPending) {
                                                    finishAffinity();
                                                    startActivity(TvSplashActivity.createIntent(TvIabDoPaymentActivity.this));
                                                }
                                            }

                                            @Override
                                            public void onDismiss2(){
                                            }
                                        });
                                    } else if (subscriptionData.hasAnySubscription()) { // Subscribed through another platform
                                        dismissProgressDialog();
                                        DialogHelper.showDialogById(TvIabDoPaymentActivity.this, R.string.item_upgrade_tv, R.string.tv_iab_error_is_already_subscriber_others, R.string.dialog_button_ok, -1, false, new DialogHelper.DialogListener() {
                                            @Override
                                            public void onPositive(){
                                                if (accountCreationPending) {
                                                    finishAffinity();
                                                    startActivity(TvSplashActivity.createIntent(TvIabDoPaymentActivity.this));
                                                }
                                            }

                                            @Override
                                            public void onNegative(){
                                            }

                                            @Override
                                            public void onCancel2(){
                                                if (accountCreationPending) {
                                                    finishAffinity();
                                                    startActivity(TvSplashActivity.createIntent(TvIabDoPaymentActivity.this));
                                                }
                                            }

                                            @Override
                                            public void onDismiss2(){
                                            }
                                        });
                                    } else {
                                        // The subscriptions response lists none, so the purchase
                                        // can proceed as for a non-subscriber.
                                        queryPurchases();
                                    }
                                } else { // The API call was not correct
                                    // A null response or a response without JSON is treated as a
                                    // failure and handled like the generic billing error.
                                    dismissProgressDialog();
                                    DialogHelper.showDialogById(TvIabDoPaymentActivity.this, R.string.item_upgrade_tv, R.string.iab_error_response_code_other, R.string.dialog_button_ok, -1, false, new DialogHelper.DialogListener() {
                                        @Override
                                        public void onPositive(){
                                            if (accountCreationPending) {
                                                finishAffinity();
                                                startActivity(TvSplashActivity.createIntent(TvIabDoPaymentActivity.this));
                                            }
                                        }

                                        @Override
                                        public void onNegative(){
                                        }

                                        @Override
                                        public void onCancel2(){
                                            if (accountCreationPending) {
                                                finishAffinity();
                                                startActivity(TvSplashActivity.createIntent(TvIabDoPaymentActivity.this));
                                            }
                                        }

                                        @Override
                                        public void onDismiss2(){
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            } else { // The user has PassId but is not subscriber
                queryPurchases();
            }
        } else { // If we can't check the status to pass api, let the user try again
            // Without a pass token the status cannot be checked: the positive button retries
            // creation without the cache, and the negative button or a cancel restarts the app
            // from the splash screen.
            DialogHelper.showDialogById(
                    this, R.string.item_upgrade_tv, R.string.dialog_subscription_error, R.string.open_parameters_button, R.string.dialog_retry_button, false,
                    new DialogHelper.DialogListener() {
                        @Override
                        public void onPositive() {
                            TvIabSubscriptionService.retryCreateNoCache(TvIabDoPaymentActivity.this);
                        }

                        @Override
                        public void onNegative() {
                            finishAffinity();
                            startActivity(TvSplashActivity.createIntent(TvIabDoPaymentActivity.this));
                        }

                        @Override
                        public void onCancel2() {
                            finishAffinity();
                            startActivity(TvSplashActivity.createIntent(TvIabDoPaymentActivity.this));
                        }

                        @Override
                        public void onDismiss2() {
                        }
                    }
            );
        }
    }

    /**
     * retrieve the purchases in async way
     */
    final void queryPurchases() {
        queryTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                BillingManager manager = BillingServiceConnection.getInstance().inAppBilling;
                return manager != null ? manager.getOwnedSubscriptions(TvIabDoPaymentActivity.this) : null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Retrieving the channel pack and open the google api to process with the payment
                Bundle ownedItems = (Bundle) result;

                if (ownedItems != null && ownedItems.getInt("RESPONSE_CODE", -1) == 0) {
                    // Reactivation looks only at the first owned purchase; an empty list reloads
                    // channels, an empty kissProductId links the purchase, and otherwise equal ids
                    // reload while different ids link (kiss "A" with owned "A" reloads, owned "B"
                    // links).
                    if ("action_reactivate_rights".equals(action)) {
                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        if (purchaseDataList == null || purchaseDataList.size() == 0) {
                            stopRepeating();
                        } else {
                            try {
                                JSONObject jo = new JSONObject(purchaseDataList.get(0));
                                // getString throws when a key is missing, which lands in the catch
                                // below and ends the flow with an error toast.
                                purchaseToken = jo.getString("purchaseToken");
                                productId = jo.getString("productId");

                                if (TextUtils.isEmpty(kissProductId) && !TextUtils.isEmpty(purchaseToken) && !TextUtils.isEmpty(productId)) {
                                    linkAccountAndSubscribe(purchaseToken, productId, subscriptionReceiver);
                                } else if (!TextUtils.isEmpty(kissProductId) && !TextUtils.isEmpty(purchaseToken) && !TextUtils.isEmpty(productId)) {
                                    if (productId.equals(kissProductId)) {
                                        stopRepeating();
                                    } else {
                                        linkAccountAndSubscribe(purchaseToken, productId, subscriptionReceiver);
                                    }
                                }
                            } catch (Exception e) {
                                String errMessage = e.getMessage();
                                TvIabDoPaymentActivity.this.finish();
                                ToastHelper2.showTextToast(TvIabDoPaymentActivity.this, getString(R.string.tv_iab_receive_subscription_error), Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        // Upgrade and terms modes pass the owned item list and productId to the
                        // purchase flow, whose result comes back through onActivityResult; a
                        // launch failure shows an error dialog that finishes the activity.
                        ArrayList<String> offerList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        BillingServiceConnection.getInstance().inAppBilling.launchPurchaseFlow(TvIabDoPaymentActivity.this, productId, offerList, new BillingManager.PurchaseErrorListener() {
                            @Override
                            public void onError() {
                                showErrorDialog(-1, R.string.iab_error_launch_purchase);
                            }
                        });
                    }
                } else {
                    // Reached on a null bundle or a non-zero code; the dialog restarts from splash
                    // only when an account was created in this flow.
                    dismissProgressDialog();
                    DialogHelper.showDialogById(
                            TvIabDoPaymentActivity.this, R.string.item_upgrade_tv, R.string.iab_error_response_code_other, R.string.dialog_button_ok, -1, false,
                            new DialogHelper.DialogListener() {
                                @Override
                                public void onPositive() {
                                    if (accountCreationPending) {
                                        finishAffinity();
                                        startActivity(TvSplashActivity.createIntent(TvIabDoPaymentActivity.this));
                                    }
                                }

                                @Override
                                public void onNegative() {
                                }

                                @Override
                                public void onCancel2() {
                                    if (accountCreationPending) {
                                        finishAffinity();
                                        startActivity(TvSplashActivity.createIntent(TvIabDoPaymentActivity.this));
                                    }
                                }

                                @Override
                                public void onDismiss2() {
                                }
                            }
                    );
                }
            }
        }.execute();
    }

    /**
     * Update the the subscription with the google play purchases id
     */
    private void linkAccountAndSubscribe(final String purchaseToken, final String productId, final TvIabSubscriptionService.TvIabSubscriptionReceiver receiver) {
        // Links the pass account first and accepts error code 0 or 63 only when the user data has
        // a non-empty CGA number; a token is then created, and the subscription starts in its
        // callback without inspecting the token response.
        PassApiClient.addPersonIdToAccount(
                TvIabDoPaymentActivity.this, PassManager.getPassSdkConfig(), PassManager.getPassToken(TvIabDoPaymentActivity.this),
                new PassCallbackInterface.PassCallBackAddPersonIdToAccount() {
                    @Override
                    public void callback(final AuthResponse response) {
                        if ((response.getErrorCode() == 0 || response.getErrorCode() == 63)
                                && !TextUtils.isEmpty(PassManager.getUserData(TvIabDoPaymentActivity.this).getCgaNumber())) {
                            PassManager.apiCreateToken(
                                    TvIabDoPaymentActivity.this, PassManager.getPassId(TvIabDoPaymentActivity.this),
                                    new PassCallbackInterface.PassCallBackCreateToken() {
                                        @Override
                                        public void callback(AuthResponse response) {
                                            TvIabSubscriptionService.startSubscription(TvIabDoPaymentActivity.this, purchaseToken, productId, receiver);
                                        }
                                    }
                            );
                        } else {
                            // Any other error code or a missing CGA number ends the flow with the
                            // subscription error toast.
                            dismissProgressDialog();
                            finish();
                            ToastHelper2.showTextToast(TvIabDoPaymentActivity.this, getString(R.string.tv_iab_receive_subscription_error), Toast.LENGTH_SHORT);
                        }
                    }
                }
        );
    }

    /**
     * True once an account was created in this flow or a reactivation began; it decides whether
     * dialogs restart from the splash screen and whether the account-created toast appears.
     */
    boolean accountCreationPending = false;

    /**
     * Nothing runs until the billing service connects; disconnection is ignored.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) { }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The identification check is repeated because the session may have changed while
            // binding; without it, reactivation falls back to reset and reload.
            if ("action_reactivate_rights".equals(action)) {
                if (PassManager.isIdentified(TvIabDoPaymentActivity.this)) {
                    queryPurchases();
                } else {
                    stopRepeating();
                }
            } else {
                checkSubscription();
            }
        }
    };

    /**
     * Registered only by stopRepeating; a cache update triggers another full load, and either load
     * outcome ends the activity with the matching toast.
     */
    private ChannelManager.Listener billingListener = new ChannelManager.Listener() {
        @Override
        public void onUpdated() {
            CacheManager.getInstance(TvIabDoPaymentActivity.this).cache.loadInitialChannels();
        }

        @Override
        public void onLoaded(boolean hasDataChanged) {
            // Finishes with the success toast whether or not the data changed.
            TvIabDoPaymentActivity.this.finish();
            ToastHelper2.showTextToast(TvIabDoPaymentActivity.this, TvIabDoPaymentActivity.this.getString(R.string.tv_iab_action_success), Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(int statusCode) {
            TvIabDoPaymentActivity.this.finish();
            ToastHelper2.showTextToast(TvIabDoPaymentActivity.this, TvIabDoPaymentActivity.this.getString(R.string.tv_iab_receive_subscription_error), Toast.LENGTH_SHORT);
        }
    };

    /**
     * Receives the outcome of TvIabSubscriptionService.startSubscription started in
     * linkAccountAndSubscribe.
     */
    private TvIabSubscriptionService.TvIabSubscriptionReceiver subscriptionReceiver = new TvIabSubscriptionService.TvIabSubscriptionReceiver() {
        @Override
        public void onFinalizeError() {
            // Same retry dialog as a missing pass token: the positive button retries creation
            // without the cache, and the negative button or a cancel restarts from the splash
            // screen.
            dismissProgressDialog();
            DialogHelper.showDialogById(TvIabDoPaymentActivity.this, R.string.item_upgrade_tv, R.string.dialog_subscription_error, R.string.open_parameters_button, R.string.dialog_retry_button, false,
                    new DialogHelper.DialogListener() {
                        @Override
                        public void onPositive() {
                            TvIabSubscriptionService.retryCreateNoCache(TvIabDoPaymentActivity.this);
                        }

                        @Override
                        public void onNegative() {
                            finishAffinity();
                            startActivity(TvSplashActivity.createIntent(TvIabDoPaymentActivity.this));
                        }

                        @Override
                        public void onCancel2() {
                            finishAffinity();
                            startActivity(TvSplashActivity.createIntent(TvIabDoPaymentActivity.this));
                        }

                        @Override
                        public void onDismiss2() {

                        }
                    }
            );
        }

        @Override
        public void onMainActivityStart(final AuthInfo authInfo) {
            DialogHelper.showDialogById(
                    TvIabDoPaymentActivity.this, R.string.item_upgrade_tv, R.string.dialog_subscription_success, R.string.dialog_button_ok, -1,
                    false, new DialogHelper.DialogListener() {
                        @Override
                        public void onPositive() {
                            OmnitureTracker.trackPurchaseConfirmation(TvIabDoPaymentActivity.this, productId, purchaseToken);
                        }

                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onCancel2() {

                        }

                        @Override
                        public void onDismiss2() {
                            finishAffinity();
                            startActivity(TvMainActivity.createIntent(TvIabDoPaymentActivity.this, authInfo));
                        }
                    }
            );
        }

        @Override
        public void onSplashActivityStart(final boolean createAccount) {
            // The message depends on whether an account was just created; dismissal restarts the
            // app from the splash screen.
            int subTitle = createAccount ? R.string.dialog_subscription_success : R.string.dialog_subscription_success_subscriber;
            DialogHelper.showDialogById(
                    TvIabDoPaymentActivity.this, R.string.item_upgrade_tv, subTitle, R.string.dialog_button_ok, -1,
                    false, new DialogHelper.DialogListener() {
                        @Override
                        public void onPositive() {
                            OmnitureTracker.trackPurchaseConfirmation(TvIabDoPaymentActivity.this, productId, purchaseToken);
                        }

                        @Override
                        public void onNegative() {

                        }

                        @Override
                        public void onCancel2() {

                        }

                        @Override
                        public void onDismiss2() {
                            finishAffinity();
                            startActivity(TvSplashActivity.createIntent(TvIabDoPaymentActivity.this));
                        }
                    }
            );
        }
    };
}
