/*
 * Hosts the 360-degree video player on a Cardboard-capable view, reading its settings from the
 * launching intent and handing them to a VrVideoView that is set as the view's renderer. Lifecycle
 * callbacks pair audio focus with playback: focus is taken and the player started on resume, and
 * both are dropped on pause. In Cardboard mode the trigger acts on whichever control the renderer
 * reports as gazed. Otherwise touch drags go through a gesture detector whose listener turns the
 * accumulated drag into an orientation for both eye surfaces.
 */
package com.sysavex.vrplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.sysavex.vrplayer.vr.RajaVrView;
import com.google.vr.sdk.base.GvrActivity;

import unnamed.R;
import org.rajawali3d.math.Quaternion;
import unnamed.VrVideoView;

public class VR360PlayerActivity extends GvrActivity {

    private RajaVrView vrView;

    /**
     * Stays null when the activity was started without an intent, so every lifecycle and input
     * method checks it before use.
     */
    VrVideoView renderer;
    private AudioManager audioManager;
    /**
     * Copied from the intent; true means stereo (headset) mode, and touch rotation is then turned
     * off in onTouchEvent.
     */
    private boolean useCardboard;

    private GestureDetector gestureDetector;
    private Vibrator vibrator;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_vr);

        vrView = (RajaVrView) this.findViewById(R.id.gvr_view);
        // Asks for 8-bit red, green, blue and alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        vrView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        gestureDetector = new GestureDetector(this, new RotationGestureListener(this));
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);


        Intent toLoad = getIntent();
        if(toLoad != null) {
            String mediaURL = toLoad.getStringExtra(VR360PlayerChooserActivity.INTENT_VIDEOURL);
            // Missing extras fall back to false or 0, so a bare intent gives a mono, non-live,
            // non-Cardboard player.
            useCardboard = toLoad.getBooleanExtra(VR360PlayerChooserActivity.INTENT_USECARDBOARD, false);
            int colorAccent = toLoad.getIntExtra(VR360PlayerChooserActivity.INTENT_COLOR_ACCENT, 0);
            int stereoType = toLoad.getIntExtra(VR360PlayerChooserActivity.INTENT_STEREOSCOPIC_TYPE, 0);
            String title = toLoad.getStringExtra(VR360PlayerChooserActivity.INTENT_TITLE);
            boolean isLive = toLoad.getBooleanExtra(VR360PlayerChooserActivity.INTENT_ISLIVE, false);

            View uiLayout = this.findViewById(R.id.ui_layout);
            // Receives the static cardboardEnabled flag last set by VR360PlayerChooserActivity,
            // along with the overlay layout and the vibrator used for feedback.
            renderer = new VrVideoView(this, title, mediaURL, isLive, stereoType, useCardboard, colorAccent, VR360PlayerChooserActivity.cardboardEnabled, uiLayout, vibrator);

            // Releases the renderer before finishing so playback resources are freed as soon as
            // the video ends.
            renderer.videoEndListener = new VrVideoView.VideoEndListener() {
                @Override
                public void onVideoEnd() {
                    renderer.release();
                    finish();
                }
            };

            vrView.setStereoModeEnabled(useCardboard);
            // Trigger emulation is only switched on when the user said their viewer has a button,
            // so onCardboardTrigger is reached only in that setup.
            if(VR360PlayerChooserActivity.cardboardEnabled) vrView.enableCardboardTriggerEmulation();

            if(useCardboard) renderer.setControlsVisible(true);
            vrView.setRenderer(renderer);

        }
        else{
            // A missing intent leaves nothing to play, so the user sees an error and the activity
            // closes.
            Toast.makeText(this, getString(R.string.vr_internal_error), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Runs on both branches, so the view is registered with the base activity even when
        // finish() was just called.
        setGvrView(vrView);
        vrView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Passes no focus listener, so later focus loss does not pause playback by itself; onPause
        // abandons the focus again.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // The player may not exist yet, so only resume playback once both renderer and player are
        // present.
        if(renderer != null && renderer.player != null) {
            renderer.player.setPlayWhenReady(true);
            renderer.onResume();
            if(!renderer.showInMono && renderer.overlayControls != null) renderer.overlayControls.showControls();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        audioManager.abandonAudioFocus(null);

        if(renderer != null && renderer.player != null) {
            renderer.player.setPlayWhenReady(false);
            renderer.onPause();
            if(!renderer.showInMono && renderer.overlayControls != null) renderer.overlayControls.showControls();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the renderer before the base class tears down the view, matching the release
        // done when the video ends.
        if(renderer != null) renderer.release();
        super.onDestroy();
    }

    /**
     * With cardboardEnabled set, a trigger while the reticle is hidden only brings the controls
     * back. Once it is visible, each gazed control acts independently, and a trigger that hits no
     * control shows the controls again.
     */
    @Override
    public void onCardboardTrigger() {
        if(renderer != null){
            if (!renderer.isReticleVisible() && VR360PlayerChooserActivity.cardboardEnabled) {
                renderer.setControlsVisible(true);
            }
            else{
                if(renderer.playPauseGazed && VR360PlayerChooserActivity.cardboardEnabled){
                    renderer.togglePlayback();
                    vibrator.vibrate(20);
                }
                if(renderer.forwardGazed && VR360PlayerChooserActivity.cardboardEnabled){
                    renderer.seekForward();
                    vibrator.vibrate(20);
                }
                if(renderer.rewindGazed && VR360PlayerChooserActivity.cardboardEnabled && VR360PlayerChooserActivity.cardboardEnabled){
                    renderer.seekBackward();
                    vibrator.vibrate(20);
                }
                // Quitting vibrates first so the feedback still plays while the activity finishes.
                if(renderer.quitGazed && VR360PlayerChooserActivity.cardboardEnabled && VR360PlayerChooserActivity.cardboardEnabled){
                    vibrator.vibrate(20);
                    finish();
                }

                if(!renderer.playPauseGazed && !renderer.forwardGazed && !renderer.rewindGazed && !renderer.quitGazed && VR360PlayerChooserActivity.cardboardEnabled){
                    renderer.setControlsVisible(true);
                }
            }
        }
    }



    /**
     * Touch is ignored in Cardboard mode or after a renderer error; otherwise any touch also shows
     * the overlay controls before the detector reads it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (!useCardboard && renderer != null && !renderer.hasError) {
            if(renderer.overlayControls != null) renderer.overlayControls.showControls();
            result = gestureDetector.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Turns drag gestures into yaw and pitch in degrees and writes the matching rotation to the
     * renderer's left and right surfaces.
     */
    final class RotationGestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean started;
        private float yaw;
        private float pitch;

        final Context context;
        final GestureDetector detector;

        public RotationGestureListener(Context context) {
            this(context, (byte) 0);
        }

        /**
         * The byte argument is ignored; it only tells this constructor apart from the public one.
         */
        private RotationGestureListener(Context context, byte defaults) {
            GestureDetector d = new GestureDetector(context, this);
            this.context = context;
            this.detector = d;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean handled;
            // The first scroll ever seen only arms the flag and reports unhandled, and since
            // started is never cleared, every later scroll rotates the view.
            if(!this.started) {
                this.started = true;
                handled = false;
            } else {
                this.started = true;
                // Each pixel of drag moves the view 0.14 degrees, so a 100-pixel horizontal drag
                // adds 14 degrees of yaw; the totals keep growing with no wrap or clamp.
                this.yaw += distanceX * 0.14F;
                this.pitch += 0.14F * distanceY;

                // Euler angles (yaw, pitch, zero roll) to a rotation quaternion
                Quaternion quaternion = new Quaternion();
                double yawRadians = Math.toRadians(this.yaw);
                // Pitch is negated so that the vertical scroll distance turns the view the
                // opposite way round.
                double pitchRadians = Math.toRadians(-this.pitch);
                double halfRoll = Math.toRadians(0.0D) * 0.5D;
                double sinRoll = Math.sin(halfRoll);
                double cosRoll = Math.cos(halfRoll);
                double halfPitch = pitchRadians * 0.5D;
                double sinPitch = Math.sin(halfPitch);
                double cosPitch = Math.cos(halfPitch);
                double halfYaw = yawRadians * 0.5D;
                double sinYaw = Math.sin(halfYaw);
                double cosYaw = Math.cos(halfYaw);
                double cosYawSinPitch = cosYaw * sinPitch;
                double sinYawCosPitch = sinYaw * cosPitch;
                double cosYawCosPitch = cosYaw * cosPitch;
                double sinYawSinPitch = sinYaw * sinPitch;
                // With roll fixed at zero the sin-roll terms vanish, so x = cosYaw·sinPitch, y =
                // sinYaw·cosPitch, z = −sinYaw·sinPitch and w = cosYaw·cosPitch; yaw 90 and pitch
                // 0 give (0, 0.707, 0, 0.707).
                quaternion.x = cosYawSinPitch * cosRoll + sinYawCosPitch * sinRoll;
                quaternion.y = sinYawCosPitch * cosRoll - cosYawSinPitch * sinRoll;
                quaternion.z = cosYawCosPitch * sinRoll - sinYawSinPitch * cosRoll;
                quaternion.w = cosYawCosPitch * cosRoll + sinYawSinPitch * sinRoll;
                // A single quaternion is shared by both eye surfaces, and either surface may be
                // absent, so each is set only if present.
                if(VR360PlayerActivity.this.renderer.leftSurface != null) {
                    VR360PlayerActivity.this.renderer.leftSurface.setOrientation(quaternion);
                }

                if(VR360PlayerActivity.this.renderer.rightSurface != null) {
                    VR360PlayerActivity.this.renderer.rightSurface.setOrientation(quaternion);
                }
                handled = true;
            }

            return handled;
        }
    }

}
