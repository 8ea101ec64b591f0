/*
 * Drives BillingManager through BillingServiceConnection, bound to the InAppBillingService class
 * registered in setUp. setUp gives that service's binder to bindService calls with the billing
 * intent, binds, and idles the main looper before it takes the manager from the connection
 * singleton. Tests query prices, restore, and run purchases: runPurchaseScreen starts
 * PurchaseActivity from the PendingIntent the manager sent, and ownership is then read back from
 * the manager. tearDown unbinds with the same listener and resets the service's state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

/** The billing layer against the stand-in store, bound through the intent the app binds. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private Activity activity;
    private BillingManager billing;
    /**
     * Counts PurchaseErrorListener calls; it starts at 0 because each test gets a new instance.
     */
    private int errors;
    /**
     * Result code of the last purchase screen that runPurchaseScreen ran.
     */
    private int screenResult;

    /**
     * An empty connection callback; the same instance must be passed to bind and to unbind.
     */
    private final ServiceConnection listener = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final BillingManager.PurchaseErrorListener errorListener = new BillingManager.PurchaseErrorListener() {
        @Override
        public void onError() {
            errors++;
        }
    };

    @Before
    public void setUp() {
        // Built from the same action and package the app binds with; Robolectric returns the
        // registered binder for bindService calls with an equal intent.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        IBinder store = Robolectric.setupService(InAppBillingService.class).onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingServiceConnection.bindBillingService(activity, listener);
        // Robolectric delivers onServiceConnected through the main looper, so idling it lets the
        // connection set up its manager before the next line reads inAppBilling.
        shadowOf(Looper.getMainLooper()).idle();
        billing = BillingServiceConnection.getInstance().inAppBilling;
    }

    @After
    public void tearDown() {
        BillingServiceConnection.unbindBillingService(activity, listener);
        InAppBillingService.reset();
    }

    /** Runs the store's purchase screen that the app's buy request opened; returns its result data. */
    private Intent runPurchaseScreen() {
        // Takes the last startIntentSenderForResult request that the buy call made and checks its
        // request code, 2002.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(2002, request.requestCode);
        PendingIntent buy = ((RoboIntentSender) request.intentSender).getPendingIntent();
        // Creating the activity from the pending intent's saved intent is enough: the screen sets
        // its result code and result intent during create, and they are read from its shadow.
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(buy).getSavedIntent()).create().get();
        screenResult = shadowOf(screen).getResultCode();
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void skuDetailsGiveTheCataloguePrices() {
        billing.querySubscriptions(activity, false);

        // The two resource arrays are parallel: the SKU at index 7 is product_internet_sport_3,
        // and its price is at index 7 of the price array.
        String[] skus = activity.getResources().getStringArray(R.array.store_standin_skus);
        int[] prices = activity.getResources().getIntArray(R.array.store_standin_price_micros);
        assertTrue(billing.hasProducts());
        assertEquals(prices[7], billing.getPriceMicros(activity.getString(R.string.product_internet_sport_3)));
        assertEquals(skus[7], activity.getString(R.string.product_internet_sport_3));
        assertEquals(prices[8], billing.getPriceMicros(activity.getString(R.string.product_internet_mseries_0)));
        assertEquals("EUR", billing.getPriceCurrencyCode(activity.getString(R.string.product_internet_0)));
        // Only the requested set is asked for: the channel SKUs are not known yet.
        assertEquals(-1, billing.getPriceMicros(activity.getString(R.string.product_ch_internet_0)));
    }

    @Test
    public void restoreFindsNothingOwned() {
        // Restore loads the channel SKUs too, so product_ch_internet_cplus_3 gets a price here,
        // whereas it stayed at -1 after querySubscriptions.
        BillingServiceConnection.restorePurchases(activity);
        Bundle owned = billing.getOwnedSubscriptions(activity);

        assertTrue(billing.getPriceMicros(activity.getString(R.string.product_ch_internet_cplus_3)) > 0);
        // A response code of 0 with empty data and item lists means the query succeeded and
        // nothing is owned.
        assertEquals(0, owned.getInt("RESPONSE_CODE"));
        assertTrue(owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
        assertTrue(owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    @Test
    public void unpaidStoreCancelsThePurchase() {
        // No purchase was set with setNextPurchase, so the screen cancels: RESULT_CANCELED and
        // RESPONSE_CODE 1, with no purchase data. The error listener is not called for it.
        billing.launchPurchaseFlow(activity, activity.getString(R.string.product_internet_1), new ArrayList<String>(), errorListener);
        Intent result = runPurchaseScreen();

        assertEquals(0, errors);
        assertEquals(Activity.RESULT_CANCELED, screenResult);
        assertEquals(1, result.getIntExtra("RESPONSE_CODE", 0));
        assertNull(result.getStringExtra("INAPP_PURCHASE_DATA"));
        assertTrue(billing.getOwnedSubscriptions(activity).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void purchaseSetByTheTestIsReturnedAndOwned() throws Exception {
        String sku = activity.getString(R.string.product_internet_1);
        // setNextPurchase makes the next purchase screen return a purchase carrying this token.
        InAppBillingService.setNextPurchase("token-1");
        billing.launchPurchaseFlow(activity, sku, null, errorListener);
        Intent result = runPurchaseScreen();

        assertEquals(Activity.RESULT_OK, screenResult);
        assertEquals(0, result.getIntExtra("RESPONSE_CODE", -1));
        // The purchase data is JSON holding the bought productId and the purchaseToken that was
        // set.
        JSONObject purchase = new JSONObject(result.getStringExtra("INAPP_PURCHASE_DATA"));
        assertEquals(sku, purchase.getString("productId"));
        assertEquals("token-1", purchase.getString("purchaseToken"));
        ArrayList<String> items = billing.getOwnedSubscriptions(activity).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        assertEquals(1, items.size());
        assertEquals(sku, items.get(0));
    }

    @Test
    public void upgradeWithOwnedSkusReplacesThem() {
        InAppBillingService.setNextPurchase("token-1");
        billing.launchPurchaseFlow(activity, activity.getString(R.string.product_internet_1), null, errorListener);
        runPurchaseScreen();
        // These owned SKUs are passed to the next purchase as the ones it replaces.
        ArrayList<String> owned = billing.getOwnedSubscriptions(activity).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

        String upgrade = activity.getString(R.string.product_internet_sport_3);
        InAppBillingService.setNextPurchase("token-2");
        billing.launchPurchaseFlow(activity, upgrade, owned, errorListener);
        runPurchaseScreen();

        // After the upgrade only the new SKU is owned: the old one was replaced, not kept next to
        // it.
        ArrayList<String> items = billing.getOwnedSubscriptions(activity).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        assertEquals(1, items.size());
        assertEquals(upgrade, items.get(0));
    }

    @Test
    public void skuUnknownToTheStoreReportsAnError() {
        // An unknown SKU fails before any screen starts: the listener is called once, no intent
        // sender request is recorded, and no products are loaded.
        billing.launchPurchaseFlow(activity, "no_such_sku", null, errorListener);

        assertEquals(1, errors);
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(billing.hasProducts());
    }

    @Test
    public void playServicesAreReportedMissingWithoutThrowing() {
        // Needs the play-services version meta-data in the manifest, else GooglePlayServicesUtil throws.
        assertFalse(BillingServiceConnection.isGooglePlayAvailable(activity));
    }
}
