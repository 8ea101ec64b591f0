/*
 * Drives the TV login, account, zone, settings and favourite screens under Robolectric against
 * BackendServer, which is started once for the class. Every test begins in television UI mode with
 * no signed-in user and clears the user again afterwards, because the login SDK's state outlives a
 * single test. submitLogin builds the e-mail login activity, fills its two fields and clicks the
 * button without waiting; signIn additionally waits for it to finish and checks the user is
 * identified. Outcomes are read from Robolectric shadows (result codes, next started intents,
 * toasts) and from PassManager and AppPreferences. The waitFor lambdas return null until their
 * condition holds, and the value they return is then used.
 */
package com.pelvenix.android.tv.activities;

import static unnamed.TvPages.idle;
import static unnamed.TvPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

import java.net.URLEncoder;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassWebViewTest;
import fr.evrenex.cansso.sdkandroid.webview.actions.LogoutActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import unnamed.ApiServices;
import unnamed.AppPreferences;
import unnamed.ChannelManager;
import unnamed.ConfigHolder;
import unnamed.GeozoneManager;
import unnamed.LiveChannels;
import unnamed.PassAuth;
import unnamed.ScreenUtils;
import unnamed.StartConfig;
import unnamed.ZoneSettings;

/**
 * The TV account screens against the stand-in backend: e-mail/password and Free login, my account (status,
 * logout), the zone change from the settings, the autoplay setting and the favourite channels.
 */
@RunWith(RobolectricTestRunner.class)
public class TvAccountScreensTest {

    /**
     * Application context, set before each test and passed to PassManager and AppPreferences, so
     * every query and write in one test reaches the same stored state.
     */
    private Context context;

    /**
     * Runs once before any test in the class, so all tests share one backend.
     */
    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /**
     * Sets the UI mode before any activity is built so each activity is created in television
     * mode, then initialises ScreenUtils and the login SDK with the same context.
     */
    @Before
    public void onATvSignedOut() {
        context = RuntimeEnvironment.getApplication();
        // The UiModeManager is changed through its Robolectric shadow; the system service itself
        // has no setter for the mode type.
        Shadows.shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        ScreenUtils.init(context);
        PassAuth.initSdk(context);
        // The login SDK keeps its user in static fields, across tests.
        PassManager.setAuthResponse(context, null);
    }

    /**
     * Clears the user again so a sign-in made by one test is not seen by the next, since the SDK
     * keeps it in static fields.
     */
    @After
    public void signOut() {
        PassManager.setAuthResponse(context, null);
    }

    /**
     * Correct credentials: the login activity must finish on its own with RESULT_OK, and the SDK
     * must then report the account as both identified and a subscriber.
     */
    @Test
    public void loginWithTheAccountPasswordClosesWithTheUserSignedIn() {
        TvLoginCanalActivity login = submitLogin("abonne@example.com", "abonne-2024");

        // Returns null while the activity is still running, so waitFor only succeeds once the
        // login response has been handled and finish() called.
        waitFor(() -> login.isFinishing() ? login : null);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
        assertTrue(PassManager.isIdentified(context));
        assertTrue(PassManager.isSubscriber(context));
    }

