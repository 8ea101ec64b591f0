/*
 * Binds the billing service to Robolectric's InAppBillingService through the shadow application's
 * bind mapping, opens a PhoneScreenHost and uses BillingServiceConnection's inAppBilling as the
 * screens' price source. The first test queries subscriptions, then walks PacksFragment to
 * PackOptionsFragment to PriceInfoFragment, reading each new screen with host.top(). The second
 * skips the query and expects a hidden price and "Err". The third signs in, taps the summary's
 * star, follows the recorded IntentSender into PurchaseActivity and feeds its result back through
 * PassAuth.onActivityResult, expecting no subscription. Static state (binding, hosts, service,
 * auth) is reset after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.pelvenix.android.canal.R;

import fr.evrenex.cansso.sdkandroid.PassManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import stubs.backend.BackendServer;

/**
 * The phone shop against the stand-in store (prices of its SKUs, nothing owned): the packs with
 * their monthly price, then a pack's options and price button, then the price summary, whose
 * purchase the store leaves unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PacksFragmentTest {

    private Context context;
    private PhoneScreenHost host;
    private BillingManager billing;

    /**
     * Does nothing, but the same instance must be given to both bind and unbind.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clears any stored sign-in so each test starts signed out.
        PassManager.setAuthResponse(context, null);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        IBinder store = Robolectric.setupService(InAppBillingService.class).onBind(bind);
        // The shadow answers a bind with exactly this intent by connecting the binder returned
        // from onBind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store);
        host = PhoneScreenHost.open();
        BillingServiceConnection.bindBillingService(host, connection);
        // Binding completes on the main looper, so pending work runs before inAppBilling is read.
        TvPages.idle(0);
        billing = BillingServiceConnection.getInstance().inAppBilling;
    }

    @After
    public void tearDown() {
        BillingServiceConnection.unbindBillingService(host, connection);
        PhoneScreenHost.closeAll();
        InAppBillingService.reset();
        PassManager.setAuthResponse(context, null);
    }

    @Test
    public void packsLeadToTheirOptionsAndPrice() {
        // As PageFragment2 does once the store is bound: the store's prices, then the packs.
        billing.querySubscriptions(context, false);
        PacksFragment packs = new PacksFragment();
        // Set before the commit, while the fragment's view does not exist yet.
        packs.priceParser = billing;
        packs.pageContent = new DisplaySettings();
        packs.pageContent.presentationTitle = "Nos offres";
        host.getSupportFragmentManager().beginTransaction().add(R.id.root_view_layout, packs).commitNow();

        View pack = packs.getView().findViewById(R.id.iab_home_pack_pack1);
        assertEquals("Nos offres", text(packs.getView(), R.id.title));
        // Without a query the price view would be hidden, as the second test shows.
        assertEquals(context.getString(R.string.tvpurchase_price_per_month, 19.99f, "EUR"), text(pack, R.id.tvpurchase_price));

        pack.performClick();
        // top() runs pending transactions first, so the screen added by the click is found.
        PackOptionsFragment options = (PackOptionsFragment) host.top();
        View priceButton = options.getView().findViewById(R.id.iab_popup_packOptions_priceButton);
        assertTrue(texts(priceButton).contains("19,99€"));
        options.getView().findViewById(R.id.iab_home_pack_options_option1).performClick();
        // Choosing option1 moves the button from 19,99€ to 29,99€ and adds the valid label.
        assertTrue(texts(priceButton).contains("29,99€"));
        assertTrue(texts(priceButton).contains(context.getString(R.string.iab_popup_packOptions_priceButton_valid)));

        priceButton.performClick();
        PriceInfoFragment summary = (PriceInfoFragment) host.top();
        // The summary splits the price: 29,99€ gives "29€" here and "99" plus a newline, "/", the
        // month string and "*" below.
        assertEquals("29€", text(summary.getView(), R.id.product_price_text));
        assertEquals("99\n/" + context.getString(R.string.dashboard_package_price_month) + "*", text(summary.getView(), R.id.product_period_text));
    }

    @Test
    public void aStoreWithoutPricesShowsAnError() {
        // No querySubscriptions here, so the billing instance has no prices.
        PacksFragment packs = new PacksFragment();
        packs.priceParser = billing;
        host.getSupportFragmentManager().beginTransaction().add(R.id.root_view_layout, packs).commitNow();

        View pack = packs.getView().findViewById(R.id.iab_home_pack_pack1);
        assertEquals(View.GONE, pack.findViewById(R.id.tvpurchase_price).getVisibility());
        pack.performClick();
        PackOptionsFragment options = (PackOptionsFragment) host.top();
        assertTrue(texts(options.getView().findViewById(R.id.iab_popup_packOptions_priceButton)).contains("Err"));
    }

    @Test
    public void unpaidStoreLeavesTheOfferUnbought() {
        BackendServer.start();
        PassAuth.initSdk(context);
        // A signed-in account is needed before the purchase starts.
        PersoFixture.signIn(context, "visiteur@example.com", "visiteur-2024");
        billing.querySubscriptions(context, false);
        PriceInfoFragment summary = new PriceInfoFragment();
        summary.priceCalculator = billing;
        summary.textResources = new DisplaySettings();
        // The summary's offer, set directly before the view is created.
        summary.offerInfo = new ChannelFilter(0, false);
        host.getSupportFragmentManager().beginTransaction().add(R.id.root_view_layout, summary).commitNow();
        ImageView star = summary.getView().findViewById(R.id.product_favorite_icon);

        star.performClick();
        // The star turns selected as soon as it is tapped, before the store answers.
        assertEquals(R.drawable.cms_star_selected, shadowOf(star.getDrawable()).getCreatedFromResId());
        // Waits until the activity has recorded a request for an IntentSender.
        ShadowActivity.IntentSenderRequest request = TvPages.waitFor(() -> shadowOf(host).getLastIntentSenderRequest());
        // The same request code is handed to onActivityResult below.
        assertEquals(2002, request.requestCode);
        PendingIntent buy = ((RoboIntentSender) request.intentSender).getPendingIntent();
        // The purchase screen is built from the intent saved in the PendingIntent and only
        // created; its result code and intent are then read back.
        PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(buy).getSavedIntent()).create().get();
        // As MainActivity forwards the store's answer.
        PassAuth.onActivityResult(host, 2002, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent(), null, null);

        // After the unpaid answer the star falls back to gray.
        assertEquals(R.drawable.cms_star_gray, shadowOf(star.getDrawable()).getCreatedFromResId());
        Intent started;
        // Drains every activity started; each must have no action, and the action is the failure
        // message so a wrong one is shown.
        while ((started = shadowOf(host).getNextStartedActivity()) != null) {
            assertNull(started.getAction(), started.getAction());
        }
        assertFalse(PassManager.isSubscriber(context));
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static java.util.List<String> texts(View view) {
        return TvPages.texts(view);
    }
}
