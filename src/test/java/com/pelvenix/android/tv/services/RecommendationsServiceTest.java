/*
 * Runs RecommendationsService at a pre-Oreo SDK level, signed in as a subscriber of BackendServer,
 * and checks the recommendation notifications it posts. Setup fetches the start configuration from
 * the backend and stores it in both AppPreferences and ConfigHolder. It then clears any pass
 * session, starts the pass SDK for the subscriber and lowers SDK_INT only after that. The test
 * lets start() record its intent, builds the service from that intent and drains the looper of the
 * service's handler. It then reads back what NotificationManager holds.
 */
package com.pelvenix.android.tv.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.pelvenix.android.canal.R;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;
import unnamed.ApiServices;
import unnamed.AppPreferences;
import unnamed.ConfigHolder;
import unnamed.PassAuth;
import unnamed.StartConfig;

/**
 * Below Android O the splash starts the recommendations service, which posts up to five cards
 * from the "Sélection" row of the "A La Demande" page: its first two contents, then others.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsServiceTest {

    /**
     * Captures the real SDK level when the test instance is built, before setUp lowers it, so
     * restoreSdkAndSignOut can put it back. SDK_INT is a static field that every test in the JVM
     * shares.
     */
    private final int sdkInt = Build.VERSION.SDK_INT;
    private Application context;

    @Before
    public void setUp() {
        BackendServer.start();
        context = RuntimeEnvironment.getApplication();
        // The start URL template has a {device} placeholder, which is replaced with androidtv.
        // toBlocking().first() waits for the first emission, and only the first StartConfig of the
        // list is used.
        ArrayList<StartConfig> starts = ApiServices.getCanalService(context)
                .getStart(context.getString(R.string.url_start).replace("{device}", "androidtv")).toBlocking().first();
        AppPreferences.setStart(context, starts.get(0));
        ConfigHolder.config = starts.get(0);
        // Clears any auth response and profile left by an earlier test, so the pass SDK is started
        // from no session.
        PassManager.setAuthResponse(context, null);
        PassManager.clearProfile();
        // The subscriber of the stand-in backend, whose menu has the "A La Demande" page.
        SdkUtils.setSharedPreference(context, "passId", "passid-abonne");
        PassManager.passSDKStart(context, PassAuth.buildSdkConfig(context));
        // Set last, after the pass SDK has started at the real level. From here on the code under
        // test sees N_MR1, the last level below Oreo.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
    }

    @After
    public void restoreSdkAndSignOut() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        PassManager.setAuthResponse(context, null);
        PassManager.clearProfile();
    }

    @Test
    public void belowOreoFiveCardsOfTheSelectionArePosted() {
        RecommendationsService.start(context);
        // start only asks the context to start the service, and Robolectric records that intent
        // without creating anything. The test therefore builds the service itself from the
        // recorded intent.
        Intent started = Shadows.shadowOf(context).getNextStartedService();
        assertEquals(RecommendationsService.class.getName(), started.getComponent().getClassName());

        ServiceController<RecommendationsService> controller = Robolectric.buildService(RecommendationsService.class, started).create();
        // The service's private handler is read by reflection. Idling its looper runs whatever the
        // service posted to it during create().
        Handler handler = ReflectionHelpers.getField(controller.get(), "handler");
        Shadows.shadowOf(handler.getLooper()).idle();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> cards = Shadows.shadowOf(notificationManager).getAllNotifications();
        assertEquals(5, cards.size());
        Set<String> backgrounds = new HashSet<>();
        for (Notification card : cards) {
            assertEquals(Notification.CATEGORY_RECOMMENDATION, card.category);
            String background = card.extras.getString(Notification.EXTRA_BACKGROUND_IMAGE_URI);
            assertTrue(background, background.startsWith("content://com.pelvenix.android.canal.provider.recommendations/"));
            backgrounds.add(background);
        }
        // Five distinct background URIs across five cards show that no content was posted twice.
        assertEquals(5, backgrounds.size());
        // The first two contents of "Sélection" (data/lists.json) always come first.
        assertTrue(backgrounds.contains("content://com.pelvenix.android.canal.provider.recommendations/film-1001"));
        assertTrue(backgrounds.contains("content://com.pelvenix.android.canal.provider.recommendations/film-1002"));
        // Runs onDestroy, so the service's lifecycle is closed before the next test.
        controller.destroy();
    }
}