    /**
     * The web-based login path: the click on view_login_free starts TvLoginFreeActivity for a
     * result; that activity is built from the recorded intent, and the test plays the user's part
     * on its WebView by posting the form itself and feeding the redirect back to the web view
     * client. The sub-activity's result code is then delivered to the first login activity, which
     * must finish with RESULT_OK and a signed-in user.
     */
    @Test
    public void freeLoginSignsInThroughFreesSignInPage() throws Exception {
        TvLoginActivity login = Robolectric.buildActivity(TvLoginActivity.class, TvLoginActivity.newIntent(context)).setup().get();
        login.findViewById(R.id.view_login_free).performClick();
        ShadowActivity.IntentForResult freeRequest = Shadows.shadowOf(login).getNextStartedActivityForResult();
        TvLoginFreeActivity free = Robolectric.buildActivity(TvLoginFreeActivity.class, freeRequest.intent).setup().get();
        // The WebView is taken as the first child of the content root, so this relies on
        // TvLoginFreeActivity setting the web view directly as its content.
        WebView page = (WebView) ((ViewGroup) free.findViewById(android.R.id.content)).getChildAt(0);

        // Free's sign-in page, as the web view shows it, and the user's answer to it.
        Uri authorize = Uri.parse(Shadows.shadowOf(page).getLastLoadedUrl());
        // The form is posted to the authorize URL without its query, rebuilt from that URL's
        // client_id, state and redirect_uri plus the login fields; redirect_uri is encoded again
        // because getQueryParameter returns it decoded.
        String redirect = PassWebViewTest.submit(authorize.getScheme() + "://" + authorize.getAuthority() + authorize.getPath(),
                "client_id=" + authorize.getQueryParameter("client_id")
                        + "&redirect_uri=" + URLEncoder.encode(authorize.getQueryParameter("redirect_uri"), "UTF-8")
                        + "&state=" + authorize.getQueryParameter("state")
                        + "&login=freebox%40example.com&password=free-2024");
        // Handing the redirect to shouldOverrideUrlLoading acts as if the page had navigated
        // there, which is where the activity reads the login answer.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        waitFor(() -> free.isFinishing() ? free : null);
        // receiveResult finds the request by the intent it was started with and calls the login
        // activity's onActivityResult with the sub-activity's result code and no data.
        Shadows.shadowOf(login).receiveResult(freeRequest.intent, Shadows.shadowOf(free).getResultCode(), null);

        waitFor(() -> login.isFinishing() ? login : null);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
        assertTrue(PassManager.isIdentified(context));
    }

