/*
 * Checks the account screen AccountFragment against the backend that BackendServer starts. Most
 * tests show the fragment on its own through PhoneScreenHost; the restore test opens it inside the
 * full MainActivity. The tests cover what a signed-in subscriber, a signed-in non-subscriber and
 * an anonymous user see, that logging out empties PersoService and starts LogoutActivity, and that
 * the subscribe entry leads to a page after a restore. setUp clears the auth response and tearDown
 * closes the hosts and the personal data, so each test starts signed out with no screen open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.MainActivityScreensTest;
import com.pelvenix.android.canal.MainActivityTest;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.perso.PersoService;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.webview.actions.LogoutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

/**
 * The phone's account screen ("Mon compte" of the side menu) for the accounts of the stand-in login
 * service: the profile, the subscription status, the log out, and the subscribe link after a restore.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    /**
     * The application context, used for the login SDK, PersoService and string lookups.
     */
    private Context context;

    @Before
    public void setUp() {
        BackendServer.start();
        context = RuntimeEnvironment.getApplication();
        PassAuth.initSdk(context);
        // A null auth response makes the session anonymous, which anonymousUserIsOfferedToLogIn
        // relies on because it signs nobody in.
        PassManager.setAuthResponse(context, null);
    }

    @After
    public void tearDown() {
        // Undoes what a test opened: the screens, the personal data store and the session, so none
        // of it leaks into the next test.
        PhoneScreenHost.closeAll();
        PersoService.clearData();
        PersoService.close(context);
        PassManager.setAuthResponse(context, null);
    }

    @Test
    public void subscriberSeesTheProfileOfTheBackend() {
        // Signs in an account the backend knows; the greeting, name and status checked below come
        // from that account's profile.
        PersoFixture.signIn(context, "abonne@example.com", "abonne-2024");
        View screen = show();

        assertEquals("Bonjour Alice", text(screen, R.id.account_welcome));
        assertEquals("Alice Abonnée", value(screen, R.id.setting_identity_name_item));
        assertEquals("abonne@example.com", value(screen, R.id.setting_log_out_mail));
        assertEquals(context.getString(R.string.subscription_status_active), value(screen, R.id.setting_subscription_status_item));
        assertEquals(context.getString(R.string.disconnect_cta), text(screen, R.id.button_disconnect));
        // For a signed-in user the identity section is visible; the anonymous test checks that it
        // is GONE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_identity_section).getVisibility());
    }

    @Test
    public void nonSubscriberIsOfferedToSubscribe() {
        PersoFixture.signIn(context, "visiteur@example.com", "visiteur-2024");
        View screen = show();

        assertEquals("Victor Visiteur", value(screen, R.id.setting_identity_name_item));
        assertEquals(context.getString(R.string.subscribe_status_inactive), value(screen, R.id.setting_subscription_status_item));
        View subscribe = screen.findViewById(R.id.setting_subscribe_item);
        // The subscribe row becomes visible only after the first layout, so the test polls;
        // waitFor returns once the lambda gives a non-null value.
        TvPages.waitFor(() -> subscribe.getVisibility() == View.VISIBLE ? subscribe : null);
        assertEquals(context.getString(R.string.subscribe_cta), text(subscribe, R.id.settings_item_action));
    }

    @Test
    public void anonymousUserIsOfferedToLogIn() {
        View screen = show();

        // For an anonymous user the same button_disconnect shows the view_subscriptions label
        // instead of the disconnect label.
        assertEquals(context.getString(R.string.view_subscriptions), text(screen, R.id.button_disconnect));
        assertEquals(View.GONE, screen.findViewById(R.id.setting_identity_section).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.setting_log_out_mail).getVisibility());
    }

    @Test
    public void logOutEmptiesThePersonalDataAndSignsOut() {
        PersoFixture.signIn(context, "abonne@example.com", "abonne-2024");
        View screen = show();
        // The fragment's view context is the PhoneScreenHost activity; its shadow records the
        // activity that logout starts.
        PhoneScreenHost host = (PhoneScreenHost) screen.getContext();
        PersoService.open(context);
        // Fetches the personal data for film-1001 with the signed-in token; the resume position
        // 2448 proves the data is present before logout.
        PersoFixture.fetch(context, PassManager.getPassToken(context), "film-1001");
        assertEquals(2448L, PersoService.getResumePosition("film-1001"));

        // Disconnect opens a confirmation dialog, and only its positive button goes on; idle(0)
        // then runs the work that was posted.
        screen.findViewById(R.id.button_disconnect).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TvPages.idle(0);

        // After confirmation the item's user content is gone and LogoutActivity has been started
        // for a result with request code 1000.
        assertNull(PersoService.getUserContent("film-1001"));
        ShadowActivity.IntentForResult logout = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LogoutActivity.class.getName(), logout.intent.getComponent().getClassName());
        assertEquals(1000, logout.requestCode);
    }

    @Test
    public void afterARestoreSubscribeOpensThePacks() {
        // Starts the full app, so MainActivity, its menus and its session exist for the restore
        // flow.
        ActivityController<MainActivity> app = MainActivityScreensTest.startTheApp();
        MainActivity activity = app.get();
        PersoFixture.signIn(context, "visiteur@example.com", "visiteur-2024");

        // Restore, clicked before the subscriptions answer: the session is cleared and the channels
        // reloaded; the app authenticates again, then shows its start page.
        account(activity).findViewById(R.id.setting_restore_rights_item).performClick();
        // Waits until MainActivity has produced its "getAuthenticate(true)" intent, then feeds
        // that intent back through newIntent.
        app.newIntent(TvPages.waitFor(() -> MainActivityTest.nextAction(activity, "getAuthenticate(true)")));
        // A non-empty menu session shows that the reload after the restore has finished.
        TvPages.waitFor(() -> TextUtils.isEmpty(MenuTreeManager.getMenuSession(context)) ? null : true);
        account(activity).findViewById(R.id.setting_subscribe_item).performClick();
        app.newIntent(TvPages.waitFor(() -> MainActivityTest.nextAction(activity, "stackInAppJourney")));
        // Passes once the root layout holds a PageFragment2, the page the subscribe action leads
        // to.
        TvPages.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.root_view_layout) instanceof PageFragment2 ? true : null);
    }

    /** "Mon compte" opened in the app as its side menu entry opens it (template monCompte). */
    private static View account(MainActivity activity) {
        ContentItem item = new ContentItem();
        item.onClick = new AppLink();
        item.onClick.displayTemplate = "monCompte";
        activity.openItem(item, true);
        // Runs the pending fragment transaction now, so the fragment and its view exist when the
        // next line looks for them.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.detail_default_fragment).getView();
    }

    private View show() {
        ContentItem item = new ContentItem();
        item.displayName = "Mon compte";
        item.onClick = new AppLink();
        item.onClick.displayName = "Mon compte";
        item.onClick.displayTemplate = "monCompte";
        AccountFragment account = new AccountFragment();
        // pageInfo must be set before the fragment is shown, because it carries the monCompte
        // template and title the screen is built from.
        account.pageInfo = item;
        PhoneScreenHost.show(account);
        // Gives the screen 100 ms of idle time to load its data before its views are read.
        TvPages.idle(100);
        return account.getView();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A setting row is a container; its value is the text of the settings_info_value view inside
     * it.
     */
    private static String value(View screen, int id) {
        return text(screen.findViewById(id), R.id.settings_info_value);
    }
}
