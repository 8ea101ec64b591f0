/*
 * Follows the signed-out purchase path on a 1920x1080 TV configuration, from the launcher's home
 * to the payment screen. The path runs through the pack page, option choice, total price, terms
 * and account creation. Each screen is built from the intent the previous one started, read from
 * its shadow, so the order of steps is fixed. Play services are reported present through a shadow,
 * and the store is bound before each test. tearDown closes the pack page and clears the store and
 * sign-in state.
 */
package com.pelvenix.android.tv.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.tv.activities.TvCreateAccountActivity;
import com.pelvenix.android.tv.activities.TvHomeLinksTest;
import com.pelvenix.android.tv.activities.TvMainActivity;
import com.pelvenix.android.tv.activities.TvPageActivity;

import fr.evrenex.cansso.sdkandroid.PassManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.backend.BackendServer;
import unnamed.AppPreferences;
import unnamed.TvPages;

/**
 * The TV purchase journey from the launcher, the signed-out home's link to the pack page (backend data,
 * store prices), to the payment screen's terms and account creation, for the unpaid stand-in store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television", shadows = TvIabPackJourneyTest.PlayServicesPresent.class,
        instrumentedPackages = "com.google.android.gms.common")
public class TvIabPackJourneyTest {

    /** The TV under test has Google Play services (a Robolectric device has none). */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        /**
         * Returning 0, the success code of this API, makes the app behave as if Play services were
         * installed.
         */
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return 0;
        }
    }

    private Context context;
    /**
     * Kept in a field so tearDown can take the pack page through pause, stop and destroy.
     */
    private ActivityController<TvPageActivity> packPage;

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Before
    public void aTvStartedBeforeWithTheStoreBound() {
        // markAppNotFirstLaunch must run before the home starts, since the home's start-up reads
        // it.
        context = RuntimeEnvironment.getApplication();
        // Not the first start: that one asks Google's sign-in service (smartlock), which no device here binds.
        AppPreferences.markAppNotFirstLaunch(context);
        // The stand-in store, reached through the billing intent.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Registering the binder for the billing bind intent lets the pack page's bindService
        // reach this store for prices.
        IBinder store = Robolectric.setupService(InAppBillingService.class).onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store);
    }

    @After
    public void tearDown() {
        // The pack page is null when the test fails before building it.
        if (packPage != null) {
            packPage.pause().stop().destroy();
        }
        InAppBillingService.reset();
        PassManager.setAuthResponse(context, null);
    }

    @Test
    public void aPackWithTheSportOptionReachesThePaymentOfItsSku() {
        // The signed-out home's "S'abonner" tile: the pack page, template inAppJourney.
        TvMainActivity home = TvHomeLinksTest.startFromTheLauncher();
        RecyclerView links = TvHomeLinksTest.links(home);
        // The item at position 6 only gets a view holder once the list lays it out after the
        // scroll, so waitFor polls for it before the click.
        links.scrollToPosition(6);
        TvPages.waitFor(() -> links.findViewHolderForAdapterPosition(6)).itemView.performClick();
        // The pack page is built from the intent the home started on the click, which waitFor
        // polls for.
        packPage = Robolectric.buildActivity(TvPageActivity.class,
                TvPages.waitFor(() -> shadowOf(home).getNextStartedActivity())).setup();

        // Content loads asynchronously; the test waits until the container exists and is visible
        // before reading the pack views.
        View content = TvPages.waitFor(() -> {
            View view = packPage.get().findViewById(R.id.content_container);
            return view != null && view.getVisibility() == View.VISIBLE ? view : null;
        });
        View canalPack = content.findViewById(R.id.pv_pack_pay_tv);
        // A visible price shows the store's prices reached the pack before it is chosen.
        assertEquals(View.VISIBLE, canalPack.findViewById(R.id.tvpurchase_price).getVisibility());
        canalPack.performClick();

        Intent options = shadowOf(packPage.get()).getNextStartedActivity();
        assertEquals(TvIabOptionsChoiceActivity.class.getName(), options.getComponent().getClassName());
        TvIabOptionsChoiceActivity choice = Robolectric.buildActivity(TvIabOptionsChoiceActivity.class, options).setup().get();
        // Picking option view 1 before next decides which sku the later screens carry.
        choice.findViewById(R.id.iab_option_view1).performClick();
        choice.findViewById(R.id.next_button).performClick();

        Intent total = shadowOf(choice).getNextStartedActivity();
        assertEquals(TvIabTotalPriceActivity.class.getName(), total.getComponent().getClassName());
        TvIabTotalPriceActivity price = Robolectric.buildActivity(TvIabTotalPriceActivity.class, total).setup().get();
        // CANAL pack with Sport: the store's 29.99 EUR a month.
        assertEquals("29€", ((TextView) price.findViewById(R.id.tv_iab_total_price_euro)).getText().toString());
        // Only the start is checked, since more text follows the cents after the line break.
        assertTrue(((TextView) price.findViewById(R.id.view_tv_iab_total_price_cent)).getText().toString().startsWith("99\n"));
        price.findViewById(R.id.button_tv_iab_full_offer_validate).performClick();

        Intent payment = shadowOf(price).getNextStartedActivity();
        assertEquals(TvIabDoPaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("action_validate_cga", payment.getAction());
        // With the option chosen, the payment screen is opened for product_ch_internet_1 with the
        // terms-validation action.
        assertEquals(context.getString(R.string.product_ch_internet_1), payment.getStringExtra("extra_iab_product_id"));

        // Signed out: the terms, then the account creation.
        TvIabDoPaymentActivity pay = Robolectric.buildActivity(TvIabDoPaymentActivity.class, payment).setup().get();
        Intent terms = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(TvCgaActivity.class.getName(), terms.getComponent().getClassName());
        // As in the payment test, accepting the terms while signed out must lead straight to the
        // account-creation request.
        shadowOf(pay).receiveResult(terms, Activity.RESULT_OK, new Intent());
        assertEquals(TvCreateAccountActivity.class.getName(),
                shadowOf(pay).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
