// Stand-in for the Play Store's purchase screen (the target of the stand-in store's BUY_INTENT): it finishes at
// once, "canceled" (RESPONSE_CODE 1), unless a test called InAppBillingService.setNextPurchase; then it returns
// that purchase (RESPONSE_CODE 0, INAPP_PURCHASE_DATA, an empty INAPP_DATA_SIGNATURE) and the store owns it.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class PurchaseActivity extends Activity {

    static final String EXTRA_PACKAGE = "packageName";
    static final String EXTRA_SKU = "sku";
    static final String EXTRA_PAYLOAD = "developerPayload";
    static final String EXTRA_OLD_SKUS = "oldSkus";

    static String productId(String purchaseData) {
        try {
            return new JSONObject(purchaseData).getString("productId");
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent();
        String token = InAppBillingService.takeNextPurchase();
        if (token == null) {
            result.putExtra("RESPONSE_CODE", InAppBillingService.RESULT_USER_CANCELED);
            setResult(RESULT_CANCELED, result);
        } else {
            String data;
            try {
                // The purchase data always gets purchaseState 0 and autoRenewing true, whatever
                // the SKU's type, and it carries no orderId. The Play Store fills these fields
                // from the real order.
                data = new JSONObject()
                        .put("packageName", request.getStringExtra(EXTRA_PACKAGE))
                        .put("productId", request.getStringExtra(EXTRA_SKU))
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", request.getStringExtra(EXTRA_PAYLOAD))
                        .put("purchaseToken", token)
                        .put("autoRenewing", true)
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // A replacing subscription (API 5) ends the old ones.
            ArrayList<String> oldSkus = request.getStringArrayListExtra(EXTRA_OLD_SKUS);
            for (int i = InAppBillingService.owned.size() - 1; oldSkus != null && i >= 0; i--) {
                if (oldSkus.contains(productId(InAppBillingService.owned.get(i))))
                    InAppBillingService.owned.remove(i);
            }
            InAppBillingService.owned.add(data);
            result.putExtra("RESPONSE_CODE", InAppBillingService.RESULT_OK);
            result.putExtra("INAPP_PURCHASE_DATA", data);
            result.putExtra("INAPP_DATA_SIGNATURE", "");
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
