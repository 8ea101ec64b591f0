/*
 * Runs PurchaseFlow end to end under Robolectric against a billing service bound through the app's
 * own BillingServiceConnection. setUp registers an InAppBillingService binder for the store's bind
 * intent, binds it, lets the connection settle, and then reads the bound billing object. Each test
 * builds a flow, calls restorePurchases, and, where the flow goes on to buy, feeds it the purchase
 * screen's result via runStoreScreen. Listener callbacks are collected in outcomes, so their order
 * is checked too. Sign-in state lives in PassManager and is cleared before and after each test,
 * and tearDown unbinds the service and calls InAppBillingService.reset().
 */
package unnamed;

import static unnamed.TvPages.idle;
import static unnamed.TvPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.pelvenix.android.canal.MainActivity;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import stubs.backend.BackendServer;

/**
 * The purchase step after sign-in (restore, store purchase, account link) against the stand-in
 * store, which answers unpaid unless the test sets a purchase, and the stand-in login service.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {

    private Context context;
    private Activity activity;
    private BillingManager billing;
    private String sku;
    /**
     * Each callback appends one entry, such as "success", "error true" or "complete false", so a
     * whole run compares as one string like "[error true]".
     */
    private final List<String> outcomes = new ArrayList<>();

    /**
     * Only needed to satisfy the bind and unbind calls; the tests read the bound service from
     * BillingServiceConnection.getInstance(), not from these callbacks.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final PurchaseFlow.Listener listener = new PurchaseFlow.Listener() {
        @Override
        public void onSuccess() {
            outcomes.add("success");
        }

        @Override
        public void onError(boolean notified) {
            outcomes.add("error " + notified);
        }

        @Override
        public void onComplete(boolean willBeRestored) {
            outcomes.add("complete " + willBeRestored);
        }
    };

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PassAuth.initSdk(context);
        // Starts every test signed out; only the linking test signs in, through signIn.
        PassManager.setAuthResponse(context, null);
        // Robolectric hands out a binder only for an intent registered on the shadow application,
        // so this action and package must match the intent the app's binding code builds, or
        // bindBillingService gets nothing.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        IBinder store = Robolectric.setupService(InAppBillingService.class).onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingServiceConnection.bindBillingService(activity, connection);
        // Lets the pending connection callback run, so inAppBilling is set before it is read.
        idle(0);
        billing = BillingServiceConnection.getInstance().inAppBilling;
        sku = context.getString(R.string.product_internet_1);
    }

    @After
    public void tearDown() {
        BillingServiceConnection.unbindBillingService(activity, connection);
        InAppBillingService.reset();
        PassManager.setAuthResponse(context, null);
    }

    /**
     * The store holds nothing by default, and with this flag set, restore ends with a single
     * onSuccess; waitFor polls until the first callback arrives.
     */
    @Test
    public void restoreWithNothingOwnedSucceeds() {
        new PurchaseFlow(activity, billing, sku, true, listener).restorePurchases();

        waitFor(() -> outcomes.isEmpty() ? null : outcomes);
        assertEquals("[success]", outcomes.toString());
    }

    @Test
    public void unpaidStoreEndsInAnError() {
        // With the flag false and nothing to restore, the flow sends a buy request. The store
        // screen then answers unpaid, which must give onError(true) and start no activity.
        PurchaseFlow flow = new PurchaseFlow(activity, billing, sku, false, listener);
        flow.restorePurchases();
        flow.onIntentResult(runStoreScreen(activity));

        assertEquals("[error true]", outcomes.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A signed-in user plus a purchase set on the store must start MainActivity with the finalize
     * action, the store token and the product id. The listener then gets onError(false).
     */
    @Test
    public void purchaseSetInTheStoreIsLinkedThenFinalized() {
        signIn("visiteur@example.com", "visiteur-2024");
        InAppBillingService.setNextPurchase("iab-token-2");
        PurchaseFlow flow = new PurchaseFlow(activity, billing, sku, false, listener);
        flow.restorePurchases();
        flow.onIntentResult(runStoreScreen(activity));

        // Polled because the finalize intent is started only after the asynchronous account link.
        Intent finalize = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), finalize.getComponent().getClassName());
        assertEquals("finalizeInappSubscription", finalize.getAction());
        assertEquals("iab-token-2", finalize.getStringExtra("inappSubscriptionIabToken"));
        assertEquals(sku, finalize.getStringExtra("inappSubscriptionIabProductId"));
        assertEquals("[error false]", outcomes.toString());
    }

    /** Signs in as the app's login screens do (apiLogin, then the answer is kept). */
    private void signIn(String email, String password) {
        // Carries the login answer out of the callback so waitFor can poll for it.
        final AtomicReference<AuthResponse> answer = new AtomicReference<>();
        PassManager.apiLogin(context, email, password, new PassCallbackInterface.PassCallBackLogin() {
            @Override
            public void callback(AuthResponse authResponse) {
                answer.set(authResponse);
            }
        });
        // Fails the test at once if login was refused; the answer is then saved as the login
        // screens do.
        assertTrue(waitFor(answer::get).isSuccess());
        PassManager.setAuthResponse(context, answer.get());
    }

    /** Runs the store's purchase screen the flow's buy request opened; returns its result data. */
    public static Intent runStoreScreen(Activity activity) {
        // The flow must have launched the buy intent sender with request code 2002, and its
        // PendingIntent must have started PurchaseActivity.
        ShadowActivity.IntentSenderRequest request = waitFor(() -> shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(2002, request.requestCode);
        PendingIntent buy = ((RoboIntentSender) request.intentSender).getPendingIntent();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Builds the purchase screen from the intent saved in the PendingIntent and creates it.
        // Whatever result it set while being created is handed back for onIntentResult.
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(buy).getSavedIntent()).create().get();
        return shadowOf(screen).getResultIntent();
    }

}
