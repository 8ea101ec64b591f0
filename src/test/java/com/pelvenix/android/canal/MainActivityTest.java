/*
 * Robolectric tests of MainActivity's start and side menu against BackendServer: the anonymous
 * menu, a zone the backend refuses, the live TV tabs, a download notification, the first-run zone
 * choice, signing in, finalizing an in-app purchase, and resume positions. The backend starts once
 * per class, and each test then gets a fresh screen setup, the first zone from the backend, an
 * anonymous session and bound websocket and notification services. Tests that need another zone or
 * a signed-in user change it before building the activity. The helpers read menu titles, pick an
 * entry by title, and pick out one action among the intents the activity has started.
 */
package com.pelvenix.android.canal;

import static unnamed.TvPages.idle;
import static unnamed.TvPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.pelvenix.android.canal.services.WebsocketIOService;
import com.pelvenix.android.canal.activities.DetailShowActivity;
import com.pelvenix.android.canal.activities.PlayerActivity;
import com.pelvenix.android.canal.perso.PersoService;
import com.pelvenix.android.tv.inapp.TvIabDoPaymentActivityTest;
import com.android.vending.billing.InAppBillingService;
import android.content.ServiceConnection;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import fr.evrenex.cansso.sdkandroid.PassSdkTestSupport;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.ws.PassApiClient;
import java.util.concurrent.atomic.AtomicReference;
import fr.evrenex.cansso.sdkandroid.PassWebViewTest;
import fr.evrenex.cansso.sdkandroid.webview.actions.Authentication;
import unnamed.ApiServices;
import unnamed.AppPreferences;
import unnamed.PassAuth;
import unnamed.BillingServiceConnection;
import unnamed.CmsItemFragment;
import unnamed.ContentSection;
import unnamed.ItemRouter;
import unnamed.PageFragment;
import unnamed.PurchaseFlow;
import unnamed.PurchaseFlowTest;
import unnamed.SettingsFragment;
import com.sysavex.exo.d2g.services.D2gNotificationService;

import fr.evrenex.cansso.sdkandroid.PassManager;

import stubs.backend.BackendServer;
import unnamed.AppLink;
import unnamed.ChannelModel;
import unnamed.ContentItem;
import unnamed.DownloadItem;
import unnamed.DownloadsFragment;
import unnamed.GeozoneManager;
import unnamed.ProgramAdapter;
import unnamed.ScreenUtils;
import unnamed.TabsFragment;
import unnamed.ZoneConfig;