    /**
     * A rejected password: the server's message must appear as a toast, the login activity must
     * stay open with its e-mail field enabled, and no user may be signed in.
     */
    @Test
    public void loginWithAWrongPasswordStaysOpenWithTheServerMessage() {
        TvLoginCanalActivity login = submitLogin("abonne@example.com", "wrong-password");

        // getTextOfLatestToast gives null until a toast has been shown, so this waits for the
        // first toast and returns its text.
        String message = waitFor(ShadowToast::getTextOfLatestToast);
        assertEquals("Adresse e-mail ou mot de passe incorrect", message);
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.emailField).isEnabled());
        assertFalse(PassManager.isIdentified(context));
    }

    /**
     * Zone change: the first zone from the backend's geozone list is stored, option 1 is clicked
     * and confirmed in the TvDialogGeozoneConfirmation dialog. The activity must then start
     * TvSplashActivity, finish, and the stored zone's title must equal the clicked button's text.
     */
    @Test
    public void zoneChangeConfirmedRestartsThroughTheSplash() {
        ZoneSettings zones = ApiServices.getStaticService(context)
                .getGeozone(context.getString(R.string.geolocation_key)).toBlocking().first();
        GeozoneManager.setZone(context, zones.zones.get(0));
        TvGeozoneActivity geozone = Robolectric.buildActivity(TvGeozoneActivity.class,
                TvGeozoneActivity.newIntent(context)).setup().get();
        RadioGroup options = geozone.findViewById(R.id.geozone_options);
        // The radio options are filled after the geozone list loads, so the test waits until at
        // least one is present before clicking index 1.
        waitFor(() -> options.getChildCount() > 0 ? options : null);

        RadioButton other = (RadioButton) options.getChildAt(1);
        other.performClick();
        // Lets the click's pending work run so the confirmation dialog has been added before it is
        // looked up by tag.
        idle(0);
        DialogFragment confirm = (DialogFragment) geozone.getSupportFragmentManager()
                .findFragmentByTag("TvDialogGeozoneConfirmation");
        confirm.getView().findViewById(R.id.geozone_confirm_button).performClick();
        // Gives the confirmation time to store the zone and start the splash before the next
        // started intent is read.
        idle(1000);

        Intent next = Shadows.shadowOf(geozone).getNextStartedActivity();
        assertEquals(TvSplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(geozone.isFinishing());
        assertEquals(other.getText().toString(), GeozoneManager.getZone(context).title);
    }

    /**
     * The autoplay item flips the stored preference whatever its starting value (false becomes
     * true, true becomes false), and a newly built settings activity shows its switch in the
     * flipped state, which shows the switch is set from the preference at creation.
     */
    @Test
    public void autoplayItemTogglesTheKeptSetting() {
        boolean before = AppPreferences.isAutoplayNextEpisode(context);
        TvSettingsActivity settings = Robolectric.buildActivity(TvSettingsActivity.class,
                TvSettingsActivity.createIntent(context)).setup().get();

        settings.findViewById(R.id.tv_settings_item_autoplay).performClick();

        assertEquals(!before, AppPreferences.isAutoplayNextEpisode(context));
        TvSettingsActivity again = Robolectric.buildActivity(TvSettingsActivity.class,
                TvSettingsActivity.createIntent(context)).setup().get();
        assertEquals(!before, ((CompoundButton) again.findViewById(R.id.tv_settings_item_autoplay)
                .findViewById(R.id.tv_settings_item_switch)).isChecked());
    }

    /**
     * A subscriber's account screen: waits for the status line, checks type and e-mail, then walks
     * the logout chain: reconnect button, SlideDialogFragment confirm, logout activity started
     * with request code 1000, its result delivered back. Afterwards the user is signed out, the
     * splash is started and the account screen is finishing.
     */
    @Test
    public void accountScreenShowsTheSubscriptionThenLogsOutToTheSplash() {
        signIn("abonne@example.com", "abonne-2024");
        ActivityController<TvAccountActivity> screen = Robolectric.buildActivity(TvAccountActivity.class).setup();
        TvAccountActivity account = screen.get();
        TextView status = account.findViewById(R.id.tv_activity_account_current_subscription);
        String current = context.getString(R.string.tv_account_current_subscription_custom);
        // The status text is set after the account data loads; contentEquals compares the String
        // with the view's CharSequence text.
        waitFor(() -> current.contentEquals(status.getText()) ? status : null);
        assertEquals("Abonné", textOf(account, R.id.tv_activity_account_type));
        assertEquals("abonne@example.com", textOf(account, R.id.tv_activity_account_mail));

        account.findViewById(R.id.tv_activity_account_reconnect).performClick();
        idle(0);
        DialogFragment confirm = (DialogFragment) account.getSupportFragmentManager()
                .findFragmentByTag("SlideDialogFragment");
        confirm.getView().findViewById(R.id.confirm_button).performClick();
        // Gives the dialog time to close and the logout request to be started before the next
        // started intent is read.
        idle(400);
        ShadowActivity.IntentForResult logout = Shadows.shadowOf(account).getNextStartedActivityForResult();
        assertEquals(1000, logout.requestCode);
        // The logout activity is only created, not resumed; its result code as set during onCreate
        // is what gets delivered to the account screen.
        LogoutActivity logoutScreen = Robolectric.buildActivity(LogoutActivity.class, logout.intent).create().get();
        Shadows.shadowOf(account).receiveResult(logout.intent, Shadows.shadowOf(logoutScreen).getResultCode(), null);

        assertFalse(PassManager.isIdentified(context));
        Intent next = Shadows.shadowOf(account).getNextStartedActivity();
        assertEquals(TvSplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(account.isFinishing());
        screen.destroy();
    }

    /**
     * The logout confirmed just before the activity is paused, its state saved and stopped must
     * still start the logout activity with request code 1000 once pending work runs.
     */
    @Test
    public void aLogoutConfirmedAsTheAppIsLeftStillLogsOut() {
        signIn("abonne@example.com", "abonne-2024");
        ActivityController<TvAccountActivity> screen = Robolectric.buildActivity(TvAccountActivity.class).setup();
        TvAccountActivity account = screen.get();
        account.findViewById(R.id.tv_activity_account_reconnect).performClick();
        idle(0);
        ((DialogFragment) account.getSupportFragmentManager().findFragmentByTag("SlideDialogFragment"))
                .getView().findViewById(R.id.confirm_button).performClick();

        // Home pressed during the exit animation: the state is saved before the dialog closes.
        screen.pause().saveInstanceState(new Bundle()).stop();
        idle(400);
        // Reading the request after the stop shows the confirmation's action is not dropped when
        // the activity has saved its state.
        assertEquals(1000, Shadows.shadowOf(account).getNextStartedActivityForResult().requestCode);
        screen.destroy();
    }

    /**
     * A signed-in non-subscriber: the type line reads the non-subscriber label, the subscribe
     * button is shown with the offer text, and the current-subscription line is GONE rather than
     * merely empty.
     */
    @Test
    public void accountScreenOffersTheSubscriptionToANonSubscriber() {
        signIn("visiteur@example.com", "visiteur-2024");
        ActivityController<TvAccountActivity> screen = Robolectric.buildActivity(TvAccountActivity.class).setup();
        TvAccountActivity account = screen.get();
        idle(0);

        assertEquals("Non abonné", textOf(account, R.id.tv_activity_account_type));
        assertEquals(context.getString(R.string.cmd_overlay_discover_offer_mycanal),
                textOf(account, R.id.tv_activity_account_subscribe));
        assertTrue(account.findViewById(R.id.tv_activity_account_subscribe).isShown());
        assertEquals(View.GONE, account.findViewById(R.id.tv_activity_account_current_subscription).getVisibility());
        screen.destroy();
    }

    @Test
    public void favouriteToggledAndConfirmedIsKept() {
        // What the splash leaves the app with (start configuration), then the live service's channels
        // on a fresh channel cache (the cache is a singleton shared with earlier tests).
        StartConfig start = ApiServices.getCanalService(context)
                .getStart(context.getString(R.string.url_start).replace("{device}", ScreenUtils.appName)).toBlocking().first().get(0);
        // The start configuration is written both to preferences and to ConfigHolder.config, the
        // two places the test sets up before the channel manager and the favourites screen run.
        AppPreferences.setStart(context, start);
        ConfigHolder.config = start;
        // A freshly created channel manager, so channels and favourite flags left by earlier tests
        // do not count.
        ChannelManager channels = LiveChannels.fresh(context);
        channels.loadInitialChannels();
        // At least two channels are needed because the test marks the second one (index 1) and
        // checks that the first stays unmarked.
        waitFor(() -> channels.channels.size() > 1 ? channels : null);
        // An empty favourites string means none are stored, so the click below is the only
        // favourite.
        AppPreferences.setFavChannels(context, "");

        // Grid child 2 is clicked and the stored favourites must then equal the id of channels
        // index 1 alone, so that grid position maps to the second channel; the confirm button
        // stores the choice and sets RESULT_OK.
        TvFavoriteActivity favorites = Robolectric.buildActivity(TvFavoriteActivity.class).setup().get();
        RecyclerView grid = favorites.findViewById(R.id.tv_favorite_recycler);
        waitFor(() -> grid.getChildCount() > 2 ? grid : null);
        grid.getChildAt(2).performClick();
        favorites.findViewById(R.id.button_fav_confirm).performClick();

        String second = String.valueOf(channels.channels.get(1).id);
        assertEquals(second, AppPreferences.getFavChannels(context));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(favorites).getResultCode());
        // Clears the in-memory flag so the next activity setup must restore it from the stored
        // favourites for the assertion to pass.
        channels.channels.get(1).favorite = false;
        Robolectric.buildActivity(TvFavoriteActivity.class).setup();
        assertTrue(channels.channels.get(1).favorite);
        assertFalse(channels.channels.get(0).favorite);
    }

    /**
     * Logs in and waits for the login activity to finish; the identified check makes a failed
     * login stop the calling test here rather than later on an account screen.
     */
    private void signIn(String email, String password) {
        TvLoginCanalActivity login = submitLogin(email, password);
        waitFor(() -> login.isFinishing() ? login : null);
        assertTrue(PassManager.isIdentified(context));
    }

    /**
     * Reads a view's text as a String; the cast fails if the id is not a TextView.
     */
    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns as soon as the button is clicked; the login request may still be in progress, so
     * callers wait on the activity themselves.
     */
    private TvLoginCanalActivity submitLogin(String email, String password) {
        TvLoginCanalActivity login = Robolectric.buildActivity(TvLoginCanalActivity.class,
                TvLoginCanalActivity.createIntent(context)).setup().get();
        ((EditText) login.findViewById(R.id.emailField)).setText(email);
        ((EditText) login.findViewById(R.id.passwordField)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

}
