/*
 * Tests that drive an ExoplayerFragment, attached to a Robolectric activity, against media and
 * licence paths served by BackendServer. Every listener callback is recorded as a string in the
 * shared events list. Each test calls playUrl or playLive, then polls with waitFor until a named
 * event appears. After that it moves playback time by idling the main looper with advance or idle,
 * so positions grow by exactly the idled milliseconds. Assertions then read positions, durations,
 * selected tracks, saved preferences and the error codes reported through onError and
 * onServerError.
 */
package com.pelvenix.android.canal.fragments.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;
import unnamed.AppPreferences;
import unnamed.BifThumbnailParser;
import unnamed.QualityOption;
import unnamed.TrackInfo;

/**
 * ExoplayerFragment as the TV player drives it, on the media and licence servers of the stand-in
 * backend (stubs/backend/data/media.json): the player's clock is Robolectric's main looper clock.
 */
@RunWith(RobolectricTestRunner.class)
public class ExoplayerFragmentTest {

    /**
     * Server root from setUp; every media and licence path in the tests is appended to it.
     */
    private String base;
    private ExoplayerFragment player;
    /**
     * Callbacks in arrival order, as exact strings such as "playing true" or "error onLoadError".
     * waitFor and the assertions match these strings literally, so changing a format in the
     * listener breaks the tests that look for it.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        base = BackendServer.start().baseUrl();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        player = new ExoplayerFragment();
        // commitNow attaches the fragment synchronously, so it has a context before playUrl and
        // before the later player.getContext() calls.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();
        // Assigned after the commit but before any play call, so no playback callback is lost.
        player.listener = new ExoplayerFragment.PlayerListener() {
            @Override
            public void onBuffering() {
                events.add("buffering");
            }

            @Override
            public void onBufferingEnded() {
                events.add("bufferingEnded");
            }

            @Override
            public void onPlaybackCompleted() {
                events.add("completed");
            }

            @Override
            public void onPlayingChanged(boolean isPlaying) {
                events.add("playing " + isPlaying);
            }

            @Override
            public void onSeekStarted() {
                events.add("seekStarted");
            }

            @Override
            public void onSeekCompleted() {
                events.add("seekCompleted");
            }

            @Override
            public void onPlayerReady() {
                events.add("ready");
            }

            // Callbacks with empty bodies record nothing, so no test can wait for or assert on
            // them.
            @Override
            public void onRenderedFirstFrame() {
            }

            @Override
            public void onBifAvailable(BifThumbnailParser bifThumbnailParser) {
            }

            @Override
            public void onBifUnavailable() {
            }

            @Override
            public void onError(String errorCode, Exception exception) {
                events.add("error " + errorCode);
            }

            @Override
            public void onServerError(String errorCode, String message) {
                events.add("serverError " + errorCode);
            }

            @Override
            public void onAudioTracksChanged(boolean hasMultipleAudioTrack) {
            }

            @Override
            public void onPlaybackStateChanged(int state) {
            }
        };
    }

    /** Runs the main looper in 10 ms steps (the media and licence calls run on their own threads). */
    private void waitFor(String event) throws InterruptedException {
        // Ten-second wall-clock deadline; the loop ends as soon as the event is seen.
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            // Each pass moves the looper clock 10 ms and runs what the loader threads have posted.
            // The sleep gives those threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // Reached on both exits; on timeout the message lists every event seen so far.
        assertTrue("no " + event + " in " + events, events.contains(event));
    }

