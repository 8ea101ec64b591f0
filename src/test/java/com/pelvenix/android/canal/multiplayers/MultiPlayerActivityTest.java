/*
 * Tests of MultiPlayerActivity over live channels served by BackendServer. The @Before method
 * points the start configuration's guide URLs at the local server. It also refills the cached
 * channel list with three channels, ids 101 to 103, that share one HLS stream and have blackout
 * enabled. One test reaches the player through the app's home and the multi-player chooser; the
 * other two build the activity directly from createIntent with channel ids. Each test waits with
 * waitUntil, which idles the main looper and sleeps until a condition holds. It then checks the
 * player fragments, their volume and lock views, and the text of the players group's message
 * views.
 */
package com.pelvenix.android.canal.multiplayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.MainActivityScreensTest;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;
import unnamed.ApiServices;
import unnamed.AppPreferences;
import unnamed.CacheManager;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.ImageUrlResizer;
import unnamed.MultiPlayerChooserFragment;
import unnamed.StartConfig;
import unnamed.TvPages;

/**
 * The multi-player on the stand-in backend's live channels (data/channels.json, guide from
 * ProgramsHandler, choice page from MultiLiveHandler): two channels picked in the chooser (the home's
 * multi-live link, from the phone's start) play side by side, the first with sound; a
 * channel whose programme is blacked out on the device is locked with the message saying so; a
 * channel whose licence the live service refuses shows the service's message and its code.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPlayerActivityTest {

    private Context context;
    private String base;

    /**
     * The first test calls this again after starting the app, so the settings written here are the
     * last ones applied before the chooser loads.
     */
    @Before
    public void liveChannels() {
        base = BackendServer.start().baseUrl();
        context = RuntimeEnvironment.getApplication();
        // What the live service leaves the app with: the guide's address and the channels' streams.
        StartConfig start = ApiServices.getCanalService(context)
                .getStart(context.getString(R.string.url_start).replace("{device}", "android")).toBlocking().first().get(0);
        // Only the guide addresses are redirected; the start's other URLs are left as the start
        // service returned them.
        start.urls.programsUrl = base + "/programs/{0}";
        start.globalChannelsUrl = base + "/programs";
        AppPreferences.setStart(context, start);
        // The image resizer's configuration is refreshed from the same start object.
        ImageUrlResizer.getConfig(context).copyFrom(start);
        ChannelManager channels = CacheManager.getInstance(context).cache;
        // Cleared first, so the three channels added below are the only ones. Their ids 101, 102
        // and 103 are the ids passed to createIntent in the later tests.
        channels.channels.clear();
        String[] names = {"Canal Stand-in", "Stand-in Sport", "Stand-in Kids"};
        for (int i = 0; i < names.length; i++) {
            ChannelInfo2 channel = new ChannelInfo2();
            // Ids are consecutive from 101, in the order of the names array.
            channel.id = 101 + i;
            channel.name = names[i];
            // Set on all three channels, yet only 102 ends up locked in the blackout test. The
            // flag alone does not lock a player.
            channel.blackoutEnabled = true;
            // Every channel plays the same stream.
            channel.streamUrl = base + "/media/chaine.m3u8";
            channels.channels.add(channel);
        }
    }

    /**
     * A single-method interface, so the tests can pass lambdas to waitUntil.
     */
    private interface Condition {
        boolean holds();
    }

    /** Runs the main looper (the guide and the streams load on other threads) until the condition holds. */
    private static void waitUntil(String what, Condition condition) throws InterruptedException {
        // Ten-second wall-clock deadline. Each pass idles the looper 10 ms and sleeps 5 ms, so
        // background loads can post results.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // Evaluated once more after the loop; a timeout fails with the given description.
        assertTrue(what, condition.holds());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void twoChannelsPickedInTheChooserPlaySideBySideTheFirstWithSound() throws Exception {
        ActivityController<MainActivity> app = MainActivityScreensTest.startTheApp();
        MainActivity screen = app.get();
        liveChannels();
        // The home's row of links (its sixth tile: the multi-player's link, as on the live page).
        MainActivityScreensTest.click(MainActivityScreensTest.row(MainActivityScreensTest.home(screen), 4, 8), 5);
        // The activity the home click started is delivered back to the same MainActivity as a new
        // intent, which then shows the chooser.
        app.newIntent(shadowOf(screen).getNextStartedActivity());
        // The lambda returns the first chooser fragment that already has a view, or null while
        // none is shown.
        final MultiPlayerChooserFragment chooser = TvPages.waitFor(() -> {
            for (Fragment shown : screen.getSupportFragmentManager().getFragments()) {
                if (shown instanceof MultiPlayerChooserFragment && shown.getView() != null) {
                    return (MultiPlayerChooserFragment) shown;
                }
            }
            return null;
        });
        final RecyclerView list = (RecyclerView) chooser.getView().findViewById(R.id.recyclerView);
        // The page's text, then the programme on now of each live channel.
        waitUntil("channels listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);

        // Adapter position 1 is the first channel row. After this single pick the open button is
        // still disabled.
        MainActivityScreensTest.click(list, 1);
        View open = chooser.getView().findViewById(R.id.footer_action_button);
        assertFalse(open.isEnabled());
        // Position 3 is the third channel, making two picks in all.
        MainActivityScreensTest.click(list, 3);
        open.performClick();
        // Robolectric records started activities without launching them, so the test builds
        // MultiPlayerActivity itself from this intent.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(MultiPlayerActivity.class.getName(), started.getComponent().getClassName());
        final MultiPlayerActivity activity = Robolectric.buildActivity(MultiPlayerActivity.class, started).setup().get();
        // Fragments are indexed in pick order: index 0 is the first pick, index 1 the second.
        final ExoplayerFragment first = activity.manager.getFragment(0);
        final ExoplayerFragment second = activity.manager.getFragment(1);
        waitUntil("both playing", () -> first.isPlaying() && second.isPlaying());
        // Checked on its own condition, because the second player is muted only once it is ready.
        waitUntil("second muted once ready", () -> second.exoPlayer.getVolume() == 0f);

        assertTrue(activity.playersGroup instanceof TwoPlayersGroup);
        // Takes 0 when the parent is not a View, so the assertion then fails instead of throwing.
        assertEquals(R.id.player_two_left_container, first.getView().getParent() instanceof View
                ? ((View) first.getView().getParent()).getId() : 0);
        // Full volume with zero tolerance: the first pick has the sound.
        assertEquals(1f, first.exoPlayer.getVolume(), 0f);
        assertEquals(View.GONE, first.lockView.getVisibility());

        // Touching a player expands it; touching it again shows both again.
        activity.playersGroup.getMessageView(1).performClick();
        // expandedIndex holds the expanded player's index, and -1 when none is expanded.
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
        // Index 1 is channel 102, the second name in the list; the test waits for both the flag
        // and the visible lock view.
        waitUntil("sport locked", () -> sport.isLocked && sport.lockView.getVisibility() == View.VISIBLE);

        // Three ids give the three-player layout.
        assertTrue(activity.playersGroup instanceof ThreePlayersGroup);
        // The lock message is the offline string formatted with that channel's name.
        assertEquals(context.getString(R.string.message_player_offline, "Stand-in Sport"),
                activity.playersGroup.getMessageView(1).getText().toString());
        assertFalse(activity.manager.getFragment(0).isLocked);
        assertEquals(View.GONE, activity.manager.getFragment(0).lockView.getVisibility());
        // An unlocked player's message view stays empty.
        assertEquals(0, activity.playersGroup.getMessageView(0).getText().length());
    }

    @Test
    public void aLicenceRefusalShowsTheServicesMessageWithItsCode() throws Exception {
        final MultiPlayerActivity activity = Robolectric.buildActivity(MultiPlayerActivity.class,
                MultiPlayerActivity.createIntent(context, Arrays.asList(101, 103), true)).setup().get();
        final ExoplayerFragment second = activity.manager.getFragment(1);
        waitUntil("playing", () -> second.isPlaying());

        // What the live licence service answers for a channel it refuses (ExoplayerFragment.onLicenseError).
        second.playerCallback.onServerError("AUTLIVE-1", "Cette chaîne ne fait pas partie de votre offre.");

        // The callback invoked directly above sets hasError. The message view then shows the
        // service's message, a newline, and "Code: " followed by the code.
        assertTrue(second.hasError);
        assertEquals("Cette chaîne ne fait pas partie de votre offre.\nCode: AUTLIVE-1",
                activity.playersGroup.getMessageView(1).getText().toString());
    }
}
