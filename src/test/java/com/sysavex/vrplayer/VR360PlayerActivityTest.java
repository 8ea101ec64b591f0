package com.sysavex.vrplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowGles20.class)
public class VR360PlayerActivityTest {

    @Test
    public void explore() throws Exception {
        String base = BackendServer.start().baseUrl();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VR360PlayerActivity.class)
                .putExtra(VR360PlayerChooserActivity.INTENT_VIDEOURL, base + "/media/film.mp4")
                .putExtra(VR360PlayerChooserActivity.INTENT_TITLE, "Film 360")
                .putExtra(VR360PlayerChooserActivity.INTENT_USECARDBOARD, false);
        ActivityController<VR360PlayerActivity> c = Robolectric.buildActivity(VR360PlayerActivity.class, intent).setup();
        VR360PlayerActivity a = c.get();
        a.renderer.onSurfaceCreated(null);
        a.renderer.onSurfaceChanged(1920, 1080);
        System.out.println("scene children " + a.renderer.getCurrentScene().getNumChildren());
        try { a.renderer.onNewFrame(new com.google.vr.sdk.base.HeadTransform()); a.renderer.onDrawEye(new com.google.vr.sdk.base.Eye(1)); System.out.println("DRAW OK"); } catch (Throwable t) { t.printStackTrace(System.out); }
        for (int i = 0; i < 300; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(5);
            if (a.renderer.player != null && a.renderer.player.getPlaybackState() == 3) break; }
        System.out.println("STATE " + a.renderer.player.getPlaybackState() + " pwr " + a.renderer.player.getPlayWhenReady() + " dur " + a.renderer.player.getDuration() + " overlay " + a.renderer.overlayControls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        System.out.println("POS " + a.renderer.player.getCurrentPosition());
        c.pause();
        System.out.println("paused pwr " + a.renderer.player.getPlayWhenReady());
        c.resume();
        System.out.println("resumed pwr " + a.renderer.player.getPlayWhenReady());
    }
}