/**
 * The phone app starting against the stand-in backend: start and profile configuration, then the
 * side menu from the backend's menu tree; a menu the backend refuses ends in the restart dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class MainActivityTest {

    /** The backend's menu (data/menu.json) as an anonymous user sees it. */
    private static final List<String> ANONYMOUS_MENU = Arrays.asList(
            "Accueil", "Films", "Séries", "Univers", "Live TV", "Guide TV", "Mes téléchargements", "Télécommande",
            "FAQ", "Boutiques", "Se connecter", "Paramètres");

    /**
     * Started once for the whole class, because every test talks to the same backend.
     */
    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** The download notifications' binder, as the device would create the service. */
    private android.os.IBinder notifications;

    @Before
    public void onATablet() {
        Context context = RuntimeEnvironment.getApplication();
        ScreenUtils.init(context);
        // The zone the user picked at the first start.
        GeozoneManager.setZone(context, ApiServices.getStaticService(context)
                .getGeozone(context.getString(R.string.url_settings)).toBlocking().first().zones.get(0));
        // The Pass SDK is set up before its stored auth response is cleared on the next line.
        PassAuth.initSdk(context);
        // An anonymous user (other tests in this JVM may have left one logged in).
        PassManager.setAuthResponse(context, null);
        // The pages bind the websocket service, which the device would create.
        Intent service = new Intent(context, WebsocketIOService.class);
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(context, WebsocketIOService.class),
                Robolectric.buildService(WebsocketIOService.class, service).create().get().onBind(service));
        Intent d2g = new Intent(context, D2gNotificationService.class);
        // The binder is both registered for the intent and saved in the field through the same
        // assignment.
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(d2g,
                new ComponentName(context, D2gNotificationService.class),
                notifications = Robolectric.buildService(D2gNotificationService.class, d2g).create().get().onBind(d2g));
    }

    @Test
    public void startShowsTheBackendMenuWithItsStartItemSelected() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The menu is filled from the backend's answer after setup returns, so its presence is
        // awaited.
        waitFor(() -> activity.navigationView.getMenu().size() > 0 ? true : null);
        // The whole ordered list is compared, so a missing, added or reordered entry fails the
        // test.
        assertEquals(ANONYMOUS_MENU, titles(activity.navigationView.getMenu()));
        // The first entry, the start item, is the one checked.
        assertTrue(activity.navigationView.getMenu().getItem(0).isChecked());
    }

    @Test
    public void backendRefusingTheMenuAtStartShowsTheRestartDialog() {
        // A zone the backend does not know: it answers the menu request (authenticate) with 400.
        ZoneConfig unknownZone = new ZoneConfig();
        unknownZone.title = "Nulle part";
        // An id the backend does not know makes it refuse the menu request, which brings up the
        // restart dialog.
        unknownZone.idZone = 99;
        GeozoneManager.setZone(RuntimeEnvironment.getApplication(), unknownZone);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The latest dialog is awaited, because it appears only after the refused request returns.
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.alert_restart_desc), message.getText().toString());
        // No menu entries are added when the menu request fails.
        assertEquals(0, activity.navigationView.getMenu().size());
    }

    @Test
    public void theLiveTvMenuEntryOpensOneTabPerRubriqueAndAProgrammePlaysLive() {
        // The live pages load the channels into the app's channel cache, as a newly started app has it.
        unnamed.LiveChannels.fresh(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.navigationView.getMenu().size() > 0 ? true : null);

        ContentItem liveTv = new ContentItem();
        liveTv.onClick = new AppLink();
        liveTv.onClick.displayTemplate = "liveTV";
        // Opening the template directly reaches the live TV screen without going through a menu
        // entry.
        activity.openItem(liveTv, true);

        // The TabsFragment is searched for among all fragments and returned only once it has a
        // view, so its tab views can be read.
        TabsFragment tabs = waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof TabsFragment && fragment.getView() != null) {
                    return (TabsFragment) fragment;
                }
            }
            return null;
        });
        TabLayout strip = tabs.getView().findViewById(R.id.tabs);
        ViewPager pager = tabs.getView().findViewById(R.id.view_pager);
        assertEquals(2, strip.getTabCount());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.tab_my_programs), strip.getTabAt(0).getText().toString());
        // The first tab's title is read from the strip and the second's from the pager adapter, so
        // both sources are checked.
        assertEquals(activity.getString(R.string.tab_my_canal), pager.getAdapter().getPageTitle(1).toString());
        // The first tab lists the live programmes of the backend's channels; a picked one plays live.
        RecyclerView list = waitFor(() -> {
            for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
                RecyclerView shown = page.getView() != null ? page.getView().findViewById(R.id.live_list) : null;
                if (shown != null && shown.getChildCount() > 0) {
                    return shown;
                }
            }
            return null;
        });
        // The first programme is read before the click, so its channel id can be compared with the
        // player's extra.
        ChannelModel.Program first = ((ProgramAdapter) list.getAdapter()).getItem(0);
        list.getChildAt(0).performClick();
        Intent player = waitFor(() -> Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra(PlayerActivity.EXTRA_IS_LIVE, false));
        // The player's EPG id extra is expected to equal the programme's channel id.
        assertEquals(first.channelId, player.getIntExtra(PlayerActivity.EXTRA_EPG_ID, 0));
    }

    @Test
    public void aDownloadNotificationOpensTheDownloadsList() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.navigationView.getMenu().size() > 0 ? true : null);

        DownloadItem item = new DownloadItem();
        item.contentId = "film-3";
        item.title = "Film";
        item.type = "pfv";
        ((D2gNotificationService.LocalBinder) notifications).getService().downloadListener.onItemStarted(item);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id the test expects, the hash code of the content
        // id "film-3".
        Notification notification = waitFor(() -> Shadows.shadowOf(manager).getNotification("film-3".hashCode()));

        // The PendingIntent's saved intent is delivered to MainActivity, just as tapping the
        // notification would send it.
        controller.newIntent(Shadows.shadowOf(notification.contentIntent).getSavedIntent());
        // Any DownloadsFragment among the activity's fragments ends the wait.
        waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DownloadsFragment) {
                    return true;
                }
            }
            return null;
        });
    }

    @Test
    public void aFreshInstallAsksForTheZoneThenTheSettingsShowIt() {
        // With no zone stored, the activity starts by asking for one in a list dialog.
        GeozoneManager.setZone(RuntimeEnvironment.getApplication(), null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog zones = (AlertDialog) waitFor(ShadowDialog::getLatestDialog);
        // Item 1 of the offered zones is "Suisse", as the next assertion checks.
        zones.getListView().performItemClick(null, 1, 1);
        assertEquals("Suisse", AppPreferences.getGeoZone(activity).title);
        waitFor(() -> activity.navigationView.getMenu().size() > 0 ? true : null);
        // The home in, as a user sees it before going on.
        MainActivityScreensTest.home(activity);
        select(activity, "Paramètres");
        Fragment settings = waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.detail_default_fragment)
                instanceof SettingsFragment ? activity.getSupportFragmentManager().findFragmentById(R.id.detail_default_fragment) : null);
        // The settings show the account item for the zone chosen above.
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.fragment_settings_account_item).getVisibility());
    }

    @Test
    public void signingInFromTheMenuChangesTheMenu() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The sign-in entry is awaited by title, because only the anonymous menu has it.
        waitFor(() -> titles(activity.navigationView.getMenu()).contains("Se connecter") ? true : null);

        select(activity, "Se connecter");
        // Sign-in is started for a result, so the Authentication screen is built from that
        // recorded intent.
        ShadowActivity.IntentForResult signIn = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        Authentication screen = Robolectric.buildActivity(Authentication.class, signIn.intent).setup().get();
        // The page's script would post the form, then hand the answer over and follow its link.
        WebView form = PassWebViewTest.awaitPage(screen, null);
        // The page's script calls Android.post with the form's address, and the regex captures
        // that address from the page HTML.
        Matcher post = Pattern.compile("Android\\.post\\('([^']+)'").matcher(PassWebViewTest.html(form));
        assertTrue(post.find());
        // The credentials are posted through the JavaScript bridge, just as the page's script
        // would post them.
        PassWebViewTest.bridge(form).post(post.group(1), "email=abonne%40example.com&password=abonne-2024");
        WebView answer = PassWebViewTest.awaitPage(screen, form);
        Matcher authenticate = Pattern.compile("Android\\.authenticate\\(JSON\\.stringify\\((.*)\\)\\);").matcher(PassWebViewTest.html(answer));
        Matcher link = Pattern.compile("window\\.location\\.href = '(pass://[^']+)'").matcher(PassWebViewTest.html(answer));
        assertTrue(authenticate.find() && link.find());
        PassWebViewTest.bridge(answer).authenticate(authenticate.group(1));
        Shadows.shadowOf(answer).getWebViewClient().shouldOverrideUrlLoading(answer, link.group(1));
        // The screen's result code and intent are passed to MainActivity's pending result for the
        // sign-in request.
        Shadows.shadowOf(activity).receiveResult(signIn.intent, Shadows.shadowOf(screen).getResultCode(),
                Shadows.shadowOf(screen).getResultIntent());

        // After the result, the activity sends itself a "getAuthenticate(true)" action, which is
        // delivered here to reload the menu.
        controller.newIntent(waitFor(() -> nextAction(activity, "getAuthenticate(true)")));
        // "Mon compte" appears only once the signed-in menu has replaced the anonymous one.
        waitFor(() -> titles(activity.navigationView.getMenu()).contains("Mon compte") ? true : null);
        // The subscriber's entries come, the sign-in entry goes.
        List<String> menu = titles(activity.navigationView.getMenu());
        assertTrue(menu.containsAll(Arrays.asList("Cinéma +", "A La Demande")));
        assertFalse(menu.contains("Se connecter"));
    }

    @Test
    public void aPurchaseFinalizedOnThePhoneSubscribesTheUser() {
        Context context = RuntimeEnvironment.getApplication();
        // A new account, already linked to its person (CGA number) as after a first store purchase.
        String email = PassSdkTestSupport.newEmail();
        // Each run gets a new address from newEmail, so the account is created fresh.
        PassSdkTestSupport.createAccount(context, email, "achat-2024");
        AtomicReference<AuthResponse> linked = new AtomicReference<>();
        // The link call answers through its callback, and the wait on the next line ends once the
        // callback has stored the response.
        PassApiClient.addPersonIdToAccount(context, PassManager.getPassSdkConfig(), PassManager.getPassToken(context), linked::set);
        waitFor(linked::get);
        PassManager.setAuthResponse(context, PassSdkTestSupport.login(context, email, "achat-2024"));
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Binding the store's billing intent reaches this InAppBillingService, and its binder is
        // the one the app talks to.
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                Robolectric.setupService(InAppBillingService.class).onBind(bind));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.navigationView.getMenu().size() > 0 ? true : null);
        // A no-op connection, used only to bind and later unbind the billing service.
        ServiceConnection none = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, android.os.IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        BillingServiceConnection.bindBillingService(activity, none);
        // idle(0) runs the tasks already queued on the main looper, including the billing
        // connection.
        idle(0);
        // The next purchase the billing service reports carries this token.
        InAppBillingService.setNextPurchase("iab-token-phone");
        String sku = activity.getString(R.string.product_internet_1);

        PurchaseFlow flow = new PurchaseFlow(activity, BillingServiceConnection.getInstance().inAppBilling, sku, false, null);
        // The purchase flow restores purchases first, then takes the result of the store screen as
        // the purchase answer.
        flow.restorePurchases();
        flow.onIntentResult(PurchaseFlowTest.runStoreScreen(activity));
        // The finalize action the activity sends itself is awaited and delivered, which starts the
        // subscription service.
        controller.newIntent(waitFor(() -> nextAction(activity, "finalizeInappSubscription")));
        TvIabDoPaymentActivityTest.stop(TvIabDoPaymentActivityTest.subscribe(waitFor(TvIabDoPaymentActivityTest::subscriptionServiceStart), sku));
        // Unbinding uses the same connection object that was bound.
        BillingServiceConnection.unbindBillingService(activity, none);
        InAppBillingService.reset();
    }

    @Test
    public void aSubscribersPartWatchedFilmAndShowResumeWhereTheyStopped() {
        Context context = RuntimeEnvironment.getApplication();
        PassManager.setAuthResponse(context, PassSdkTestSupport.login(context, "abonne@example.com", "abonne-2024"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for "Mon compte" confirms that the subscriber's menu has loaded before the
        // landing is read.
        waitFor(() -> titles(activity.navigationView.getMenu()).contains("Mon compte") ? true : null);
        CmsItemFragment landing = waitFor(() -> {
            Fragment tab = MainActivityPagesTest.currentTab(activity);
            // More than 2 sections must be present before section 2, the Films row, can be read.
            return tab instanceof CmsItemFragment && ((CmsItemFragment) tab).adapter.getItemCount() > 2 ? (CmsItemFragment) tab : null;
        });

        // The landing's Films row: its first film (film-1001) opens its detail page, which plays it
        // from where the user stopped.
        ItemRouter.getInstance().route(activity, ((ContentSection) landing.adapter.getItemAt(2)).contents.get(0), false);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        DetailShowActivity detail = Robolectric.buildActivity(DetailShowActivity.class, started).setup().get();
        // The resume position must load before the primary action, otherwise play would start
        // without the stored position.
        waitFor(() -> PersoService.getResumePosition("film-1001") > 0 ? true : null);
        detail.onPrimaryAction();
        Intent play = Shadows.shadowOf(detail).getNextStartedActivity();
        // 2448 is the stored stop point, in the same unit as the 1320 below.
        assertEquals(2448L, play.getLongExtra(PlayerActivity.EXTRA_VOD_START_TIME, 0));

        // The Séries row's Port-Royal, stopped in S01E03 at 22 min: the show's play resumes that episode.
        ItemRouter.getInstance().route(activity, ((ContentSection) landing.adapter.getItemAt(3)).contents.get(0), false);
        DetailShowActivity show = Robolectric.buildActivity(DetailShowActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        // The show's user content is awaited, because it names the episode where the user stopped.
        waitFor(() -> PersoService.getUserContent("serie-2001") != null ? true : null);
        show.onPrimaryAction();
        play = Shadows.shadowOf(show).getNextStartedActivity();
        assertTrue(play.getStringExtra(PlayerActivity.EXTRA_VOD_URL_MEDIAS).endsWith("/serie-2001-s01e03"));
        // 22 minutes at 60 seconds each is 1320, the start time passed to the player.
        assertEquals(1320L, play.getLongExtra(PlayerActivity.EXTRA_VOD_START_TIME, 0));
    }

    /** The next intent the activity sent itself with that action, the others it started passed over. */
    public static Intent nextAction(MainActivity activity, String action) {
        // Each call takes one recorded intent, and one whose action does not match is dropped, so
        // a wait loop passes over other started intents.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        return next != null && action.equals(next.getAction()) ? next : null;
    }

    private static void select(MainActivity activity, String title) {
        Menu menu = activity.navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                // The first entry with that exact title is activated through its item id.
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return;
            }
        }
        // Fails the test when no entry has that title.
        throw new AssertionError("no menu entry " + title);
    }

    private static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        // Titles are returned in menu order.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            titles.add(item.getTitle().toString());
        }
        return titles;
    }

}
