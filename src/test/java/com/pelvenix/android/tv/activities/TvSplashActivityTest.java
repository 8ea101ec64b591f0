/*
 * Runs the TV app from its splash screen against the backend server, with the device set to
 * television mode. No zone or Pass user carries over from earlier tests. Each flow starts the
 * splash and waits for the next activity it starts, then builds that activity itself. Results
 * between activities are handed back by hand, as the splash, geozone and login screens would
 * receive them. Menu entries are looked up in the menu adapter's data by display name, then
 * scrolled to, focused and clicked. The test then checks the activity that click starts for a
 * result.
 */
package com.pelvenix.android.tv.activities;

import static unnamed.TvPages.idle;
import static unnamed.TvPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.tv.fragments.TvMainFragment;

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
import org.robolectric.shadows.ShadowActivity;

import fr.evrenex.cansso.sdkandroid.PassManager;
import stubs.backend.BackendServer;
import unnamed.ApiServices;
import unnamed.CategoryAdapter;
import unnamed.ChannelManager;
import unnamed.ContentItem;
import unnamed.GeozoneManager;
import unnamed.IabPackFragment;
import unnamed.LiveChannels;
import unnamed.ScreenUtils;
import unnamed.ZoneSettings;

/**
 * The TV app starting against the stand-in backend: splash (start and profile configuration,
 * Pass login, authenticate) to the home screen and its menu, whose entries without a page open
 * their screens (after a sign-in from there: the account with its offers, and the live TV's favourite
 * channels); without a stored zone, the zone choice comes first.
 */
@RunWith(RobolectricTestRunner.class)
public class TvSplashActivityTest {

    /** The backend's menu (data/menu.json) as an anonymous user sees it. */
    private static final List<String> ANONYMOUS_MENU = Arrays.asList(
            "Accueil", "Films", "Séries", "Univers", "Live TV", "Guide TV", "Mes téléchargements", "Télécommande",
            "FAQ", "Boutiques", "Se connecter", "Paramètres");

    /**
     * The application context, shared by the tests' setup and helpers.
     */
    private Context context;

    /**
     * The server is started once for the whole class, before any test's setup.
     */
    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Before
    public void onATvWithoutZone() {
        context = RuntimeEnvironment.getApplication();
        // Put in television mode so that code asking the UiModeManager for the mode type sees a
        // TV.
        Shadows.shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // ScreenUtils is initialised after the mode change, for every test.
        ScreenUtils.init(context);
        // The chosen zone is also held in memory by GeozoneManager, across tests.
        GeozoneManager.setZone(context, null);
        // Nobody signed in: the login SDK keeps its user in static fields, which outlive a test.
        PassManager.setAuthResponse(context, null);
        // The stored profile is cleared too, besides the auth response, so each test starts signed
        // out.
        PassManager.clearProfile();
    }

    @Test
    public void splashWithAStoredZoneOpensTheHomeWithTheBackendMenu() {
        // With a zone stored, the splash goes straight to the home and does not open the zone
        // choice.
        storeAZone();

        Intent home = startSplashUntilNext(TvMainActivity.class);

        // The whole list is compared, so a missing, extra or reordered menu entry fails the test.
        assertEquals(ANONYMOUS_MENU, menuOf(home));
    }

    @Test
    public void homeMenuEntriesWithoutAPageOpenTheirScreens() {
        storeAZone();
        TvMainActivity home = home(startSplashUntilNext(TvMainActivity.class));

        // "Paramètres" opens the settings screen and "Se connecter" the login screen, each through
        // a started-for-result intent that clickMenu returns.
        assertEquals(TvSettingsActivity.class.getName(), clickMenu(home, "Paramètres").intent.getComponent().getClassName());
        assertEquals(TvLoginActivity.class.getName(), clickMenu(home, "Se connecter").intent.getComponent().getClassName());
    }

    @Test
    public void aVisitorSignedInFromTheHomeReachesTheOffersFromItsAccount() {
        storeAZone();
        // The signed-in home is the new main activity started after the login result; its menu has
        // a "Mon compte" entry that the anonymous menu lacks.
        TvMainActivity signedIn = signInFromTheHome("visiteur@example.com", "visiteur-2024");

        ShadowActivity.IntentForResult accountRequest = clickMenu(signedIn, "Mon compte");
        TvAccountActivity account = Robolectric.buildActivity(TvAccountActivity.class, accountRequest.intent).setup().get();
        // Lets queued work run before the subscribe text is read.
        idle(0);
        TextView discover = account.findViewById(R.id.tv_activity_account_subscribe);
        assertTrue(discover.isShown());
        assertEquals("Découvrir les offres", discover.getText().toString());
        discover.performClick();

        // The activity the subscribe button starts is built as a page screen, and its content
        // frame must hold the offers fragment.
        TvPageActivity offers = Robolectric.buildActivity(TvPageActivity.class,
                Shadows.shadowOf(account).getNextStartedActivity()).setup().get();
        assertTrue(offers.getSupportFragmentManager().findFragmentById(R.id.contentFragment) instanceof IabPackFragment);
    }

