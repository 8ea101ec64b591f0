/*
 * Drives the TV payment screen as a signed-out user: it accepts the terms, creates an account,
 * reaches the store's purchase request, and hands the store's result back. Backend setup runs once
 * per class. Each test then sets a TV mode, a start configuration and a store binding, which
 * tearDown undoes. A test calls payUntilTheStore first, then runStoreScreen, then
 * onActivityResult, because each step reads what the previous one left on the payment activity's
 * shadow. The public static helpers read the started-service queue, start and stop the
 * subscription service, and query kiss so other code can check the same outcomes.
 */
package com.pelvenix.android.tv.inapp;

import static unnamed.TvPages.idle;
import static unnamed.TvPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.tv.activities.TvAccountActivity;
import com.pelvenix.android.tv.activities.TvCreateAccountActivity;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.JsonApiResponse;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import stubs.backend.BackendServer;
import unnamed.ApiServices;
import unnamed.AppPreferences;
import unnamed.BillingServiceConnection;
import unnamed.ConfigHolder;
import unnamed.GsonHolder;
import unnamed.PassAuth;
import unnamed.ScreenUtils;
import unnamed.StartConfig;
import unnamed.SubscriptionData;

/**
 * The TV purchase journey from the payment screen (terms accepted, account created) to the store,
 * against the stand-in store and backend: unpaid, and with a purchase the test sets in the store.
 */
@RunWith(RobolectricTestRunner.class)
public class TvIabDoPaymentActivityTest {

    private Context context;
    private Activity host;
    private String sku;

    /**
     * Its callbacks do nothing; the same instance is passed to bindBillingService and
     * unbindBillingService so tearDown undoes exactly the binding the setup made.
     */
    private final ServiceConnection packPage = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Before
    public void onATvSignedOutWithTheStoreBound() {
        context = RuntimeEnvironment.getApplication();
        // The device reports television UI mode from here on, before any of the app's setup calls
        // below run.
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        ScreenUtils.init(context);
        PassAuth.initSdk(context);
        // Clearing the stored auth response leaves the user signed out, which is why the payment
        // screen asks for the terms and then account creation.
        PassManager.setAuthResponse(context, null);
        // The start configuration, kept as the splash keeps it (it gives the authenticate URL).
        StartConfig start = ApiServices.getCanalService(context)
                .getStart(context.getString(R.string.url_start).replace("{device}", ScreenUtils.appName))
                .toBlocking().first().get(0);
        // The configuration is set both in the static holder and in the preferences, so code
        // reading either source finds it.
        ConfigHolder.config = start;
        AppPreferences.setStart(context, start);
        // The store, bound as the pack page binds it before opening the payment screen.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // setupService creates the service, and its binder is registered for this exact intent, so
        // a bindService call with that intent connects to this instance.
        IBinder store = Robolectric.setupService(InAppBillingService.class).onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        BillingServiceConnection.bindBillingService(host, packPage);
        idle(0);
        // The product the payment screen is opened for; the purchase test later expects it back in
        // the subscription service's extras.
        sku = context.getString(R.string.product_internet_1);
    }

    @After
    public void tearDown() {
        BillingServiceConnection.unbindBillingService(host, packPage);
        // Resetting the store keeps a purchase set by one test through setNextPurchase from
        // reaching the next test.
        InAppBillingService.reset();
        PassManager.setAuthResponse(context, null);
    }

    @Test
    public void unpaidStoreEndsThePaymentWithoutSubscription() {
        TvIabDoPaymentActivity payment = payUntilTheStore();
        Intent storeResult = runStoreScreen(payment);

        // With no purchase set, the store's result carries response code 1, and the payment screen
        // gets it with request code 2002 and RESULT_CANCELED.
        assertEquals(1, storeResult.getIntExtra("RESPONSE_CODE", 0));
        payment.onActivityResult(2002, Activity.RESULT_CANCELED, storeResult);
        idle(0);

        assertTrue(payment.isFinishing());
        // No subscription service start may appear in the started-service queue, and kiss must
        // report no store subscription.
        assertNull(subscriptionServiceStart());
        assertFalse(kissSubscriptions().hasGoogleSubscription());
    }

    @Test
    public void purchaseSetInTheStoreIsSentToTheSubscriptionService() {
        TvIabDoPaymentActivity payment = payUntilTheStore();
        // The purchase must be set before runStoreScreen, because the purchase screen builds its
        // result while it is created.
        InAppBillingService.setNextPurchase("iab-token-0001");
        Intent storeResult = runStoreScreen(payment);
        payment.onActivityResult(2002, Activity.RESULT_OK, storeResult);

        // The account is linked to the purchase, then the subscription service gets it.
        Intent start = waitFor(TvIabDoPaymentActivityTest::subscriptionServiceStart);
        assertEquals("iab-token-0001", start.getStringExtra("extra_purchase_token"));
        assertEquals(sku, start.getStringExtra("extra_product_id"));

        // subscribe leaves the service polling, so stop must run before the account screen is
        // built.
        ServiceController<TvIabSubscriptionService> service = subscribe(start, sku);
        // Once the service has the new eligibilities, the account screen names the subscription.
        waitFor(() -> PassManager.isSubscriber(context) ? context : null);
        stop(service);
        TvAccountActivity account = Robolectric.buildActivity(TvAccountActivity.class).setup().get();
        TextView status = account.findViewById(R.id.tv_activity_account_current_subscription);
        // The status text fills in asynchronously, so the test waits until it is non-empty before
        // comparing.
        waitFor(() -> status.getText().length() > 0 ? status : null);
        assertEquals("Abonnement actuel : Essentiel & Sport", status.getText().toString());
    }

