package com.pelvenix.android.canal.multiplayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.fragments.player.ExoplayerFragment;
import com.pelvenix.android.canal.multiplayers.viewgroups.ThreePlayersGroup;
import com.pelvenix.android.canal.multiplayers.viewgroups.TwoPlayersGroup;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import unnamed.ApiServices;
import unnamed.AppPreferences;
import unnamed.CacheManager;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.ImageUrlResizer;
import unnamed.StartConfig;

/**
 * The multi-player on the stand-in backend's live channels (data/channels.json, guide from
 * ProgramsHandler): the channels the chooser picked play side by side, the first with sound; a
 * channel whose programme is blacked out on the device is locked with the message saying so.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPlayerActivityTest {

    private Context context;

    @Before
    public void liveChannels() {
        String base = BackendServer.start().baseUrl();
        context = RuntimeEnvironment.getApplication();
        // What the live service leaves the app with: the guide's address and the channels' streams.
        StartConfig start = ApiServices.getCanalService(context)
                .getStart(context.getString(R.string.url_start).replace("{device}", "android")).toBlocking().first().get(0);
        start.urls.programsUrl = base + "/programs/{0}";
        AppPreferences.setStart(context, start);
        ImageUrlResizer.getConfig(context).copyFrom(start);
        ChannelManager channels = CacheManager.getInstance(context).cache;
        channels.channels.clear();
        String[] names = {"Canal Stand-in", "Stand-in Sport", "Stand-in Kids"};
        for (int i = 0; i < names.length; i++) {
            ChannelInfo2 channel = new ChannelInfo2();
            channel.id = 101 + i;
            channel.name = names[i];
            channel.blackoutEnabled = true;
            channel.streamUrl = base + "/media/chaine.m3u8";
            channels.channels.add(channel);
        }
    }

    private interface Condition {
        boolean holds();
    }

    /** Runs the main looper (the guide and the streams load on other threads) until the condition holds. */
    private static void waitUntil(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(what, condition.holds());
    }

    @Test
    public void theChosenChannelsPlaySideBySideTheFirstWithSound() throws Exception {
        final MultiPlayerActivity activity = Robolectric.buildActivity(MultiPlayerActivity.class,
                MultiPlayerActivity.createIntent(context, Arrays.asList(101, 103), true)).setup().get();
        final ExoplayerFragment first = activity.manager.getFragment(0);
        final ExoplayerFragment second = activity.manager.getFragment(1);
        waitUntil("both playing", () -> first.isPlaying() && second.isPlaying());

        assertTrue(activity.playersGroup instanceof TwoPlayersGroup);
        assertEquals(R.id.player_two_left_container, first.getView().getParent() instanceof View
                ? ((View) first.getView().getParent()).getId() : 0);
        assertEquals(1f, first.exoPlayer.getVolume(), 0f);
        assertEquals(0f, second.exoPlayer.getVolume(), 0f);
        assertEquals(View.GONE, first.lockView.getVisibility());

        // Touching a player expands it; touching it again shows both again.
        activity.playersGroup.getMessageView(1).performClick();
        assertEquals(1, activity.playersGroup.expandedIndex);
        assertTrue(second.isFullscreen);
        activity.playersGroup.getMessageView(1).performClick();
        assertEquals(-1, activity.playersGroup.expandedIndex);
    }

    @Test
    public void aBlackedOutChannelIsLockedWithItsMessage() throws Exception {
        final MultiPlayerActivity activity = Robolectric.buildActivity(MultiPlayerActivity.class,
                MultiPlayerActivity.createIntent(context, Arrays.asList(101, 102, 103), true)).setup().get();
        final ExoplayerFragment sport = activity.manager.getFragment(1);
        waitUntil("sport locked", () -> sport.isLocked && sport.lockView.getVisibility() == View.VISIBLE);

        assertTrue(activity.playersGroup instanceof ThreePlayersGroup);
        assertEquals(context.getString(R.string.message_player_offline, "Stand-in Sport"),
                activity.playersGroup.getMessageView(1).getText().toString());
        assertFalse(activity.manager.getFragment(0).isLocked);
        assertEquals(View.GONE, activity.manager.getFragment(0).lockView.getVisibility());
        assertEquals(0, activity.playersGroup.getMessageView(0).getText().length());
    }
}
