package com.pelvenix.android.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.fragments.player.ExoplayerFragment;
import com.pelvenix.android.canal.services.WebsocketIOService;
import com.pelvenix.android.tv.ui.TvPlayerControlsLayout;

import fr.evrenex.cansso.sdkandroid.PassManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;

import unnamed.ApiConfigLoader;
import unnamed.ApiServices;
import unnamed.AppLink;
import unnamed.AppPreferences;
import unnamed.CacheManager;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.ChannelModel;
import unnamed.ConfigHolder;
import unnamed.GeozoneManager;
import unnamed.LiveChannels;
import unnamed.ImageUrlResizer;
import unnamed.ProfileConfig;
import unnamed.StartConfig;
import unnamed.StartOverDialog;
import unnamed.TvPages;

/**
 * The TV players on the stand-in backend: a film's play request from its detail page plays the
 * film, after the pre-roll ad the ad server gives; a media the device's DRM cannot play is refused
 * with the app's message; a live channel of the live service plays the stream its channel
 * description gives, and the channel keys and the zap list switch channels; the start-over picker
 * plays the programme on now from its start; near the end of an episode the next one is offered,
 * then played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television")
public class TvPlayerActivityTest {

    private Context context;
    private String token;

    @Before
    public void anonymousSessionAfterTheSplash() {
        context = RuntimeEnvironment.getApplication();
        token = TvPages.anonymousToken(context);
        // Signed out: another test may have left a subscriber, whose live lists open on the favourite channels.
        PassManager.setAuthResponse(context, null);
        // What the splash leaves the app with: start config, configuration and zone.
        StartConfig start = ApiServices.getCanalService(context)
                .getStart(context.getString(R.string.url_start).replace("{device}", "android")).toBlocking().first().get(0);
        AppPreferences.setStart(context, start);
        ConfigHolder.config = start;
        ImageUrlResizer.getConfig(context).copyFrom(start);
        ProfileConfig configuration = ApiServices.getCanalService(context)
                .getConfiguration(start.startItem.configurationUrl.replace("{device}", "android")).toBlocking().first();
        AppPreferences.setConfiguration(context, configuration);
        ConfigHolder.account = configuration;
        ApiConfigLoader.state.updateFrom(configuration);
        // Ads stay off unless a test switches them on.
        ApiConfigLoader.getState(context).adSettings.freewheelActivation = false;
        GeozoneManager.setZone(context, ApiServices.getStaticService(context)
                .getGeozone(context.getString(R.string.geolocation_key)).toBlocking().first().zones.get(0));
    }

    @Test
    public void aFilmPlaysFromItsDetailPage() {
        Intent detailIntent = new Intent(context, TvDetailPageActivity.class);
        detailIntent.putExtra("extra_on_click", TvPages.link(context, "detailPage", "/detail/{cms}/film-1001", token));
        TvDetailPageActivity detail = Robolectric.buildActivity(TvDetailPageActivity.class, detailIntent).setup().get();
        RecyclerView list = detail.findViewById(R.id.detail_recycler_view);
        TvPages.waitFor(() -> list.getChildCount() > 0 ? list : null);
        detail.onPlayRequested();
        Intent play = Shadows.shadowOf(detail).getNextStartedActivity();

        final TvPlayerActivity player = Robolectric.buildActivity(TvPlayerActivity.class, play).setup().get();
        TvPages.waitFor(() -> player.playerFragment.player.isPlaying()
                && player.playerFragment.player.getDuration() > 0 ? player : null);

        // The film of the medias page (2 min) plays from its start on.
        assertEquals(120000, player.playerFragment.player.getDuration());
        long position = player.playerFragment.player.getCurrentPosition();
        TvPages.idle(5000);
        assertEquals(position + 5000, player.playerFragment.player.getCurrentPosition(), 100);
    }

    @Test
    public void aPreRollAdPlaysBeforeTheFilm() {
        // Ads switched on in the configuration; the ad server of the configuration answers one
        // pre-roll ad of 15 s.
        ApiConfigLoader.getState(context).adSettings.freewheelActivation = true;
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        final TvPlayerActivity player = Robolectric.buildActivity(TvPlayerActivity.class, playIntent("film-1001")).setup().get();
        final ExoplayerFragment exo = TvPages.waitFor(() -> player.playerFragment.player.isPlaying()
                && player.playerFragment.player.getDuration() > 0 ? player.playerFragment.player : null);
        assertEquals(15000, exo.getDuration());

        // Once the ad has ended, the film plays from its start, its timeline open to seeking.
        TvPages.idle(16000);
        TvPages.waitFor(() -> exo.isPlaying() && exo.getDuration() == 120000 ? exo : null);
        assertTrue(exo.getCurrentPosition() < 5000);
        assertTrue(player.findViewById(R.id.tv_player_controls).findViewById(R.id.timeline_seek_bar).isEnabled());
    }

    @Test
    public void aMediaTheDeviceCannotDecryptShowsTheAppsMessage() {
        // film-1007's only stream is Widevine-protected; this device's DRM level is PlayReady
        // (DeviceUtils.getDrmLevel() 1), so it cannot play it.
        final TvPlayerActivity player = Robolectric.buildActivity(TvPlayerActivity.class, playIntent("film-1007")).setup().get();
        String message = TvPages.waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.media_not_available), message);
        assertFalse(player.playerFragment.player.isPlaying());
    }

    @Test
    public void nearTheEndOfAnEpisodeTheNextOneIsOfferedThenPlayed() {
        // The first episode of a season, as the season page plays it.
        String base = context.getString(R.string.url_base);
        Intent play = TvPlayerActivity.createIntentFromParams(context, "serie-2001-s01e01",
                base + "/detail/" + token + "/serie-2001-s01e01", "Port-Royal", "Épisode 1", 0, 0, 0, null,
                base + "/medias/" + token + "/serie-2001-s01e01");
        final TvPlayerActivity player = Robolectric.buildActivity(TvPlayerActivity.class, play).setup().get();
        final ExoplayerFragment exo = TvPages.waitFor(() -> player.playerFragment.player.getDuration() > 0
                ? player.playerFragment.player : null);

        // 20 s before its end, the next episode is offered with a count-down; then the player
        // opens it.
        exo.seekTo(exo.getDuration() - 20000);
        Dialog offer = TvPages.waitFor(() -> ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.countdown_view).getVisibility());
        Intent next = TvPages.waitFor(() -> Shadows.shadowOf(player).getNextStartedActivity());
        assertEquals(TvPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("serie-2001-s01e02", next.getStringExtra("extra_content_id"));
    }

    @Test
    public void aLauncherCardOfAContentNoLongerOfferedClosesThePlayer() {
        // A watch-next card left on the home screen for a content the backend no longer has.
        AppPreferences.setAuthenticateToken(context, token);
        final ActivityController<TvPlayerActivity> controller = Robolectric.buildActivity(TvPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tvlauncher://launcher.example/playvideovod/film-9999"))).setup();
        TvPages.waitFor(() -> controller.get().isFinishing() ? controller : null);
        // The player closes without a player fragment: leaving it must not crash.
        controller.pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void aLiveChannelPlaysTheStreamOfItsDescription() {
        ChannelModel.Program program = liveServiceChannel(101);
        ChannelInfo2 channel = CacheManager.getInstance(context).cache.getChannelById(101);
        assertEquals(context.getString(R.string.url_base) + "/media/chaine.m3u8", channel.streamUrl);
        assertNotNull(ChannelManager.liveToken);

        playLive(program);
    }

    @Test
    public void startOverPlaysTheCurrentProgrammeFromItsStart() {
        ChannelModel.Program program = liveServiceChannel(101);
        final TvPlayerActivity player = playLive(program);

        // The live controls' skip back opens the picker of the programmes that can start over,
        // the latest first; picking it plays the channel from the programme's start.
        player.findViewById(R.id.skip_back_button).performClick();
        final StartOverDialog picker = TvPages.waitFor(() -> (StartOverDialog) player.getSupportFragmentManager()
                .findFragmentByTag("TvDialogPlayerStartOver"));
        final RecyclerView list = TvPages.waitFor(() -> picker.getView() != null
                ? (RecyclerView) picker.getView().findViewById(R.id.start_over_recycler_view) : null);
        View tile = TvPages.waitFor(() -> list.getChildCount() > 1 ? list.getChildAt(1) : null);
        tile.performClick();
        TvPages.idle(1000);

        ExoplayerFragment exo = player.playerFragment.player;
        long playing = System.currentTimeMillis() - (exo.getDuration() - exo.getCurrentPosition());
        assertEquals(program.getStartTime() + 1000, playing, 500);
        assertTrue(exo.isPlaying());
    }

    @Test
    public void theChannelKeysAndTheZapListSwitchTheChannel() {
        ChannelModel.Program program = liveServiceChannel(101);
        final ChannelManager channels = CacheManager.getInstance(context).cache;
        final TvPlayerActivity player = playLive(program);
        final TextView title = player.findViewById(R.id.tv_player_controls).findViewById(R.id.title);

        // Channel down from the first channel wraps round to the last one, channel up back again.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN));
        TvPages.waitFor(() -> channels.getProgramById(103).getTitle().equals(title.getText().toString()) ? title : null);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        TvPages.waitFor(() -> program.getTitle().equals(title.getText().toString()) ? title : null);

        // Picking a channel's tile in the zap list (the list D-pad left or right shows) plays that
        // channel.
        ((TvPlayerControlsLayout) player.findViewById(R.id.tv_media_controller)).setProgramsListVisibility(true);
        final RecyclerView zap = player.findViewById(R.id.tv_live_programs_fragment).findViewById(R.id.tv_categories_rubriques);
        View tile = TvPages.waitFor(() -> tileOf(zap, channels.getProgramById(103)));
        tile.performClick();
        TvPages.waitFor(() -> channels.getProgramById(103).getTitle().equals(title.getText().toString()) ? title : null);
        assertTrue(player.playerFragment.player.isPlaying());
    }

    @Test
    public void aZapFromThePhonesGridSwitchesTheLiveChannel() {
        ChannelModel.Program program = liveServiceChannel(101);
        final ChannelManager channels = CacheManager.getInstance(context).cache;
        final TvPlayerActivity player = playLive(program);
        ServiceController<WebsocketIOService> tv = Robolectric.buildService(WebsocketIOService.class).create().startCommand(0, 1);
        ServiceController<WebsocketIOService> phone = Robolectric.buildService(WebsocketIOService.class).create();
        try {
            // What the phone's remote grid sends for a channel's tile.
            phone.get().sendCommand("localhost", "zapToEpgId/103");

            Intent zap = TvPages.waitFor(() -> {
                Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next != null && next.getData() != null ? next : null;
            });
            assertEquals(TvPlayerActivity.class.getName(), zap.getComponent().getClassName());
            // The player on top of the task gets the intent (single top).
            player.onNewIntent(zap);
            TvPages.waitFor(() -> channels.getProgramById(103).getTitle().equals(((TextView) player.findViewById(R.id.tv_player_controls)
                    .findViewById(R.id.title)).getText().toString()) ? player : null);
        } finally {
            phone.destroy();
            tv.destroy();
        }
    }

    /** The tile of a programme in the zap list's rows, once laid out. */
    private static View tileOf(RecyclerView zap, ChannelModel.Program program) {
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(zap);
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view.isClickable() && view != zap && TvPages.texts(view).contains(program.getTitle())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }

    /** The on-demand player's intent for a content, as a season page or a launcher link builds it. */
    private Intent playIntent(String contentId) {
        String base = context.getString(R.string.url_base);
        return TvPlayerActivity.createIntentFromParams(context, contentId, base + "/detail/" + token + "/" + contentId,
                contentId, "", 0, 0, 0, null, base + "/medias/" + token + "/" + contentId);
    }

    /** The live service's channels, then their programme guide: the programme on now of a channel. */
    private ChannelModel.Program liveServiceChannel(final int channelId) {
        final ChannelManager channels = LiveChannels.fresh(context);
        channels.loadInitialChannels();
        return TvPages.waitFor(() -> channels.getProgramById(channelId));
    }

    /** The player the live grid opens for a programme, once it plays the channel's live window. */
    private TvPlayerActivity playLive(ChannelModel.Program program) {
        AppLink liveTv = TvPages.link(context, "liveTv", "/page/{cms}/live", token);
        final TvPlayerActivity player = Robolectric.buildActivity(TvPlayerActivity.class,
                TvPlayerActivity.createProgramIntent(context, program, liveTv, false)).setup().get();
        return TvPages.waitFor(() -> player.playerFragment.player.isPlaying()
                && player.playerFragment.player.getDuration() > 0 ? player : null);
    }
}
