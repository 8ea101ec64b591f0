package com.pelvenix.android.canal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.media.MediaRouter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.cast.CastService;
import com.pelvenix.android.canal.services.WebsocketIOService;
import com.sysavex.exo.d2g.services.D2gNotificationService;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;
import unnamed.ApiServices;
import unnamed.AppLink;
import unnamed.AppPreferences;
import unnamed.ChannelManager;
import unnamed.ChannelModel;
import unnamed.ContentItem;
import unnamed.ImageUrlResizer;
import unnamed.GeozoneManager;
import unnamed.ItemRouter;
import unnamed.LiveChannels;
import unnamed.ProgramViewHolder;
import unnamed.StartConfig;

/**
 * The phone player on the stand-in backend: an on-demand content opened from a "quicktime" link
 * (ItemRouter) plays with its bar (position, pause, seek, skip back); the live channel of the
 * now-playing row plays with its programme's timeline (skip back, pause); its cast button shows
 * only while a cast device is there; a content the session may not watch shows the backend's
 * message and closes the player.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private Context context;
    private String base;
    private String token;

    @Before
    public void anonymousSession() throws Exception {
        base = BackendServer.start().baseUrl();
        context = RuntimeEnvironment.getApplication();
        // The cast service the player binds, as the system would create it.
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(context, CastService.class), new ComponentName(context, CastService.class),
                Robolectric.setupService(CastService.class).onBind(null));
        // The remote and download notification services the home binds, the same way.
        Intent websocket = new Intent(context, WebsocketIOService.class);
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
                websocket, new ComponentName(context, WebsocketIOService.class),
                Robolectric.buildService(WebsocketIOService.class, websocket).create().get().onBind(websocket));
        Intent d2g = new Intent(context, D2gNotificationService.class);
        shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(
                d2g, new ComponentName(context, D2gNotificationService.class),
                Robolectric.buildService(D2gNotificationService.class, d2g).create().get().onBind(d2g));
        try (Reader reader = new InputStreamReader(new URL(base + "/authenticate/android/3.0?isAuthenticated=0")
                .openStream(), StandardCharsets.UTF_8)) {
            token = new JsonParser().parse(reader).getAsJsonObject().get("token").getAsString();
        }
    }

    /** The player ItemRouter starts for a "quicktime" link of that content. */
    private PlayerActivity openQuicktime(String contentId, String title) {
        ContentItem item = new ContentItem();
        item.title = title;
        item.onClick = new AppLink();
        item.onClick.displayTemplate = "quicktime";
        item.onClick.urlPage = base + "/detail/" + token + "/" + contentId;
        item.onClick.urlMedias = base + "/medias/" + token + "/" + contentId;
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ItemRouter.getInstance().route(page, item, false);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
    }

    /** Runs the main looper (the medias page and the media load on other threads) until the condition holds. */
    private static void waitUntil(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            advance(10);
            Thread.sleep(5);
        }
        assertTrue(what, condition.holds());
    }

    private interface Condition {
        boolean holds();
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aQuicktimeLinkPlaysItsContentUnderTheBar() throws Exception {
        final PlayerActivity activity = openQuicktime("film-1001", "Le Dernier Phare");
        // Playing is already true while buffering: the duration is known once the manifest is read.
        waitUntil("playing", () -> activity.player.isPlaying() && activity.player.getDuration() > 0);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek_bar);
        TextView title = (TextView) activity.findViewById(R.id.player_title_text);

        // The film of the medias page plays from its start; the bar follows it once a second (read
        // at its next move: the moves come 1015 ms apart here, so a read in between can lag more).
        advance(5000);
        int moved = seekBar.getProgress();
        waitUntil("bar moved", () -> seekBar.getProgress() != moved);
        assertEquals("Le Dernier Phare", title.getText().toString());
        assertEquals(120000, seekBar.getMax());
        assertTrue(seekBar.getProgress() > 0);
        assertEquals(activity.player.getCurrentPosition(), seekBar.getProgress(), 1000);
        // What remains of the 2 min film, whatever the device's time zone.
        String remaining = ((TextView) activity.findViewById(R.id.player_end_time)).getText().toString();
        assertTrue(remaining, remaining.matches("01m5\\ds"));

        // Pause and play again.
        activity.findViewById(R.id.play_pause).performClick();
        assertFalse(activity.player.isPlaying());
        long paused = activity.player.getCurrentPosition();
        advance(3000);
        assertEquals(paused, activity.player.getCurrentPosition());
        activity.findViewById(R.id.play_pause).performClick();
        assertTrue(activity.player.isPlaying());

        // A drag of the bar to one minute seeks there; skip back goes 30 s earlier.
        activity.controls.onStartTrackingTouch(seekBar);
        seekBar.setProgress(60000);
        activity.controls.onStopTrackingTouch(seekBar);
        advance(100);
        long position = activity.player.getCurrentPosition();
        assertTrue("at " + position, position >= 60000 && position < 61000);
        // The seek dims skip back until the bar's next move.
        waitUntil("skip back on", () -> activity.findViewById(R.id.player_skip_back_button).getAlpha() >= 1.0f);
        position = activity.player.getCurrentPosition();
        activity.findViewById(R.id.player_skip_back_button).performClick();
        advance(100);
        assertEquals(position - 30000, activity.player.getCurrentPosition(), 500);
    }

    @Test
    public void theNowPlayingLiveChannelPlaysUnderItsProgrammesTimeline() throws Exception {
        // The start config (the live service, the guide), then the live service's channels with
        // their streams, then the guide.
        StartConfig start = ApiServices.getCanalService(context)
                .getStart(context.getString(R.string.url_start).replace("{device}", "android")).toBlocking().first().get(0);
        AppPreferences.setStart(context, start);
        ImageUrlResizer.getConfig(context).copyFrom(start);
        final ChannelManager channels = LiveChannels.fresh(context);
        channels.loadInitialChannels();
        waitUntil("guide", () -> channels.getProgramById(101) != null);
        assertEquals(base + "/media/chaine.m3u8", channels.getChannelById(101).streamUrl);

        // The home's now-playing row while the connected device plays channel 101 at its live edge.
        // The zone the user picked at the first start.
        GeozoneManager.setZone(context, ApiServices.getStaticService(context)
                .getGeozone(context.getString(R.string.url_settings)).toBlocking().first().zones.get(0));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).create().get();
        home.mediaSessionConnected = true;
        home.mediaSessionInfo = new MainActivity.MediaSessionInfo() {
            @Override
            public void sendCommand(String json) {
            }
        };
        home.mediaSessionInfo.isLive = true;
        home.mediaSessionInfo.epgId = "101";
        View row = LayoutInflater.from(home).inflate(R.layout.view_now_playing, null);
        new ProgramViewHolder(home, row, null);
        row.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        final PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        waitUntil("playing", () -> activity.player.isPlaying());
        // The bar turns skip back on at its next move while playing.
        waitUntil("skip back on", () -> activity.findViewById(R.id.player_skip_back_button).getAlpha() >= 1.0f);
        // The programme on now, as the player read it.
        ChannelModel.Program program = channels.getProgramById(101);

        // The bar is the programme's timeline, at the live edge.
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek_bar);
        assertEquals(program.getTitle(), ((TextView) activity.findViewById(R.id.player_title_text)).getText().toString());
        assertEquals(program.getEndTime() - program.getStartTime(), seekBar.getMax());
        long liveDelay = activity.player.getDuration() - activity.player.getCurrentPosition();
        assertEquals(System.currentTimeMillis() - liveDelay - program.getStartTime(), seekBar.getProgress(), 1500);

        // Skip back: 30 s further from the live edge; pause.
        activity.findViewById(R.id.player_skip_back_button).performClick();
        advance(100);
        assertEquals(liveDelay + 30000, activity.player.getDuration() - activity.player.getCurrentPosition(), 1500);
        activity.findViewById(R.id.play_pause).performClick();
        assertFalse(activity.player.isPlaying());
    }

    @Test
    public void theCastButtonShowsOnlyWhileACastDeviceIsThere() throws Exception {
        final PlayerActivity activity = openQuicktime("film-1003", "Les Abeilles de Juillet");
        waitUntil("playing", () -> activity.player.isPlaying());

        assertTrue(activity.castConnector.connected);
        assertEquals(1, activity.castConnector.castService.routeCount);
        assertEquals(View.GONE, activity.findViewById(R.id.cast).getVisibility());

        // A cast device of the receiver application comes on the network, then leaves.
        MediaRouter router = MediaRouter.getInstance(context);
        MediaRouter.RouteInfo device = router.addRoute(activity.castConnector.castService.routeSelector);
        try {
            assertEquals(View.VISIBLE, activity.findViewById(R.id.cast).getVisibility());
        } finally {
            router.removeRoute(device);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.cast).getVisibility());
    }

    @Test
    public void aSubscribersContentOrAnEpisodeOfASubscribersShowShowsTheBackendsMessageAndCloses() throws Exception {
        for (String[] content : new String[][]{{"film-1002", "Nuit Blanche à Lyon"},
                {"serie-2002-s01e01", "Les Voisins du Dessus"}}) {
            final PlayerActivity activity = openQuicktime(content[0], content[1]);
            waitUntil("closed", () -> activity.isFinishing());

            assertEquals("Ce contenu est réservé aux abonnés.", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.player.isPlaying());
        }
    }
}
