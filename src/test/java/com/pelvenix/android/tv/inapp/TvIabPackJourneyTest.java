package com.pelvenix.android.tv.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pelvenix.android.canal.R;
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
import unnamed.ApiServices;
import unnamed.AppLink;
import unnamed.AppPreferences;
import unnamed.ConfigHolder;
import unnamed.Navigator;
import unnamed.PassAuth;
import unnamed.PassUrlBuilder;
import unnamed.ProfileConfig;
import unnamed.ScreenUtils;
import unnamed.StartConfig;
import unnamed.TvPages;

/**
 * The TV purchase journey from the pack page of the configuration (backend data, store prices) to
 * the start of the payment screen, for a signed-out user and the unpaid stand-in store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvIabPackJourneyTest.PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class TvIabPackJourneyTest {

    /** The TV under test has Google Play services (a Robolectric device has none). */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return 0;
        }
    }

    private Context context;
    private ActivityController<TvPageActivity> packPage;

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Before
    public void signedOutTvAfterTheSplash() {
        context = RuntimeEnvironment.getApplication();
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        ScreenUtils.init(context);
        PassAuth.initSdk(context);
        PassManager.setAuthResponse(context, null);
        // What the splash leaves: start config, configuration and the cms session.
        StartConfig start = ApiServices.getCanalService(context)
                .getStart(context.getString(R.string.url_start).replace("{device}", ScreenUtils.appName))
                .toBlocking().first().get(0);
        ConfigHolder.config = start;
        AppPreferences.setStart(context, start);
        ProfileConfig configuration = ApiServices.getCanalService(context)
                .getConfiguration(start.startItem.configurationUrl.replace("{device}", ScreenUtils.appName))
                .toBlocking().first();
        AppPreferences.setConfiguration(context, configuration);
        ConfigHolder.account = configuration;
        PassUrlBuilder.saveSessionId(context, TvPages.anonymousToken(context));
        // The stand-in store, reached through the billing intent.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        IBinder store = Robolectric.setupService(InAppBillingService.class).onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store);
    }

    @After
    public void tearDown() {
        if (packPage != null) {
            packPage.pause().stop().destroy();
        }
        InAppBillingService.reset();
        PassManager.setAuthResponse(context, null);
    }

    @Test
    public void aPackWithTheSportOptionReachesThePaymentOfItsSku() {
        // The account screen's subscribe button: the configuration's pack page, template inAppJourney.
        Activity account = Robolectric.buildActivity(Activity.class).setup().get();
        AppLink link = new AppLink();
        link.urlPage = ConfigHolder.getAccount(context).resolveCmsUrl(PassUrlBuilder.getSessionId(context));
        link.displayTemplate = "inAppJourney";
        Navigator.startActivityDestination(account, link);
        packPage = Robolectric.buildActivity(TvPageActivity.class, shadowOf(account).getNextStartedActivity()).setup();

        View content = TvPages.waitFor(() -> {
            View view = packPage.get().findViewById(R.id.content_container);
            return view != null && view.getVisibility() == View.VISIBLE ? view : null;
        });
        View canalPack = content.findViewById(R.id.pv_pack_pay_tv);
        assertEquals(View.VISIBLE, canalPack.findViewById(R.id.tvpurchase_price).getVisibility());
        canalPack.performClick();

        Intent options = shadowOf(packPage.get()).getNextStartedActivity();
        assertEquals(TvIabOptionsChoiceActivity.class.getName(), options.getComponent().getClassName());
        TvIabOptionsChoiceActivity choice = Robolectric.buildActivity(TvIabOptionsChoiceActivity.class, options).setup().get();
        choice.findViewById(R.id.iab_option_view1).performClick();
        choice.findViewById(R.id.next_button).performClick();

        Intent total = shadowOf(choice).getNextStartedActivity();
        assertEquals(TvIabTotalPriceActivity.class.getName(), total.getComponent().getClassName());
        TvIabTotalPriceActivity price = Robolectric.buildActivity(TvIabTotalPriceActivity.class, total).setup().get();
        // CANAL pack with Sport: the store's 29.99 EUR a month.
        assertEquals("29€", ((TextView) price.findViewById(R.id.tv_iab_total_price_euro)).getText().toString());
        assertTrue(((TextView) price.findViewById(R.id.view_tv_iab_total_price_cent)).getText().toString().startsWith("99\n"));
        price.findViewById(R.id.button_tv_iab_full_offer_validate).performClick();

        Intent payment = shadowOf(price).getNextStartedActivity();
        assertEquals(TvIabDoPaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("action_validate_cga", payment.getAction());
        assertEquals(context.getString(R.string.product_ch_internet_1), payment.getStringExtra("extra_iab_product_id"));
    }
}