    @Test
    public void afterAStartAndASignInTheFavouriteChannelsAreListed() {
        storeAZone();
        // A fresh channel manager is taken before signing in, so the channels the session loads
        // end up in this instance.
        ChannelManager channels = LiveChannels.fresh(context);
        TvMainActivity home = signInFromTheHome("abonne@example.com", "abonne-2024");

        // A subscriber's live TV opens on the favourite channels; without any, its button opens their
        // screen, which lists the live channels the app loaded for the session.
        waitFor(() -> channels.channels.size() > 1 ? channels : null);
        clickMenu(home, "Live TV");
        // The cast to View lets waitFor return a View, whose performClick is then called on the
        // no-favourite button.
        waitFor(() -> (View) home.findViewById(R.id.no_fav_button)).performClick();
        Intent chooser = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(TvFavoriteActivity.class.getName(), chooser.getComponent().getClassName());
        TvFavoriteActivity favorites = Robolectric.buildActivity(TvFavoriteActivity.class, chooser).setup().get();
        RecyclerView grid = favorites.findViewById(R.id.tv_favorite_recycler);
        // More than two tiles shows the grid is filled from the session's channels.
        waitFor(() -> grid.getChildCount() > 2 ? grid : null);
    }

    @Test
    public void splashWithoutAZoneAsksForItFirst() {
        TvSplashActivity splash = Robolectric.buildActivity(TvSplashActivity.class).setup().get();
        // Without a stored zone, the first activity the splash starts is the zone choice.
        Intent zoneIntent = waitFor(() -> Shadows.shadowOf(splash).getNextStartedActivity());
        assertEquals(TvGeozoneActivity.class.getName(), zoneIntent.getComponent().getClassName());
        // The same start is also recorded with its request code; 3 is the code the splash asked
        // with.
        ShadowActivity.IntentForResult zoneRequest = Shadows.shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(3, zoneRequest.requestCode);

        TvGeozoneActivity geozone = Robolectric.buildActivity(TvGeozoneActivity.class, zoneRequest.intent)
                .setup().get();
        RadioGroup options = geozone.findViewById(R.id.geozone_options);
        waitFor(() -> options.getChildCount() > 0 ? options : null);
        // Option index 1 is the second radio button, checked by its label before it is clicked.
        RadioButton suisse = (RadioButton) options.getChildAt(1);
        assertEquals("Suisse", suisse.getText().toString());
        suisse.performClick();
        // 400 ms of idle time lets the choice be handled before the screen is expected to be
        // finishing.
        idle(400);
        assertTrue(geozone.isFinishing());
        // The chosen zone is read back through GeozoneManager, so the geozone screen has saved it.
        assertEquals("Suisse", GeozoneManager.getZone(context).title);

        // The geozone screen's result code and data are handed to the splash by hand, standing in
        // for the framework's delivery of an activity result.
        Shadows.shadowOf(splash).receiveResult(zoneRequest.intent, Shadows.shadowOf(geozone).getResultCode(),
                Shadows.shadowOf(geozone).getResultIntent());
        Intent home = waitFor(() -> Shadows.shadowOf(splash).getNextStartedActivity());

        assertEquals(TvMainActivity.class.getName(), home.getComponent().getClassName());
        // Once the zone is chosen, the splash goes on to the same anonymous home as with a stored
        // zone.
        assertEquals(ANONYMOUS_MENU, menuOf(home));
    }

    /** Starts the splash and returns the next screen it opens, once its logo animation and calls are done. */
    private Intent startSplashUntilNext(Class<? extends Activity> expected) {
        TvSplashActivity splash = Robolectric.buildActivity(TvSplashActivity.class).setup().get();
        // Waits for whatever the splash starts first, then checks its class, so an unexpected
        // screen fails here rather than later.
        Intent next = waitFor(() -> Shadows.shadowOf(splash).getNextStartedActivity());
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The splash must finish once it has handed over, leaving no splash behind the next
        // screen.
        assertTrue(splash.isFinishing());
        return next;
    }

