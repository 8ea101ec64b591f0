/*
 * Runs the steps that follow sign-in for a subscription purchase. onResult receives a status code;
 * for the accepted codes it records the OAuth2 flag, tracks the registration, checks the account's
 * existing subscriptions and then calls restorePurchases. restorePurchases asks BillingManager for
 * owned subscriptions on a background thread, then finalizes an owned purchase, reports success,
 * or launches a purchase flow with this object as its listener. addPersonIdToAccount links the
 * purchase to the account and uses ItemRouter to open either the finalize screen or the
 * subscription error screen. The Listener hears about completion, success and errors, and the
 * shared dialog field lets each restore-related warning replace the previous one.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.R;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.response.JsonApiResponse;
import fr.evrenex.cansso.sdkandroid.ws.PassApiClient;

import java.util.ArrayList;

import org.json.JSONObject;

public final class PurchaseFlow implements BillingManager.PurchaseErrorListener, PassAuth.ResultListener {

    /**
     * Within this class, onComplete(true) is passed when onResult stops without restoring, and
     * onComplete(false) is passed just before the subscription check and the restore.
     */
    public interface Listener {
        void onSuccess();

        void onError(boolean notified);

        void onComplete(boolean willBeRestored);
    }

    final Activity activity;
    final BillingManager billing;
    /**
     * When this is empty or null, any owned subscription is finalized. Otherwise it is compared
     * with the owned product id and passed to launchPurchaseFlow.
     */
    String expectedProductId;
    /**
     * When true, restorePurchases examines the owned purchase data; when false, it launches a
     * purchase flow with the owned item list.
     */
    boolean inAppPurchase;
    final Listener listener;
    /**
     * Holds the last dialog shown by the subscription check or by the restore failure path, so a
     * new one first dismisses the one still showing.
     */
    AlertDialog dialog;

    /**
     * Records whether the user was signed in at construction. The first later check that finds the
     * user signed in while this is still false shows the toast_expired_texte toast and sets it to
     * true, so that toast appears at most once.
     */
    boolean identified;

    public PurchaseFlow(final Activity activity,
                        final BillingManager billing,
                        final String expectedProductId,
                        final boolean inAppPurchase,
                        final Listener listener) {
        this.activity = activity;
        this.billing = billing;
        this.expectedProductId = expectedProductId;
        this.inAppPurchase = inAppPurchase;
        this.listener = listener;
        this.identified = PassManager.isIdentified(activity);
    }

    @Override
    public void onResult(final int passStatus) {
        // The first group of codes goes on to the restore path. The second group ends the flow
        // with onComplete(true) and nothing else. Any other code also ends with onComplete(true)
        // and shows the generic error with the code appended; for example, status 7 shows the
        // message followed by a blank line and "Code : 7".
        switch (passStatus) {
            case -1:
            case 2058:
            case 2068:
            case 2098:
            case 2458:
            case 2548:
                break;
            case 0:
            case 2052:
            case 2053:
            case 2054:
                if (listener != null) {
                    listener.onComplete(true);
                }
                return;
            default:
                // Generic error
                if (listener != null) {
                    listener.onComplete(true);
                }
                // Any exception from building or showing the dialog is swallowed, so the status
                // callback does not fail because of it.
                try {
                    final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MobileDialog)
                            .create();
                    dialog.setMessage(activity.getString(R.string.error_generic) + "\n\nCode : " + passStatus);
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity
                            .getString(R.string.close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int i) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } catch (final Exception ignored) {
                }
                return;
        }
        // Among the codes that reach this point, only 2548 sets the OAuth2-connected preference to
        // true; -1, 2058, 2068, 2098 and 2458 set it to false.
        if (passStatus == 2548) {
            AppPreferences.setOauth2Connected(activity, true);
        } else {
            AppPreferences.setOauth2Connected(activity, false);
        }

        TrackingHelper.trackEvent(activity, "af_complete_registration");
        if (listener != null) {
            // The listener is told before the asynchronous subscription check, so
            // onComplete(false) comes before any later success or error call.
            listener.onComplete(false);
        }

        // now we verify if the subscription was on google or apple, we display appropriate message.
        if (PassManager.isSubscriber(activity)) {

            // For a subscriber, the account's subscriptions are fetched and parsed into
            // SubscriptionData. A null response or null JSON ends the flow with no restore and no
            // listener call.
            PassManager.WsKiss.subscriptions(activity, new PassCallbackInterface.PassCallBackSubscriptions() {

                @Override
                public void callback(JsonApiResponse arg0) {
                    if (arg0 != null && arg0.getJson() != null) {

                        // parsing our json string returned from webservice to our SubscriptionData object
                        SubscriptionData sd = GsonHolder.getGson(activity).fromJson(arg0.getJson().toString(), SubscriptionData.class);

                        // Without a Google subscription, warn instead of restoring
                        if (!sd.hasGoogleSubscription()) {
                            // An account without a Google subscription gets the apple_warning
                            // dialog if it has an Apple subscription, or the consommateur_warning
                            // dialog if it has any other subscription. Both return without
                            // restoring, and the listener is not called.
                            if (sd.hasAppleSubscription()) {
                                try {
                                    if (dialog != null) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    dialog = new AlertDialog.Builder(
                                            activity, R.style.MobileDialog).create();
                                    dialog.setMessage(activity
                                            .getString(R.string.apple_warning));
                                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity
                                            .getString(R.string.close), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int i) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                } catch (Exception e) {
                                }
                                return;
                            } else if (sd.hasAnySubscription()) {
                                try {
                                    if (dialog != null) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    dialog = new AlertDialog.Builder(
                                            activity, R.style.MobileDialog).create();
                                    dialog.setMessage(activity
                                            .getString(R.string.consommateur_warning));
                                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity
                                            .getString(R.string.close), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int i) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                } catch (Exception e) {
                                }
                                return;
                            }
                        }
                        // Reached when the account has a Google subscription or has no
                        // subscription at all.
                        restorePurchases();
                    }
                }
            });
        } else {
            restorePurchases();
        }

    }

    public void restorePurchases() {
        // The owned-subscription query runs in doInBackground, off the main thread. Its result is
        // handled in onPostExecute on the main thread, which shows the dialogs and calls the
        // listener. A null billing gives a null bundle and therefore the ws_error_msg dialog.
        new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... params) {
                return billing != null ? billing.getOwnedSubscriptions(activity)
                        : null;
            }

            @Override
            protected void onPostExecute(Bundle ownedItems) {
                // A missing RESPONSE_CODE reads as -1, so only an explicit 0 counts as success.
                // This also means billing is non-null inside this branch.
                if (ownedItems != null && ownedItems.getInt("RESPONSE_CODE", -1) == 0) {
                    if (inAppPurchase) {
                        ArrayList<String> purchaseDataList = ownedItems
                                .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        // No owned purchase data means there is nothing to restore, and this is
                        // reported as success.
                        if (purchaseDataList == null
                                || purchaseDataList.size() == 0) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } else {
                            // We have an active current subscription, we must be sure it is the good one.
                            try {
                                // Only the first purchase in the list is examined.
                                JSONObject subsObj = new JSONObject(purchaseDataList.get(0));
                                String token = subsObj.getString("purchaseToken");
                                String skuPurchased = subsObj.getString("productId");
                                // 1. No expected product: finalize the owned subscription
                                if (TextUtils.isEmpty(expectedProductId) &&
                                        !TextUtils.isEmpty(token) && !TextUtils.isEmpty(skuPurchased)) {
                                    addPersonIdToAccount(token, skuPurchased);
                                }

                                // 2. Else, if the owned sku is not the expected one, we need to update subscription
                                else if (!TextUtils.isEmpty(expectedProductId) &&
                                        !TextUtils.isEmpty(token) && !TextUtils.isEmpty(skuPurchased)) {
                                    // If the owned product matches the expected one, this reports
                                    // success without calling the account service. If they differ,
                                    // for example expected "a" and owned "b", it calls
                                    // addPersonIdToAccount with the token and "b". If the token or
                                    // product id is empty, neither branch runs and the listener
                                    // receives nothing.
                                    if (skuPurchased.equals(expectedProductId)) {
                                        if (listener != null) {
                                            listener.onSuccess();
                                        }
                                    } else {
                                        addPersonIdToAccount(token, skuPurchased);
                                    }
                                }
                            } catch (Exception e) {
                                // Reached when the purchase JSON cannot be parsed or lacks
                                // purchaseToken or productId. The user sees failure_error_msg and
                                // the listener gets onError(true).
                                if (listener != null) {
                                    listener.onError(true);
                                }
                                ToastHelper2.showTextToast(activity,
                                        activity.getString(R.string.failure_error_msg), Toast.LENGTH_SHORT);
                            }
                        }
                    } else {
                        ArrayList<String> skuDetailsList = ownedItems
                                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        // This object is passed as the listener for the purchase flow, together
                        // with the expected product and the owned item list.
                        billing.launchPurchaseFlow(activity, expectedProductId,
                                skuDetailsList, PurchaseFlow.this);
                    }
                } else {
                    try {
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        dialog = new AlertDialog.Builder(activity, R.style.MobileDialog)
                                .create();
                        dialog.setMessage(activity.getString(R.string.ws_error_msg));
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity
                                .getString(R.string.close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } catch (Exception ignored) {
                    }
                }

            }

        }.execute();
    }

    @Override
    public void onIntentResult(final Intent intent) {
        if (intent != null) {
            // A missing RESPONSE_CODE reads as 0, so it is handled the same way as -1 and 0: the
            // purchase data is parsed and linked to the account.
            int intentResponse = intent.getIntExtra("RESPONSE_CODE", 0);
            String intentData = intent.getStringExtra("INAPP_PURCHASE_DATA");
            switch (intentResponse) {
                case -1:
                case 0:
                    try {
                        // The data string is parsed once for each field. optString gives an empty
                        // string for a missing field, and those empty values are still passed on;
                        // any parsing failure gives onError(true).
                        addPersonIdToAccount(new JSONObject(intentData)
                                .optString("purchaseToken"), new JSONObject(intentData)
                                .optString("productId"));
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onError(true);
                        }
                    }
                    break;
                // Code 1 only calls onError(true). Every other code also records a purchase
                // failure with OmnitureTracker.
                case 1:
                    if (listener != null) {
                        listener.onError(true);
                    }
                    break;
                default:
                    // track subscription fail
                    OmnitureTracker.trackPurchaseFailureAndroid();
                    if (listener != null) {
                        listener.onError(true);
                    }
                    break;
            }
        } else {
            // No result data: display a warn
            showErrorDialog();

            // showErrorDialog also calls onError(false) when the dialog is dismissed, so a null
            // intent gives onError(true) now and onError(false) later.
            if (listener != null) {
                listener.onError(true);
            }
        }
        // Runs after every branch, so a user who signed in during the purchase sees the toast
        // once.
        if (PassManager.isIdentified(activity) && !identified) {
            identified = true;
            ToastHelper2.showTextToast(activity,
                    activity.getString(R.string.toast_expired_texte), Toast
                            .LENGTH_LONG);
        }
    }
    /**
     * Sends the current pass token, with the SDK config from PassAuth, to the account service.
     * Error codes 0 and 63 count as success. Then an empty getCgaNumber opens the subscription
     * error screen; otherwise a new token is requested and, whatever that response is, the
     * finalize screen opens with this purchase token and product id. Any other code opens the
     * subscription error screen.
     */
    final void addPersonIdToAccount(final String purchaseToken, final String productId) {
        PassApiClient.addPersonIdToAccount(activity, PassAuth.buildSdkConfig(activity), PassManager.getPassToken(activity),
                new PassCallbackInterface.PassCallBackAddPersonIdToAccount() {

                    @Override
                    public void callback(AuthResponse arg0) {
                        // we verify error_code to start subscription route if ok
                        if (arg0.getErrorCode() == 0 || arg0.getErrorCode() == 63) {
                            if (TextUtils.isEmpty(PassManager.getUserData(activity).getCgaNumber())) {
                                ItemRouter
                                        .getInstance()
                                        .startSubscriptionError(activity, MainActivity.class);
                            } else {
                                PassManager.apiCreateToken(activity,
                                        PassManager.getPassId(activity),
                                        new PassCallbackInterface.PassCallBackCreateToken() {
                                            @Override
                                            public void callback(AuthResponse arg0) {
                                                ItemRouter.getInstance().startInappSubscriptionFinalize(activity, MainActivity.class, purchaseToken, productId);
                                                if (listener != null) {
                                                    // The finalize path reports through onError(false),
                                                    // not onSuccess.
                                                    listener.onError(false);
                                                }

                                            }
                                        });
                            }
                        } else {
                            // Otherwise we send the user to subscription route.
                            ItemRouter
                                    .getInstance()
                                    .startSubscriptionError(activity, MainActivity.class);
                        }

                    }
                });
    }
    @Override
    public void onError() {
        // Shows the billing_inactive_msg dialog; the listener hears onError(false) only when that
        // dialog is dismissed.
        showErrorDialog();
    }

    private void showErrorDialog() {
        try {
            // This uses a local dialog, not the field, so the restore warnings neither replace it
            // nor dismiss it.
            final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MobileDialog).create();
            dialog.setMessage(activity.getString(R.string.billing_inactive_msg));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity
                    .getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });
            // The dismiss listener runs on any dismissal, including the close button, so
            // onError(false) is called once for each dialog shown. If showing the dialog throws,
            // the listener is not called.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    if (PassManager.isIdentified(activity) && !identified) {
                        identified = true;
                        ToastHelper2.showTextToast(activity,
                                activity.getString(R.string.toast_expired_texte), Toast
                                        .LENGTH_LONG);
                    }
                    if (listener != null) {
                        listener.onError(false);
                    }
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

}
