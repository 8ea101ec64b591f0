/*
 * Launches VR360PlayerActivity on media served by BackendServer and drives its VrVideoView
 * renderer by hand. launch calls the surface callbacks, frame feeds one head pose and draws one
 * eye, and the helpers idle the main looper, whose clock is also the player's. Every test calls
 * launch first, since launch sets controller, activity and renderer. The tests then cover playback
 * to the end, the progress loop stopping, the touch overlay, load errors, drag rotation, and
 * selecting controls by viewer trigger or by a held gaze.
 */
package com.sysavex.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.HeadTransform;

import java.time.Duration;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.math.Quaternion;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;
import unnamed.R;
import unnamed.VrVideoView;

/**
 * VR360PlayerActivity and its VrVideoView on the stand-in backend's media (stubs/backend/data/media.json).
 * The test plays the part of GvrView's GL thread (surface created and sized, then frames); GL itself is
 * ShadowGles20's. The player's clock is the main looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGles20.class)
public class VR360PlayerActivityTest {

    /**
     * Saved at construction so tearDown can restore the default zone, which
     * touchOverlayShowsHidesAndTogglesPlayback changes.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private String base;
    private ActivityController<VR360PlayerActivity> controller;
    private VR360PlayerActivity activity;
    private VrVideoView renderer;

    @Before
    public void setUp() {
        base = BackendServer.start().baseUrl();
        // A static flag that viewerTriggerActsOnTheGazedControl sets to true, so it is reset here
        // to stop the value carrying over to later tests.
        VR360PlayerChooserActivity.cardboardEnabled = false;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private void launch(String media, boolean cardboard) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VR360PlayerActivity.class)
                .putExtra(VR360PlayerChooserActivity.INTENT_VIDEOURL, base + "/media/" + media)
                .putExtra(VR360PlayerChooserActivity.INTENT_TITLE, "Film 360")
                .putExtra(VR360PlayerChooserActivity.INTENT_USECARDBOARD, cardboard);
        // setup() takes the activity through create, start and resume before the renderer is read
        // from it.
        controller = Robolectric.buildActivity(VR360PlayerActivity.class, intent).setup();
        activity = controller.get();
        renderer = activity.renderer;
        // Called directly, as the GL thread would, with null as the config argument and a
        // 1920x1080 surface.
        renderer.onSurfaceCreated(null);
        renderer.onSurfaceChanged(1920, 1080);
        // The scene posts the overlay's creation to the main thread.
        idle(10);
    }

    /** Runs the main looper in 10 ms steps (the media is read on its own thread). */
    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s of wall time, and the final assertTrue then fails with the given
        // description.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(10);
            // A short real sleep between looper steps gives the media thread time to make
            // progress.
            Thread.sleep(5);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by the given time and runs each task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void waitUntilPlaying() throws InterruptedException {
        waitUntil("playing", () -> renderer.player.getPlaybackState() == 3 && renderer.player.getPlayWhenReady());
    }

    private void frame(float[] headView) {
        // getHeadView copies the given 16-value matrix into the renderer's array, so the renderer
        // sees exactly that pose.
        HeadTransform head = new HeadTransform() {
            @Override
            public void getHeadView(float[] view, int offset) {
                System.arraycopy(headView, 0, view, offset, 16);
            }
        };
        renderer.onNewFrame(head);
        renderer.onDrawEye(new Eye(1));
    }

    /** The head view (world to head) of a head turned by the angle about the axis. */
    private static float[] head(float angle, float x, float y, float z) {
        float[] m = new float[16];
        // setRotateM takes degrees and an axis. For example, head(90, 1, 0, 0) is a quarter turn
        // about x, and head(0, 0, 1, 0) is no turn at all.
        android.opengl.Matrix.setRotateM(m, 0, angle, x, y, z);
        return m;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private boolean touch() {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (500, 500) with no ACTION_UP. The return value tells whether the
        // activity consumed the event.
        return activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 500, 0));
    }

    private int icon() {
        // Reads which drawable resource the play/pause button was last given, through
        // Robolectric's shadow.
        return shadowOf(((ImageButton) view(R.id.playPauseBtn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheMediaPausesWithTheActivityAndFinishesAtItsEnd() throws Exception {
        launch("pub.mp4", false);
        waitUntilPlaying();
        // 15000 ms is the duration the player reports for pub.mp4.
        assertEquals(15000, renderer.player.getDuration());

        idle(2000);
        long position = renderer.player.getCurrentPosition();
        // Because the player runs on the looper's clock, two seconds of idling move the position
        // by at least 2000 ms.
        assertTrue(position >= 2000);
        controller.pause();
        assertFalse(renderer.player.getPlayWhenReady());
        idle(2000);
        // The position has not moved after two more seconds, because pausing the activity cleared
        // play-when-ready.
        assertEquals(position, renderer.player.getCurrentPosition());
        controller.resume();
        assertTrue(renderer.player.getPlayWhenReady());

        waitUntil("finished", () -> activity.isFinishing());
        // Once the activity is finishing, the renderer no longer holds a player.
        assertNull(renderer.player);
    }

    @Test
    public void theProgressLoopEndsWithThePlayer() throws Exception {
        launch("pub.mp4", false);
        waitUntilPlaying();
        waitUntil("finished", () -> activity.isFinishing());
        idle(5000);
        // Duration.ZERO means no task is scheduled, so 5 s after the end nothing keeps
        // rescheduling itself on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void touchOverlayShowsHidesAndTogglesPlayback() throws Exception {
        // Remaining time is a duration, whatever the device's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Montreal"));
        launch("episode.mp4", false);
        waitUntilPlaying();
        Toolbar toolbar = view(R.id.toolBar);
        assertEquals("Film 360", toolbar.getTitle());

        touch();
        assertEquals(1f, toolbar.getAlpha(), 0f);
        idle(4000);
        // Four seconds without a touch fade the toolbar to full transparency.
        assertEquals(0f, toolbar.getAlpha(), 0f);
        String remaining = ((TextView) view(R.id.time)).getText().toString();
        // Two digits of minutes, then two of seconds, for example 12m05s.
        assertTrue(remaining, remaining.matches("\\d\\dm\\d\\ds"));
        // A touch while the overlay is hidden brings it back to full opacity.
        touch();
        assertEquals(1f, toolbar.getAlpha(), 0f);

        view(R.id.playPauseBtn).performClick();
        assertFalse(renderer.player.getPlayWhenReady());
        // While paused the button shows the play icon, and while playing it shows the pause icon.
        assertEquals(R.drawable.ic_play_vr, icon());
        view(R.id.playPauseBtn).performClick();
        assertTrue(renderer.player.getPlayWhenReady());
        assertEquals(R.drawable.ic_pause_vr, icon());
    }

    @Test
    public void mediaThatCannotBeLoadedReleasesThePlayerAndStopsTouch() throws Exception {
        launch("missing.mp4", false);
        waitUntil("error", () -> renderer.hasError);
        assertNull(renderer.player);
        // With no player left, a touch is no longer consumed.
        assertFalse(touch());
    }

    @Test
    public void dragSteersTheSphere() throws Exception {
        launch("film.mp4", false);
        long now = SystemClock.uptimeMillis();
        // The drag starts at x=1000, and only the horizontal movement matters below, since y stays
        // at 500.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1000, 500, 0));
        // The first scroll only starts the drag.
        activity.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 960, 500, 0));
        // 0.14 degree of yaw per pixel: 642.86 px is a quarter turn.
        activity.onTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 960 - 642.857143f, 500, 0));
        // The counted move is 642.857143 px left, and 642.857143 × 0.14 gives 90 degrees of yaw. A
        // quarter turn about y gives w = y = cos 45° ≈ 0.7071, with x = z = 0.
        Quaternion q = renderer.leftSurface.getOrientation();
        assertEquals(0.7071, q.w, 1e-3);
        assertEquals(0.7071, q.y, 1e-3);
        assertEquals(0, q.x, 1e-3);
        assertEquals(0, q.z, 1e-3);
    }

    @Test
    public void viewerTriggerActsOnTheGazedControl() throws Exception {
        // Set before launch, as the chooser does after a yes to the viewer question, so the
        // trigger acts on gazed controls.
        VR360PlayerChooserActivity.cardboardEnabled = true;
        launch("film.mp4", true);
        waitUntilPlaying();
        // The controls the scene starts with hide after 3 s; a press brings them back.
        idle(3100);
        assertFalse(renderer.isReticleVisible());
        activity.onCardboardTrigger();
        assertTrue(renderer.isReticleVisible());

        // No rotation keeps the gaze straight ahead, where play/pause sits.
        frame(head(0, 0, 1, 0));
        assertTrue(renderer.playPauseGazed);
        activity.onCardboardTrigger();
        assertFalse(renderer.player.getPlayWhenReady());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Acting on a gazed control gives a 20 ms vibration.
        assertEquals(20, shadowOf(vibrator).getMilliseconds());

        // The seek buttons sit 0.8 to either side, about 5.7 degrees off the gaze: turning right.
        frame(head(5.7f, 0, 1, 0));
        assertFalse(renderer.playPauseGazed);
        assertTrue(renderer.forwardGazed);
        long position = renderer.player.getCurrentPosition();
        activity.onCardboardTrigger();
        // The forward button moves playback by exactly 10000 ms from the position read just before
        // the trigger.
        assertEquals(position + 10000, renderer.player.getCurrentPosition());
    }

    @Test
    public void withoutTriggerLookingDownShowsControlsAndAHeldGazeActs() throws Exception {
        // The intent asks for cardboard while the static flag stays false from setUp, which is the
        // viewer-without-trigger case.
        launch("film.mp4", true);
        waitUntilPlaying();
        assertFalse(renderer.isReticleVisible());

        // Looking down at the floor shows the controls in front of the eyes, play/pause in the middle.
        float[] down = head(90, 1, 0, 0);
        frame(down);
        assertTrue(renderer.isReticleVisible());
        assertTrue(renderer.playPauseGazed);
        int frames = 0;
        // The loop is capped at 400 frames. More than 150 frames before the pause shows that the
        // gaze has to be held before it acts.
        while (renderer.player.getPlayWhenReady() && frames < 400) {
            frame(down);
            frames++;
        }
        assertFalse(renderer.player.getPlayWhenReady());
        assertTrue(String.valueOf(frames), frames > 150);
    }
}