    /** From the launcher to the home, then its "Se connecter" with an e-mail and password: the home signed in. */
    private TvMainActivity signInFromTheHome(String email, String password) {
        TvMainActivity home = home(startSplashUntilNext(TvMainActivity.class));
        ShadowActivity.IntentForResult loginRequest = clickMenu(home, "Se connecter");
        TvLoginActivity login = Robolectric.buildActivity(TvLoginActivity.class, loginRequest.intent).setup().get();
        // The login screen's Pass button leads to the e-mail and password form, started for a
        // result.
        login.findViewById(R.id.view_login_canal).performClick();
        ShadowActivity.IntentForResult canalRequest = Shadows.shadowOf(login).getNextStartedActivityForResult();
        TvLoginCanalActivity canal = Robolectric.buildActivity(TvLoginCanalActivity.class, canalRequest.intent).setup().get();
        ((EditText) canal.findViewById(R.id.emailField)).setText(email);
        ((EditText) canal.findViewById(R.id.passwordField)).setText(password);
        canal.findViewById(R.id.btnLogin).performClick();
        // The form finishes once the backend has accepted the credentials. Only its result code is
        // then passed back to the login screen, with no data.
        waitFor(() -> canal.isFinishing() ? canal : null);
        Shadows.shadowOf(login).receiveResult(canalRequest.intent, Shadows.shadowOf(canal).getResultCode(), null);
        waitFor(() -> login.isFinishing() ? login : null);
        // The login screen's result is passed on to the home in turn. The home answers by starting
        // a new main activity, which is built and returned as the signed-in home.
        Shadows.shadowOf(home).receiveResult(loginRequest.intent, Shadows.shadowOf(login).getResultCode(),
                Shadows.shadowOf(login).getResultIntent());
        return home(Shadows.shadowOf(home).getNextStartedActivity());
    }

    private void storeAZone() {
        ZoneSettings zones = ApiServices.getStaticService(context)
                .getGeozone(context.getString(R.string.geolocation_key)).toBlocking().first();
        // The first zone the geozone service returns is stored, so the splash skips the zone
        // choice.
        GeozoneManager.setZone(context, zones.zones.get(0));
    }

    private static TvMainActivity home(Intent intent) {
        TvMainActivity main = Robolectric.buildActivity(TvMainActivity.class, intent).setup().get();
        // Lets work queued during setup run, so the menu is filled before callers read it.
        idle(0);
        return main;
    }

    private static RecyclerView menuRows(TvMainActivity main) {
        TvMainFragment mainFragment = (TvMainFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.frameLayoutMain);
        // The menu list lives in the main fragment's browse fragment view, inside the main frame.
        return mainFragment.browseFragment.getView().findViewById(R.id.categoryRecyclerView);
    }

    /** Focuses then clicks the menu entry with that name; returns the screen it starts. */
    private static ShadowActivity.IntentForResult clickMenu(TvMainActivity main, String name) {
        // The entry is found by name in the adapter's data, not among the views. The panel has
        // more rows than it can lay out, so a row's view exists only after it is scrolled to.
        RecyclerView menu = menuRows(main);
        List<ContentItem> items = ((CategoryAdapter) menu.getAdapter()).prefs.arborescence;
        for (int i = 0; i < items.size(); i++) {
            if (name.equals(items.get(i).displayName)) {
                menu.scrollToPosition(i);
                idle(0);
                View row = menu.findViewHolderForAdapterPosition(i).itemView;
                // The row is focused before it is clicked, with idle time between steps so each
                // one's queued work has run.
                row.requestFocus();
                idle(0);
                row.performClick();
                idle(0);
                return Shadows.shadowOf(main).getNextStartedActivityForResult();
            }
        }
        // A name that is not an entry of the menu fails the test and names the missing entry.
        throw new AssertionError(name + " is not in the menu");
    }

    /** The rows of the home screen's menu panel (more than it has room for). */
    private static List<String> menuOf(Intent home) {
        // Names are read from the adapter's data, so rows that are not laid out still count and
        // keep their order.
        RecyclerView menu = menuRows(home(home));
        List<String> rows = new ArrayList<>();
        for (ContentItem item : ((CategoryAdapter) menu.getAdapter()).prefs.arborescence) {
            rows.add(item.displayName);
        }
        return rows;
    }

}
