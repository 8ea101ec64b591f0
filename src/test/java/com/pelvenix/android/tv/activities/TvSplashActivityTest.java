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
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import unnamed.ContentItem;
import unnamed.GeozoneManager;
import unnamed.ScreenUtils;
import unnamed.ZoneSettings;

/**
 * The TV app starting against the stand-in backend: splash (start and profile configuration,
 * Pass login, authenticate) to the home screen and its menu; without a stored zone, the zone
 * choice comes first.
 */
@RunWith(RobolectricTestRunner.class)
public class TvSplashActivityTest {

    /** The backend's menu (data/menu.json) as an anonymous user sees it. */
    private static final List<String> ANONYMOUS_MENU = Arrays.asList(
            "Accueil", "Films", "Séries", "Live TV", "Mes téléchargements", "Télécommande", "FAQ",
            "Boutiques", "Se connecter", "Paramètres");

    private Context context;

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Before
    public void onATvWithoutZone() {
        context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        ScreenUtils.init(context);
        // The chosen zone is also held in memory by GeozoneManager, across tests.
        GeozoneManager.setZone(context, null);
        // Nobody signed in: the login SDK keeps its user in static fields, which outlive a test.
        PassManager.setAuthResponse(context, null);
        PassManager.clearProfile();
    }

    @Test
    public void splashWithAStoredZoneOpensTheHomeWithTheBackendMenu() {
        ZoneSettings zones = ApiServices.getStaticService(context)
                .getGeozone(context.getString(R.string.geolocation_key)).toBlocking().first();
        GeozoneManager.setZone(context, zones.zones.get(0));

        Intent home = startSplashUntilNext(TvMainActivity.class);

        assertEquals(ANONYMOUS_MENU, menuOf(home));
    }

    @Test
    public void splashWithoutAZoneAsksForItFirst() {
        TvSplashActivity splash = Robolectric.buildActivity(TvSplashActivity.class).setup().get();
        Intent zoneIntent = waitFor(() -> Shadows.shadowOf(splash).getNextStartedActivity());
        assertEquals(TvGeozoneActivity.class.getName(), zoneIntent.getComponent().getClassName());
        ShadowActivity.IntentForResult zoneRequest = Shadows.shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(3, zoneRequest.requestCode);

        TvGeozoneActivity geozone = Robolectric.buildActivity(TvGeozoneActivity.class, zoneRequest.intent)
                .setup().get();
        RadioGroup options = geozone.findViewById(R.id.geozone_options);
        waitFor(() -> options.getChildCount() > 0 ? options : null);
        RadioButton suisse = (RadioButton) options.getChildAt(1);
        assertEquals("Suisse", suisse.getText().toString());
        suisse.performClick();
        idle(400);
        assertTrue(geozone.isFinishing());
        assertEquals("Suisse", GeozoneManager.getZone(context).title);

        Shadows.shadowOf(splash).receiveResult(zoneRequest.intent, Shadows.shadowOf(geozone).getResultCode(),
                Shadows.shadowOf(geozone).getResultIntent());
        Intent home = waitFor(() -> Shadows.shadowOf(splash).getNextStartedActivity());

        assertEquals(TvMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(ANONYMOUS_MENU, menuOf(home));
    }

    /** Starts the splash and returns the next screen it opens, once its logo animation and calls are done. */
    private Intent startSplashUntilNext(Class<? extends Activity> expected) {
        TvSplashActivity splash = Robolectric.buildActivity(TvSplashActivity.class).setup().get();
        Intent next = waitFor(() -> Shadows.shadowOf(splash).getNextStartedActivity());
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next;
    }

    /** The rows of the home screen's menu panel (more than it has room for). */
    private static List<String> menuOf(Intent home) {
        TvMainActivity main = Robolectric.buildActivity(TvMainActivity.class, home).setup().get();
        idle(0);
        TvMainFragment mainFragment = (TvMainFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.frameLayoutMain);
        RecyclerView menu = mainFragment.browseFragment.getView().findViewById(R.id.categoryRecyclerView);
        List<String> rows = new ArrayList<>();
        for (ContentItem item : ((CategoryAdapter) menu.getAdapter()).prefs.arborescence) {
            rows.add(item.displayName);
        }
        return rows;
    }

}