    /**
     * Unlike waitFor there is no sleep, so only work already queued on the main looper runs while
     * the player clock moves by ms.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsUrlFromItsStartTimeAsTheClockRuns() throws Exception {
        // Starts 30000 ms into a file the test expects to be 120000 ms long.
        player.playUrl(base + "/media/film.mp4", 30000, "Film");
        waitFor("ready");

        assertTrue(events.contains("playing true"));
        assertEquals(120000, player.getDuration());
        long position = player.getCurrentPosition();
        // Up to one second of slack, because waitFor idled in 10 ms steps before ready arrived.
        assertTrue("started at " + position, position >= 30000 && position < 31000);
        advance(10000);
        // Exactly 10000 ms more, since the player's clock is the looper clock that advance moved.
        assertEquals(position + 10000, player.getCurrentPosition());
        assertTrue(player.isPlaying());
        assertFalse(player.isNearEnd());
    }

    @Test
    public void seeksAndPausesThenReportsTheEnd() throws Exception {
        player.playUrl(base + "/media/pub.mp4", 0, "Pub");
        waitFor("ready");

        // idle() runs the queued seek callbacks without moving the clock, so the position stays
        // exactly 10000.
        player.seekTo(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("seekStarted") && events.contains("seekCompleted"));
        assertEquals(10000, player.getCurrentPosition());
        // The test expects the end at 15000, so 10000 already counts as near the end.
        assertTrue(player.isNearEnd());

        player.pause();
        // Three paused seconds leave the position unchanged.
        advance(3000);
        assertFalse(player.isPlaying());
        assertEquals(10000, player.getCurrentPosition());
        assertTrue(events.contains("playing false"));

        player.play();
        // Two seconds after resuming gives 12000. Three more reach 15000, where completion is
        // reported and the position stops.
        advance(2000);
        assertEquals(12000, player.getCurrentPosition());
        assertFalse(events.contains("completed"));
        advance(3000);
        assertTrue(events.contains("completed"));
        assertEquals(15000, player.getCurrentPosition());
    }

    @Test
    public void listsQualitiesAndAudioTracksOfAnHlsStreamAndKeepsTheChoice() throws Exception {
        player.playUrl(base + "/media/film.m3u8", 0, "Film");
        waitFor("ready");

        ArrayList<QualityOption> qualities = player.getVideoQualities();
        // Qualities come in ascending bitrate order: index 0 is 400000, index 2 is 3000000.
        assertEquals(3, qualities.size());
        assertEquals(400000, qualities.get(0).format.bitrate);
        assertEquals(3000000, qualities.get(2).format.bitrate);
        ArrayList<TrackInfo> tracks = player.getTracks();
        assertEquals(3, tracks.size());
        assertEquals("fra", tracks.get(0).language);
        assertTrue(tracks.get(0).selected);

        // Before any choice, the highest of the three bitrates is playing.
        assertEquals(3000000, player.exoPlayer.getVideoFormat().bitrate);
        player.setVideoQuality(qualities.get(0));
        player.selectTrack(tracks.get(1));
        assertEquals(400000, player.exoPlayer.getVideoFormat().bitrate);
        assertEquals(tracks.get(1).language, player.exoPlayer.getAudioFormat().language);
        // Both choices are also written to AppPreferences, which is what carries them to the next
        // content.
        assertEquals(400000, AppPreferences.getVideoTrackBitrate(player.getContext()));
        assertEquals(tracks.get(1).language, AppPreferences.getAudioTrack(player.getContext()));

        // The next content starts with the kept language and quality.
        events.clear();
        // A DASH manifest this time, so the kept choice crosses stream formats. Clearing events
        // above makes waitFor wait for this content's ready rather than match the earlier one.
        player.playUrl(base + "/media/film.mpd", 0, "Film");
        waitFor("ready");
        assertEquals(400000, player.exoPlayer.getVideoFormat().bitrate);
        assertEquals(tracks.get(1).language, player.exoPlayer.getAudioFormat().language);
    }

    @Test
    public void reportsAMissingMediaAsALoadError() throws Exception {
        // The server has nothing at this path. The load error arrives through onError with the
        // code "onLoadError", and ready never does.
        player.playUrl(base + "/media/absent.mpd", 0, "Absent");
        waitFor("error onLoadError");
        assertFalse(events.contains("ready"));
        assertFalse(player.isPlaying());
    }

    @Test
    public void liveChannelStartsAtItsLiveEdgeAndMovesInItsTimeshiftWindow() throws Exception {
        player.playLive("42", base + "/media/chaine.m3u8", base + "/drm/live", "live-token", 0);
        waitFor("ready");

        long liveDelay = ExoplayerFragment.getLiveDelay(player.getContext());
        // The distance from the end of the window equals the configured live delay, within 50 ms.
        assertEquals(liveDelay, player.getDuration() - player.getCurrentPosition(), 50);
        assertFalse(player.isNearEnd());

        // The seekTo overload taking a context gets an absolute wall-clock time and stores it in
        // liveTimestamp. One hour back puts the position 3600000 ms from the end.
        long anHourAgo = System.currentTimeMillis() - 3600000;
        player.seekTo(player.getContext(), anHourAgo);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(anHourAgo, player.liveTimestamp);
        assertEquals(3600000, player.getDuration() - player.getCurrentPosition(), 50);

        player.goLive();
        shadowOf(Looper.getMainLooper()).idle();
        // goLive returns to the same distance from the end as at start.
        assertEquals(liveDelay, player.getDuration() - player.getCurrentPosition(), 50);
    }

    @Test
    public void protectedChannelAsksTheLiveLicenceServerWhichRefuses() throws Exception {
        // A protected DASH stream whose licence request goes to the /drm/live path. The refusal
        // reaches the listener twice: as a DRM session error through onError and as the service
        // code through onServerError.
        player.playLive("42", base + "/media/chaine-drm.mpd", base + "/drm/live", "live-token", 0);
        waitFor("error onDrmSessionManagerError");

        assertTrue(events.toString(), events.contains("serverError AUTLIVE-1"));
        assertFalse(events.contains("ready"));
    }
}