    /** Runs the subscription service from its start until kiss reports the store subscription of that product. */
    public static ServiceController<TvIabSubscriptionService> subscribe(Intent start, String sku) {
        // startCommand(0, 1) delivers the start intent with no flags and start id 1. The method
        // then blocks until kiss reports the store subscription, and returns the controller so the
        // caller can stop it.
        ServiceController<TvIabSubscriptionService> service = Robolectric.buildService(TvIabSubscriptionService.class, start)
                .create().startCommand(0, 1);
        SubscriptionData reported = waitFor(() -> {
            SubscriptionData data = kissSubscriptions();
            return data.hasGoogleSubscription() ? data : null;
        });
        assertEquals(sku, reported.getFirstProductId());
        return service;
    }

    /** The service keeps polling on its own thread: stopped with the test. */
    public static void stop(ServiceController<TvIabSubscriptionService> service) {
        // Quitting the handler's looper ends the polling thread; destroy alone runs only the
        // service's lifecycle.
        service.get().handler.getLooper().quit();
        service.destroy();
    }

    /**
     * A signed-out user on the payment screen accepts the terms, creates an account and reaches
     * the store's purchase request.
     */
    private TvIabDoPaymentActivity payUntilTheStore() {
        // setup takes the activity through create, start and resume, and the first result request
        // it makes must be the terms screen.
        TvIabDoPaymentActivity payment = Robolectric.buildActivity(TvIabDoPaymentActivity.class,
                TvIabDoPaymentActivity.createValidateCgaIntent(context, sku)).setup().get();
        ShadowActivity.IntentForResult terms = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(TvCgaActivity.class.getName(), terms.intent.getComponent().getClassName());
        // Delivering RESULT_OK to the terms request acts as accepting the terms and makes the
        // payment screen ask for account creation next.
        shadowOf(payment).receiveResult(terms.intent, Activity.RESULT_OK, new Intent());

        ShadowActivity.IntentForResult creation = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(TvCreateAccountActivity.class.getName(), creation.intent.getComponent().getClassName());
        TvCreateAccountActivity account = Robolectric.buildActivity(TvCreateAccountActivity.class, creation.intent)
                .setup().get();
        ((EditText) account.findViewById(R.id.email)).setText("tv-" + UUID.randomUUID() + "@example.com");
        ((EditText) account.findViewById(R.id.password)).setText("secret-2024");
        // submit is a container, so the click goes to the button view inside it.
        account.findViewById(R.id.submit).findViewById(R.id.tv_button_dialog_button).performClick();
        waitFor(() -> account.isFinishing() ? account : null);
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertTrue(PassManager.isIdentified(context));

        // The account screen's own result intent is forwarded, so the payment screen sees what
        // creation returned.
        shadowOf(payment).receiveResult(creation.intent, Activity.RESULT_OK, shadowOf(account).getResultIntent());
        // waitFor polls until the payment screen has launched the store's IntentSender for result;
        // its request code 2002 is the one the tests later pass to onActivityResult.
        ShadowActivity.IntentSenderRequest request = waitFor(() -> shadowOf(payment).getLastIntentSenderRequest());
        assertEquals(2002, request.requestCode);
        return payment;
    }

    /** Runs the store's purchase screen the payment screen asked for; returns its result data. */
    private static Intent runStoreScreen(Activity payment) {
        ShadowActivity.IntentSenderRequest request = shadowOf(payment).getLastIntentSenderRequest();
        // The shadow's IntentSender wraps a PendingIntent, whose saved intent is the one the store
        // meant to launch.
        PendingIntent buy = ((RoboIntentSender) request.intentSender).getPendingIntent();
        // Only create runs, and the result is read straight after, so the purchase screen must
        // have set its result by then.
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(buy).getSavedIntent()).create().get();
        return shadowOf(screen).getResultIntent();
    }

    /** The start of the subscription service, if one was asked for (the store's binding is skipped). */
    public static Intent subscriptionServiceStart() {
        Intent started;
        // Each getNextStartedService call consumes one entry. Starts without a component or for
        // other classes, such as the store binding, are discarded, so a second call cannot find an
        // earlier start.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && TvIabSubscriptionService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /** The signed-in user's subscriptions as the kiss service reports them to the app. */
    public static SubscriptionData kissSubscriptions() {
        Context context = RuntimeEnvironment.getApplication();
        // The callback may arrive on another thread, so the answer is held in an AtomicReference
        // and polled by waitFor until it is non-null.
        final AtomicReference<JsonApiResponse> response = new AtomicReference<>();
        PassManager.WsKiss.subscriptions(context, new PassCallbackInterface.PassCallBackSubscriptions() {
            @Override
            public void callback(JsonApiResponse answer) {
                response.set(answer);
            }
        });
        JsonApiResponse answer = waitFor(response::get);
        // The answer's JSON is parsed again with the app's own Gson, so the fields match what the
        // app itself would read.
        return GsonHolder.getGson(context).fromJson(answer.getJson().toString(), SubscriptionData.class);
    }

}
