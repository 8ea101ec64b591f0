/*
 * Runs TvChannelsService against TvProviderStandIn, registered under the TvContract authority, so
 * every channel and program write the service makes ends up in tables the test can read. Setup
 * starts the backend and stores the start configuration with nobody signed in. Each test then
 * either signs in the subscriber or seeds a channel, runs the service's first refreshes through
 * runRefreshes, and checks the provider's rows. It also checks the channel id and content ids kept
 * in AppPreferences.
 */
package com.pelvenix.android.tv.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.media.tv.TvContract;
import android.os.Handler;

import com.pelvenix.android.canal.R;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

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
 * The launcher channel: for a subscriber the service creates the preview channel and fills it with
 * the "Sélection" row of the "A La Demande" page; for anyone else it deletes the channel it made.
 */
@RunWith(RobolectricTestRunner.class)
public class TvChannelsServiceTest {

    private Context context;
    private TvProviderStandIn tvProvider;

    @Before
    public void setUp() {
        BackendServer.start();
        context = RuntimeEnvironment.getApplication();
        // Registers the provider for TvContract.AUTHORITY, so ContentResolver calls on TvContract
        // URIs in this test reach this instance. The test keeps the instance so it can read the
        // tables directly.
        tvProvider = Robolectric.setupContentProvider(TvProviderStandIn.class, TvContract.AUTHORITY);
        // What the splash leaves: the start configuration, nobody signed in.
        ArrayList<StartConfig> starts = ApiServices.getCanalService(context)
                .getStart(context.getString(R.string.url_start).replace("{device}", "androidtv")).toBlocking().first();
        AppPreferences.setStart(context, starts.get(0));
        ConfigHolder.config = starts.get(0);
        PassManager.setAuthResponse(context, null);
        PassManager.clearProfile();
    }

    @After
    public void signOut() {
        PassManager.setAuthResponse(context, null);
        PassManager.clearProfile();
    }

    @Test
    public void aSubscriberGetsThePreviewChannelWithTheSelectionOfTheOnDemandPage() {
        // The subscriber of the stand-in backend, signed in as the splash leaves him.
        SdkUtils.setSharedPreference(context, "passId", "passid-abonne");
        // The pass id is written to shared preferences first, so it is there when the SDK starts.
        PassManager.passSDKStart(context, PassAuth.buildSdkConfig(context));

        runRefreshes();

        List<ContentValues> channels = tvProvider.rows("channel");
        assertEquals(1, channels.size());
        ContentValues channel = channels.get(0);
        long channelId = channel.getAsLong("_id");
        // The id the provider assigned is the one the service saved. The deletion test shows the
        // service finds its channel through that saved id.
        assertEquals(channelId, AppPreferences.getTvChannelId(context));
        assertEquals(TvContract.Channels.TYPE_PREVIEW, channel.getAsString(TvContract.Channels.COLUMN_TYPE));
        assertEquals("tvlauncher://launcher.example/startapp", channel.getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI));

        // The 7 contents of "Sélection" (data/lists.json), the page's first row being empty.
        List<ContentValues> programs = tvProvider.rows("preview_program");
        assertEquals(7, programs.size());
        List<String> ids = new ArrayList<>();
        for (ContentValues program : programs) {
            // Every program belongs to the single channel. The provider would have refused any
            // program whose channel id it did not hold.
            assertEquals(channelId, (long) program.getAsLong(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID));
            String contentId = program.getAsString(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID);
            String link = program.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI);
            // A program links either to playvideovod with its own content id or to a pagevod link
            // whose remainder starts with {. Both forms are accepted.
            assertTrue(link, link.equals("tvlauncher://launcher.example/playvideovod/" + contentId)
                    || link.startsWith("tvlauncher://launcher.example/pagevod/{"));
            ids.add(contentId);
        }
        // The saved selection is the programs' content ids joined with commas. The provider keeps
        // rows in insertion order, so this order is the order in which the service inserted them.
        assertEquals(android.text.TextUtils.join(",", ids), AppPreferences.getAldSelectionContentIds(context));
    }

    @Test
    public void withoutASubscriptionTheChannelAndItsProgramsAreDeleted() {
        // Nobody is signed in here, so the channel seeded below, as if left by an earlier run, has
        // to be removed by the service.
        ContentValues values = new ContentValues();
        values.put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW);
        // insert returns the table URI with the assigned id appended, and parseId reads that id
        // back.
        long channelId = ContentUris.parseId(context.getContentResolver().insert(TvContract.Channels.CONTENT_URI, values));
        // Saving the id ties this channel to the app, and the service reads it back from
        // AppPreferences.
        AppPreferences.setTvChannelId(context, channelId);
        ContentValues program = new ContentValues();
        program.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
        // The program is inserted after its channel, because the provider throws for a program
        // whose channel it does not have.
        context.getContentResolver().insert(TvContract.PreviewPrograms.CONTENT_URI, program);

        runRefreshes();

        assertTrue(tvProvider.rows("channel").isEmpty());
        assertTrue(tvProvider.rows("preview_program").isEmpty());
        // -1 is what the preference reads once the service has cleared the saved channel id.
        assertEquals(-1L, AppPreferences.getTvChannelId(context));
    }

    /** Creates the service and runs the first channel and program refreshes on its worker. */
    private void runRefreshes() {
        // No intent is passed. create() runs onCreate, and the refreshes are expected on the
        // handler read below, since nothing else runs before the assertions.
        ServiceController<TvChannelsService> controller = Robolectric.buildService(TvChannelsService.class).create();
        Handler handler = ReflectionHelpers.getField(controller.get(), "handler");
        // Idling the handler's looper runs the tasks queued on it, so the refreshes have finished
        // when this returns.
        Shadows.shadowOf(handler.getLooper()).idle();
        // The service is destroyed before the assertions, so each test ends with its lifecycle
        // closed.
        controller.destroy();
    }
}
