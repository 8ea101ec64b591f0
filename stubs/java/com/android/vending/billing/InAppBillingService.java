// Stand-in for the Play Store's in-app billing service (intent com.android.vending.billing.InAppBillingService.BIND),
// which can't be had here. It answers "unpaid": SKU details from the app's catalogue resources (store_standin_*,
// one price per product_* SKU), no owned purchases, and a buy intent whose result is "canceled"; only a test's own
// call to setNextPurchase makes the next purchase screen return a purchase. Nothing in the app calls the hooks.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;

import com.pelvenix.android.canal.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import unnamed.BillingService;

public class InAppBillingService extends Service {

    // Billing API response codes.
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_UNAVAILABLE = 4;

    /** Owned subscriptions: purchase data JSON, in purchase order. */
    static final ArrayList<String> owned = new ArrayList<>();

    /** Token of the next purchase; null (the store's answer) means the purchase screen is canceled. */
    private static String nextPurchaseToken;

    /** Test hook: the next purchase screen returns a purchase with this token instead of "canceled". */
    public static void setNextPurchase(String purchaseToken) {
        nextPurchaseToken = purchaseToken;
    }

    /** Test hook: back to the unpaid store (nothing owned, next purchase canceled). */
    public static void reset() {
        nextPurchaseToken = null;
        owned.clear();
    }

    static String takeNextPurchase() {
        String token = nextPurchaseToken;
        nextPurchaseToken = null;
        return token;
    }

    private final BillingService.Stub binder = new BillingService.Stub() {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            ArrayList<String> requested = skusBundle != null ? skusBundle.getStringArrayList("ITEM_ID_LIST") : null;
            Resources resources = getResources();
            String[] skus = resources.getStringArray(R.array.store_standin_skus);
            int[] prices = resources.getIntArray(R.array.store_standin_price_micros);
            String currency = resources.getString(R.string.store_standin_currency);
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.FRANCE);
            format.setCurrency(Currency.getInstance(currency));
            for (int i = 0; requested != null && i < skus.length; i++) {
                if (!requested.contains(skus[i]))
                    continue;
                try {
                    details.add(new JSONObject()
                            .put("productId", skus[i])
                            .put("type", type)
                            .put("price", format.format(prices[i] / 1000000.0))
                            .put("price_amount_micros", prices[i])
                            .put("price_currency_code", currency)
                            .put("title", skus[i])
                            .put("description", "")
                            .toString());
                } catch (JSONException ignored) {
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return buyIntent(packageName, sku, null, developerPayload);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (String data : owned) {
                items.add(PurchaseActivity.productId(data));
                // The stand-in holds no signing key: purchases come unsigned.
                signatures.add("");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
            return buyIntent(packageName, newSku, oldSkus, developerPayload);
        }
    };

    /** A pending intent for the purchase screen of a SKU of the catalogue, else ITEM_UNAVAILABLE. */
    private Bundle buyIntent(String packageName, String sku, List<String> oldSkus, String developerPayload) {
        Bundle bundle = new Bundle();
        List<String> skus = Arrays.asList(getResources().getStringArray(R.array.store_standin_skus));
        if (!skus.contains(sku)) {
            bundle.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return bundle;
        }
        Intent intent = new Intent(this, PurchaseActivity.class)
                .putExtra(PurchaseActivity.EXTRA_PACKAGE, packageName)
                .putExtra(PurchaseActivity.EXTRA_SKU, sku)
                .putExtra(PurchaseActivity.EXTRA_PAYLOAD, developerPayload)
                .putStringArrayListExtra(PurchaseActivity.EXTRA_OLD_SKUS, oldSkus != null ? new ArrayList<>(oldSkus) : null);
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
