/*
 * Plays a video from an ExoPlayer onto the inside of a sphere around the camera, with a
 * gaze-driven control panel drawn in the 3D scene or, when showInMono is false, an Android
 * overlay. The constructor builds the player and picks a media source from the URI, and
 * initScene() later builds the spheres, the floating control quads, the loading spinner, the
 * progress bar, the reticle and the pointer. In showInMono mode, each onDrawEye pass re-places the
 * reticle and pointer in front of the head, hit-tests the buttons and grows the pointer until a
 * dwell fires an action. Player callbacks record playerState and hasError, swap icons and start or
 * stop a one-second loop on mainHandler that refreshes the time texts and the progress bar.
 * release() clears player, and every later path checks it for null.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.vr.sdk.base.Eye;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.SimpleDateFormat;
import java.util.EventListener;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.rajawali3d.Object3D;
import org.rajawali3d.animation.Animation;
import org.rajawali3d.animation.RotateOnAxisAnimation;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.math.MathUtil;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.primitives.Sphere;
import org.rajawali3d.scene.Scene;
import org.rajawali3d.view.ISurface;

/**
 * Implements the three listener interfaces itself: it registers with player.addListener and is
 * passed as the event listener to each media source, so state changes, player errors and load
 * errors all arrive here.
 */
public final class VrVideoView extends VrRenderer implements ExoPlayer.EventListener, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener {
    /**
     * Static and shared by every instance. The track selector and the metered data sources use it,
     * so adaptive track choices follow the measured throughput.
     */
    private static final DefaultBandwidthMeter bandwidthMeter;
    /**
     * Installed as the process-wide default CookieHandler in the constructor. Under
     * ACCEPT_ORIGINAL_SERVER, cookies from HTTP requests are stored and sent back only for the
     * host that set them.
     */
    private static final CookieManager cookieManager;
    private final float titleTextSize = 15.0f;
    private final float timeTextSize = 12.0f;
    /**
     * Sent as the User-Agent by both the metered and unmetered HTTP data source factories.
     */
    private final String userAgent = "VR360 Player (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.5.1";
    /**
     * Bound to the main looper. The hide timer, the progress loop, the time texts and the overlay
     * setup all run through it, so their Android views are touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a 3000 ms delay each time controls are shown or a button is gazed. Callers
     * remove it before posting again, so each new gaze restarts the countdown instead of adding a
     * second hide.
     */
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public final void run() {
            VrVideoView.this.setControlsVisible(false);
        }
    };
    /**
     * Created without a looper, so it uses the looper of the thread that constructs this view.
     * SeekResetTask posts through it, so the seek counter is reset on that thread rather than on
     * the Timer thread.
     */
    private final Handler timerHandler = new Handler();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.FRANCE);
    /**
     * Runs on the main thread, posted by progressUpdateRunnable. In live mode it does nothing
     * because initScene builds no time quads then. seekStarted latches after the first positive
     * duration, so the total is rendered once: for example 3725000 ms becomes "01:02:05".
     */
    private final Runnable updateTimeRunnable = new Runnable() {
        @Override
        public final void run() {
            if (!VrVideoView.this.liveMode) {
                if (VrVideoView.this.playbackDuration > 0 && !VrVideoView.this.seekStarted) {
                    VrVideoView.this.seekStarted = true;
                    try {
                        // The formatter runs in UTC, so a duration in milliseconds shows as hours, minutes and seconds
                        Bitmap renderText = renderText(VrVideoView.this.timeFormat.format(VrVideoView.this.playbackDuration), VrVideoView.this.timeTextSize);
                        VrVideoView.this.totalTimeText.setBitmap(renderText);
                        VrVideoView.this.textureUpdater.replaceTexture(VrVideoView.this.totalTimeText);
                    } catch (Exception e) {
                    }
                }
                // The elapsed text is re-rendered into a new bitmap on every tick. Any exception,
                // for example a texture that initScene has not created yet, is swallowed and the
                // tick goes on.
                try {
                    Bitmap renderText2 = renderText(VrVideoView.this.timeFormat.format(VrVideoView.this.playbackPosition), VrVideoView.this.timeTextSize);
                    VrVideoView.this.elapsedTimeText.setBitmap(renderText2);
                    VrVideoView.this.textureUpdater.replaceTexture(VrVideoView.this.elapsedTimeText);
                } catch (Exception e2) {
                }
                // Uses the cached fields, so the bar moves only on ticks in which the reticle was
                // visible and the fields were refreshed.
                VrVideoView.this.updateProgress(VrVideoView.this.playbackPosition, VrVideoView.this.playbackDuration);
            }
        }
    };
    /**
     * Self-rescheduling loop that starts one second after startProgressUpdates and stops only when
     * stopProgressUpdates removes the pending post.
     */
    private final Runnable progressUpdateRunnable = new Runnable() {
        @Override
        public final void run() {
            try {
                // The time fields and texts refresh only while reticle.isVisible() is true; the overlay
                // progress below does not depend on it.
                if (VrVideoView.this.reticle.isVisible()) {
                    VrVideoView.this.playbackPosition = VrVideoView.this.player.getCurrentPosition();
                    VrVideoView.this.playbackDuration = VrVideoView.this.player.getDuration();
                    VrVideoView.this.mainHandler.post(VrVideoView.this.updateTimeRunnable);
                }
                // Reads the player directly. After release() player is null, the call throws, and
                // the catch drops this update.
                if (!VrVideoView.this.showInMono && VrVideoView.this.overlayControls != null) {
                    VrVideoView.this.overlayControls.updateProgress(VrVideoView.this.player.getCurrentPosition(), VrVideoView.this.player.getDuration());
                }
            } catch (Exception e) {
            }
            // The repost sits outside the try, so an exception in an update does not end the loop.
            VrVideoView.this.mainHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Set to null by release(). Every public path that uses it checks for null first, so pause,
     * resume, seek and toggle do nothing after release.
     */
    public TextureVideoPlayer player;
    /**
     * When set, it receives STATE_ENDED instead of the player seeking back to the start.
     */
    public VideoEndListener videoEndListener;
    /**
     * Created on the main thread at the end of initScene, and only when showInMono is false. It
     * stays null otherwise, which is why the overlay calls check it.
     */
    public VrPlayerControls overlayControls;
    /**
     * Set by both error callbacks and cleared on STATE_BUFFERING or STATE_READY. While it is true,
     * setControlsVisible shows errorQuad in place of the title, play/pause and seek controls.
     */
    public boolean hasError;
    /**
     * Each of the four gazed flags is recomputed in onDrawEye while the reticle is visible, and
     * all of them are cleared once it is hidden.
     */
    public boolean playPauseGazed;
    public boolean forwardGazed;
    public boolean rewindGazed;
    public boolean quitGazed;
    public boolean showInMono;
    /**
     * Both spheres share one material and the leftEyeScreen texture. rightSurface exists only when
     * playerType is above 0.
     */
    public Sphere leftSurface;
    public Sphere rightSurface;
    private String title;
    private String uri;
    private Plane screenQuad;
    private ExoPlayerScreen leftEyeScreen;
    private RotateOnAxisAnimation loadingAnimator;
    private Reticle reticle;
    private Plane pointerQuad;
    private Plane progressQuad;
    private Plane progressBarQuad;
    private Plane loadingPanel;
    private Plane loadingGroupPanel;
    private Plane errorQuad;
    private Plane titleQuad;
    private Texture errorText;
    private Plane liveQuad;
    private Plane elapsedTimeQuad;
    private Plane totalTimeQuad;
    private Plane forwardQuad;
    private Plane rewindQuad;
    private Plane playPauseQuad;
    private Plane quitQuad;
    private Sphere backgroundSphere;
    private Material screenMaterial;
    private Material progressBarMaterial;
    private Material progressFillMaterial;
    private Material loadingMaterial;
    private Material elapsedTimeMaterial;
    private Material totalTimeMaterial;
    private Material forwardMaterial;
    private Material rewindMaterial;
    private Material titleMaterial;
    private Material playPauseMaterial;
    private Material quitMaterial;
    private Texture elapsedTimeText;
    private Texture totalTimeText;
    private Texture forwardText;
    private Texture rewindText;
    private Texture playPauseText;
    private Texture quitText;
    private Texture loadingText;
    /**
     * Values above 0 create the second sphere and turn on texture repeat and offset. 1 halves the
     * texture along V, 2 halves it along U, and other values leave it whole.
     */
    private int playerType;
    private long playbackPosition;
    private long playbackDuration;
    /**
     * Latches true once a positive duration has been rendered, so totalTimeText is drawn a single
     * time.
     */
    private boolean seekStarted;
    /**
     * Set on every showInMono draw pass to the result of isWithinFov on backgroundSphere with 20.
     * It is not tied to hasError.
     */
    private boolean inError;
    /**
     * Rises by 8 on each onDrawEye call while something is gazed and resets to 0 otherwise. The
     * pointer starts growing only above 1200, that is from the 151st consecutive call (151 × 8 =
     * 1208).
     */
    private int gazeTicks;
    /**
     * The last playbackState received, read by onDrawEye for the spinner. It stays 0 until the
     * first callback.
     */
    private int playerState;
    /**
     * Non-null while a one-second counter reset is pending. SeekResetTask sets it back to null.
     */
    private Timer seekTimer;
    /**
     * Number of extra seeks made within the pending reset window. getSeekStep turns it into a
     * larger step.
     */
    private int seekCount;
    /**
     * TextureManager singleton. replaceTexture pushes a changed bitmap or resource to the GL
     * texture after a setBitmap or setResourceId.
     */
    private TextureManager textureUpdater;
    /**
     * Used for gaze highlights, the spinner tint and the progress fill.
     */
    private int highlightColor;
    private Activity activity;
    private View hostView;
    private Vibrator vibrator;
    /**
     * Adaptive track selector built on the shared bandwidthMeter. It is handed to PlayerFactory
     * and set to null on release.
     */
    private DefaultTrackSelector loadControl;
    /**
     * Metered factory, built with the shared bandwidthMeter, used for all media data.
     */
    private DataSource.Factory httpDataSourceFactory;

    /**
     * When set, initScene builds the "EN DIRECT" label instead of the time texts, the seek buttons
     * and the progress bar, and updateTimeRunnable skips its work.
     */
    private boolean liveMode;
    /**
     * Changes how the reticle and pointer react, keeps backgroundSphere out of the scene, and
     * makes the controls start visible in showInMono mode.
     */
    private boolean compactMode;

    /**
     * Sets up networking, the player and the media source. The scene objects are built in initScene(), so
     * fields such as reticle stay null until then.
     */
    public VrVideoView(Activity activity, String videoTitle, String videoUrl, boolean live, int type, boolean mono, int accentColor, boolean compact, View view, Vibrator v) {
        super(activity);
        this.title = videoTitle;
        this.uri = videoUrl;
        this.playerType = type;
        this.showInMono = mono;
        this.activity = activity;
        this.highlightColor = accentColor;
        this.liveMode = live;
        this.compactMode = compact;
        this.hostView = view;
        this.vibrator = v;
        // Built once with the bandwidth meter attached. The unmetered variant is made only for the
        // two extra factory arguments below.
        this.httpDataSourceFactory = createDataSourceFactory(true);
        // In UTC, formatting a millisecond count yields an elapsed time; in a local zone the hour
        // field would shift by the zone offset.
        this.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The manager is static, so a later instance finds it already installed and leaves the
        // default handler as it is.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        this.loadControl = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
        setAntiAliasingMode(ISurface.ANTI_ALIASING_CONFIG.MULTISAMPLING);
        setFrameRate(30.0);
        if (this.player == null) {
            this.player = PlayerFactory.create(new DefaultRenderersFactory(mContext, null), this.loadControl);
            this.player.addListener(this);
            // Playback begins as soon as the prepared source reaches the ready state.
            this.player.setPlayWhenReady(true);
        }
        MediaSource mediaSource;
        if (!TextUtils.isEmpty(this.uri)) {
            // Picks the media source from the content type of the URI
            switch (Util.inferContentType(this.uri)) {
                case 0:
                    // Cases 0 and 1 take an extra factory built without the bandwidth meter; the
                    // metered httpDataSourceFactory is passed through the chunk source factories.
                    mediaSource = new DashMediaSource(Uri.parse(this.uri), createDataSourceFactory(false), new DefaultDashChunkSource.Factory(this.httpDataSourceFactory), this.mainHandler, this, 0, 0, 0);
                    break;
                case 1:
                    mediaSource = new SmoothMediaSource(Uri.parse(this.uri), createDataSourceFactory(false), new DefaultSsChunkSource.Factory(this.httpDataSourceFactory), this.mainHandler, this, 0, 0, 0, true, 0);
                    break;
                case 2:
                    // HLS (content type 2) and the extractor default both take the metered factory
                    // directly.
                    mediaSource = new HlsMediaSource(Uri.parse(this.uri), this.httpDataSourceFactory, this.mainHandler, this);
                    break;
                default:
                    // Any other content type is treated as a single progressive file and read by
                    // the default extractors.
                    mediaSource = new ExtractorMediaSource(Uri.parse(this.uri), this.httpDataSourceFactory, new DefaultExtractorsFactory(), this.mainHandler, this);
                    break;
            }
        } else {
            // With an empty or null URI no source is built, and null is passed to prepare.
            mediaSource = null;
        }
        // The second argument resets the position to the start and the third keeps the player's
        // existing state.
        this.player.prepare(mediaSource, true, false);
    }

    static {
        // Runs once per process, before any instance is constructed, so cookieManager is ready
        // when the constructor compares it.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        bandwidthMeter = new DefaultBandwidthMeter();
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    public final void initScene() {
        // One texture fed by the player and shared by both spheres. Per-eye repeat and offset on
        // it choose which part of the frame each eye sees.
        this.leftEyeScreen = new ExoPlayerScreen("exoPlayerLeftEye", this.player);
        if (this.playerType > 0) {
            // REPEAT wrap with offsets turned on lets setRepeatU/V(0.5) and setOffsetU/V select
            // one half of a stereo frame.
            this.leftEyeScreen.setWrapType(ATexture.WrapType.REPEAT);
            this.leftEyeScreen.enableOffset(true);
        }
        this.textureUpdater = TextureManager.getInstance();
        Material material = new Material();
        // Color influence 0 leaves the video texture as the only source of color.
        material.setColorInfluence(0.0f);
        try {
            material.addTexture(leftEyeScreen);
        } catch (ATexture.TextureException e6) {
        }
        this.leftSurface = new Sphere(90.0f, 32, 32);
        // Mirroring along X keeps the video from being reversed left to right when seen from the
        // camera at the center. Double-siding keeps the inner faces drawn.
        this.leftSurface.setScaleX(-1.0d);
        this.leftSurface.setMaterial(material);
        this.leftSurface.setDoubleSided(true);
        getCurrentScene().addChild(this.leftSurface);
        if (this.playerType > 0) {
            // Same radius, material and mirroring as leftSurface. onDrawEye shows one sphere or
            // the other for each eye.
            this.rightSurface = new Sphere(90.0f, 32, 32);
            this.rightSurface.setScaleX(-1.0d);
            this.rightSurface.setMaterial(material);
            this.rightSurface.setDoubleSided(true);
            getCurrentScene().addChild(this.rightSurface);
        }
        this.screenMaterial = new Material();
        this.screenQuad = new Plane(4.3f, 2.5f, 1, 1);
        this.screenQuad.setDoubleSided(true);
        this.screenQuad.setColor(1610612736);
        // With depth testing off, this panel is drawn over the scene instead of being hidden by
        // nearer geometry.
        this.screenQuad.setDepthTestEnabled(false);
        this.screenQuad.setMaterial(this.screenMaterial);
        getCurrentScene().addChild(this.screenQuad);
        this.titleMaterial = new Material();
        this.titleMaterial.setColor(-251658241);
        this.titleMaterial.setColorInfluence(1.0f);
        try {
            // The title is rendered once. If rendering or texturing fails, the quad keeps a
            // material with no texture.
            this.titleMaterial.addTexture(new Texture("mTitleAlpha", renderText(this.title, this.titleTextSize)));
        } catch (Exception e) {
        }
        this.titleQuad = new Plane();
        this.titleQuad.setDoubleSided(true);
        this.titleQuad.setMaterial(this.titleMaterial);
        this.titleQuad.setScale(3.0d);
        this.titleQuad.setTransparent(true);
        getCurrentScene().addChild(this.titleQuad);
        Material material2 = new Material();
        material2.setColor(-251658241);
        material2.setColorInfluence(1.0f);
        try {
            // Textures are kept when initScene() runs again. errorText must exist for showError to redraw
            // into it later.
            if (this.errorText == null) {
                this.errorText = new Texture("playerError", renderText("Erreur player g\u00e9n\u00e9rale", this.titleTextSize));
            }
            material2.addTexture(this.errorText);
        } catch (Exception e2) {
        }
        this.errorQuad = new Plane();
        this.errorQuad.setDoubleSided(true);
        this.errorQuad.setMaterial(material2);
        this.errorQuad.setScale(3.0d);
        this.errorQuad.setTransparent(true);
        getCurrentScene().addChild(this.errorQuad);
        this.errorQuad.setVisible(false);
        // Live streams get a fixed label, while recorded videos get elapsed and total time quads
        // that updateTimeRunnable redraws.
        if (this.liveMode) {
            material = new Material();
            material.setColor(-251658241);
            material.setColorInfluence(1.0f);
            try {
                material.addTexture(new Texture("isLive", renderText("EN DIRECT", this.titleTextSize)));
            } catch (Exception e4) {
            }
            this.liveQuad = new Plane();
            this.liveQuad.setDoubleSided(true);
            this.liveQuad.setMaterial(material);
            this.liveQuad.setScale(3.0d);
            this.liveQuad.setTransparent(true);
            getCurrentScene().addChild(this.liveQuad);
        } else {
            this.elapsedTimeMaterial = new Material();
            this.elapsedTimeMaterial.setColor(-251658241);
            this.elapsedTimeMaterial.setColorInfluence(1.0f);
            try {
                // Reusing an existing texture keeps updateTimeRunnable writing to the same object
                // that the new material shows.
                if (this.elapsedTimeText == null) {
                    this.elapsedTimeText = new Texture("mElapsedTimeAlpha", renderText("00:00:00", this.timeTextSize));
                }
                this.elapsedTimeMaterial.addTexture(this.elapsedTimeText);
            } catch (Exception e5) {
            }
            this.elapsedTimeQuad = new Plane();
            this.elapsedTimeQuad.setDoubleSided(true);
            this.elapsedTimeQuad.setMaterial(this.elapsedTimeMaterial);
            this.elapsedTimeQuad.setScale(3.0d);
            this.elapsedTimeQuad.setTransparent(true);
            getCurrentScene().addChild(this.elapsedTimeQuad);
            this.totalTimeMaterial = new Material();
            this.totalTimeMaterial.setColor(-251658241);
            this.totalTimeMaterial.setColorInfluence(1.0f);
            try {
                if (this.totalTimeText == null) {
                    this.totalTimeText = new Texture("mTotalTimeAlpha", renderText("00:00:00", this.timeTextSize));
                }
                this.totalTimeMaterial.addTexture(this.totalTimeText);
            } catch (Exception e6) {
            }
            this.totalTimeQuad = new Plane();
            this.totalTimeQuad.setDoubleSided(true);
            this.totalTimeQuad.setMaterial(this.totalTimeMaterial);
            this.totalTimeQuad.setScale(3.0d);
            this.totalTimeQuad.setTransparent(true);
            getCurrentScene().addChild(this.totalTimeQuad);
        }
        this.playPauseMaterial = new Material();
        this.playPauseMaterial.setColor(-251658241);
        this.playPauseMaterial.setColorInfluence(1.0f);
        try {
            if (this.playPauseText == null) {
                // Starts with the play icon. onPlayerStateChanged swaps the resource to pause when
                // playback is ready and should play.
                this.playPauseText = new Texture("PlayPause", R.drawable.gl_play_alpha);
            }
            this.playPauseMaterial.addTexture(this.playPauseText);
        } catch (Exception e7) {
        }
        this.playPauseQuad = new Plane();
        this.playPauseQuad.setBlendingEnabled(true);
        this.playPauseQuad.setScale(0.699999988079071d);
        this.playPauseQuad.setMaterial(this.playPauseMaterial);
        getCurrentScene().addChild(this.playPauseQuad);
        this.quitMaterial = new Material();
        this.quitMaterial.setColor(-251723776);
        this.quitMaterial.setColorInfluence(1.0f);
        try {
            if (this.quitText == null) {
                this.quitText = new Texture("Quit", R.drawable.gl_quit_alpha);
            }
            this.quitMaterial.addTexture(this.quitText);
        } catch (Exception e8) {
        }
        this.quitQuad = new Plane();
        this.quitQuad.setBlendingEnabled(true);
        this.quitQuad.setScale(0.30000001192092896d);
        this.quitQuad.setMaterial(this.quitMaterial);
        getCurrentScene().addChild(this.quitQuad);
        // Seek buttons exist only for non-live video, so onDrawEye and setControlsVisible check
        // them for null.
        if (!this.liveMode) {
            this.forwardMaterial = new Material();
            this.forwardMaterial.setColor(-251658241);
            this.forwardMaterial.setColorInfluence(1.0f);
            try {
                if (this.forwardText == null) {
                    this.forwardText = new Texture("Forward", R.drawable.gl_forward_alpha);
                }
                this.forwardMaterial.addTexture(this.forwardText);
            } catch (Exception e9) {
            }
            this.forwardQuad = new Plane();
            this.forwardQuad.setBlendingEnabled(true);
            this.forwardQuad.setScale(0.6000000238418579d);
            this.forwardQuad.setMaterial(this.forwardMaterial);
            getCurrentScene().addChild(this.forwardQuad);
            this.rewindMaterial = new Material();
            this.rewindMaterial.setColor(-251658241);
            this.rewindMaterial.setColorInfluence(1.0f);
            try {
                if (this.rewindText == null) {
                    this.rewindText = new Texture("Rewind", R.drawable.gl_rewind_alpha);
                }
                this.rewindMaterial.addTexture(this.rewindText);
            } catch (Exception e10) {
            }
            this.rewindQuad = new Plane();
            this.rewindQuad.setBlendingEnabled(true);
            this.rewindQuad.setScale(0.6000000238418579d);
            this.rewindQuad.setMaterial(this.rewindMaterial);
            getCurrentScene().addChild(this.rewindQuad);
        }
        this.loadingMaterial = new Material();
        this.loadingMaterial.setColor(this.highlightColor);
        this.loadingMaterial.setColorInfluence(1.0f);
        try {
            if (this.loadingText == null) {
                this.loadingText = new Texture("Loading", R.drawable.gl_loading_alpha);
            }
            this.loadingMaterial.addTexture(this.loadingText);
        } catch (Exception e11) {
        }
        // material2 is reused here for the panel that holds the spinner.
        material2 = new Material();
        material2.setColorInfluence(1.0f);
        material2.setColor(0);
        try {
            material2.addTexture(new Texture("matTransp", R.drawable.gl_alpha));
        } catch (Exception e12) {
        }
        // loadingPanel is the parent that setControlsVisible positions. loadingGroupPanel is its
        // child, set slightly behind at z −0.1, and carries the spinner texture, so moving the
        // parent moves both.
        this.loadingPanel = new Plane();
        this.loadingPanel.setScale(0.699999988079071d);
        this.loadingPanel.setDoubleSided(true);
        this.loadingPanel.setMaterial(material2);
        this.loadingGroupPanel = new Plane();
        this.loadingGroupPanel.setPosition(0.0d, 0.0d, -0.10000000149011612d);
        this.loadingGroupPanel.setMaterial(this.loadingMaterial);
        this.loadingGroupPanel.setDoubleSided(true);
        this.loadingGroupPanel.setTransparent(true);
        this.loadingPanel.addChild(this.loadingGroupPanel);
        getCurrentScene().addChild(this.loadingPanel);
        // One full turn about Z every 1000 ms, eased in and out and repeated forever, applied only
        // to the child panel. It starts at once, and visibility alone decides whether it is seen.
        this.loadingAnimator = new RotateOnAxisAnimation(Vector3.Axis.Z, 360.0d);
        this.loadingAnimator.setDurationMilliseconds(1000);
        this.loadingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        this.loadingAnimator.setRepeatMode(Animation.RepeatMode.INFINITE);
        this.loadingAnimator.setTransformable3D(this.loadingGroupPanel);
        Scene vrEngine = getCurrentScene();
        RotateOnAxisAnimation animator = this.loadingAnimator;
        vrEngine.registerAnimation(animator);
        this.loadingAnimator.play();
        // Track and fill are both 1.7 wide. The fill is a child 0.03 in front of the track.
        // updateProgress(0, 0) collapses the fill to width 0 at x −0.85, so the bar starts empty.
        if (!this.liveMode) {
            this.progressBarMaterial = new Material();
            this.progressBarMaterial.setColor(-251658241);
            this.progressBarMaterial.setColorInfluence(1.0f);
            this.progressBarQuad = new Plane(1.7f, 0.05f, 1, 1);
            this.progressBarQuad.setMaterial(this.progressBarMaterial);
            this.progressBarQuad.setTransparent(true);
            this.progressBarQuad.setBlendingEnabled(true);
            this.progressFillMaterial = new Material();
            this.progressFillMaterial.setColor(this.highlightColor);
            this.progressFillMaterial.setColorInfluence(1.0f);
            this.progressQuad = new Plane(1.7f, 0.05f, 1, 1);
            this.progressQuad.setPosition(0.0d, 0.0d, 0.029999999329447746d);
            this.progressQuad.setScaleX(0.30000001192092896d);
            this.progressQuad.setMaterial(this.progressFillMaterial);
            this.progressQuad.setDoubleSided(true);
            this.progressQuad.setTransparent(true);
            this.progressBarQuad.addChild(this.progressQuad);
            getCurrentScene().addChild(this.progressBarQuad);
            updateProgress(0L, 0L);
        }
        // A ring of 72 vertices (36 segments of radius 0.05) scaled to 0.2. animateButton later
        // grows it on gaze.
        this.reticle = new Reticle(createRingVertices());
        this.reticle.setMaterial(new Material());
        this.reticle.setDoubleSided(true);
        this.reticle.setScale(0.20000000298023224d);
        getCurrentScene().addChild(this.reticle);
        Material material3 = new Material();
        try {
            material3.addTexture(new Texture("txSelection", R.drawable.gl_pointer_selection));
        } catch (Exception e13) {
        }
        material3.setColor(-1);
        material3.setColorInfluence(0.9f);
        // Gaze pointer whose scale onDrawEye grows during a dwell. Reaching full size triggers the
        // gazed button.
        this.pointerQuad = new Plane(0.135f, 0.135f, 1, 1);
        this.pointerQuad.setDoubleSided(true);
        this.pointerQuad.setMaterial(material3);
        getCurrentScene().addChild(this.pointerQuad);
        material3 = new Material();
        material3.setColorInfluence(0.5f);
        material3.setColor(Integer.MIN_VALUE);
        // Hidden sphere 25 units below the camera, used only as a gaze target. Looking toward it
        // sets inError each frame, which in non-compact mode brings the controls up.
        this.backgroundSphere = new Sphere(10.0f, 16, 16);
        this.backgroundSphere.setMaterial(material3);
        this.backgroundSphere.setPosition(0.0d, -25.0d, 0.0d);
        this.backgroundSphere.setTransparent(true);
        this.backgroundSphere.setBackSided(true);
        this.backgroundSphere.setDepthTestEnabled(false);
        this.backgroundSphere.setDepthMaskEnabled(false);
        this.backgroundSphere.setColor(-16777216);
        this.backgroundSphere.setVisible(false);
        // In compact mode it is never added to the scene, but onDrawEye still tests it. The result
        // has no effect there, because compact mode ignores inError.
        if (!this.compactMode) {
            this.backgroundSphere.setBlendingEnabled(true);
            getCurrentScene().addChild(this.backgroundSphere);
        } else {
            this.backgroundSphere.setDoubleSided(true);
        }
        // The camera sits at the center of the video spheres and the reference point for
        // placeInView.
        getCurrentCamera().setPosition(Vector3.ZERO);
        if (this.showInMono) {
            // Compact mode shows the controls at once. Otherwise they stay hidden until the user
            // looks toward backgroundSphere.
            setControlsVisible(this.compactMode);
        }
        // The overlay is built on the main thread through mainHandler because it creates and
        // changes Android views. Any failure leaves overlayControls null.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!VrVideoView.this.showInMono) {
                    try {
                        VrVideoView.this.overlayControls = new VrPlayerControls(VrVideoView.this.activity, VrVideoView.this.hostView, VrVideoView.this.player, VrVideoView.this.liveMode);
                        VrVideoView.this.overlayControls.toolbar.setTitle(VrVideoView.this.title);
                        VrVideoView.this.overlayControls.showControls();
                        VrVideoView.this.overlayControls.playPauseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                VrVideoView.this.togglePlayback();
                            }
                        });
                        // Starts with the play icon. onPlayerStateChanged switches it to pause
                        // when the player becomes ready with play-when-ready set.
                        VrVideoView.this.overlayControls.playPauseButton.setImageResource(R.drawable.ic_play_vr);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * With true, the shared meter is passed to both the default and the HTTP factory so transfers
     * feed the bandwidth estimate. With false, both get null.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        DefaultBandwidthMeter meter = useBandwidthMeter ? VrVideoView.bandwidthMeter : null;
        return new DefaultDataSourceFactory(this.activity, meter, new DefaultHttpDataSourceFactory(this.userAgent, meter));
    }

    /**
     * Listeners and outputs are detached before stop and release so no further callbacks reach
     * this object. Clearing player makes a second call do nothing. Surface destruction and both
     * error callbacks call it.
     */
    public final void release() {
        if (this.player != null) {
            stopProgressUpdates();
            this.player.setTextOutput((TextRenderer.Output) null);
            this.player.setVideoListener((SimpleExoPlayer.VideoListener) null);
            this.player.removeListener(this);
            this.player.stop();
            this.player.release();
            this.player = null;
            this.loadControl = null;
        }
    }

    /**
     * Builds 36 segments of 10 degrees, each pushed as a start and end pair, so the stack holds 72
     * vectors in the z = 0 plane. For i = 0 the pair is (0.05, 0) and about (0.0492, 0.0087). The
     * last segment ends at 360 degrees and closes the ring.
     */
    private static Stack<Vector3> createRingVertices() {
        Stack<Vector3> stack = new Stack<>();
        for (int i = 0; ((float) i) < 360.0f; i = (int) (((float) i) + 10.0f)) {
            float angle = (float) MathUtil.degreesToRadians((float) i);
            float nextAngle = (float) MathUtil.degreesToRadians(((float) i) + 10.0f);
            Vector3 start = new Vector3();
            start.x = 0.05000000074505806d * Math.cos((double) angle);
            start.y = 0.05000000074505806d * Math.sin((double) angle);
            Vector3 end = new Vector3();
            end.x = 0.05000000074505806d * Math.cos((double) nextAngle);
            end.y = 0.05000000074505806d * Math.sin((double) nextAngle);
            stack.add(start);
            stack.add(end);
        }
        return stack;
    }

    /**
     * Draws centered text on a new 256×256 ARGB_4444 bitmap on every call. With bounds 100×20, x =
     * (256 − 100) / 2 = 78 and the baseline is (256 + 20) / 2 = 138. Text wider than 256 px is
     * clipped at both sides.
     */
    private static Bitmap renderText(String text, float size) {
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTextSize(size);
        paint.setAntiAlias(true);
        paint.setColor(-251658241);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        canvas.drawText(text, (bitmap.getWidth() - rect.width()) / 2, (bitmap.getHeight() + rect.height()) / 2, paint);
        return bitmap;
    }

    /**
     * Takes a point in head space, pushes it 3 units further along −Z and maps it to world space
     * with the inverse head-view matrix, then turns the object toward the camera. It does nothing
     * until m_headView exists. For example, z −5 lands 8 units ahead of where the head pointed at
     * the moment of the call.
     */
    private void placeInView(Object3D quad, float x, float y, float z) {
        if (quad != null && m_headView != null) {
            float[] position = new float[4];
            float[] point = new float[]{x, y, z - 3.0f, 1.0f};
            float[] inverseHeadView = new float[16];
            Matrix4 matrix4 = new Matrix4();
            matrix4.setAll(m_headView);
            matrix4.inverse().toFloatArray(inverseHeadView);
            Matrix.multiplyMV(position, 0, inverseHeadView, 0, point, 0);
            quad.setPosition(position[0], position[1], position[2]);
            quad.setLookAt(getCurrentCamera().getPosition());
        }
    }

    @Override
    public final void onDrawEye(Eye eye) {
        // Gaze controls and per-eye texture selection run only in showInMono mode. Otherwise this
        // goes straight to the superclass, and onRender updates the texture instead.
        if (this.showInMono) {
            Object3D eik;
            int i;
            if (this.playerType > 0) {
                // Eye type 1 draws only rightSurface with the texture offset at 1, and type 2
                // draws only leftSurface with offset 0. Repeat 0.5 maps each sphere onto half of
                // the frame, along V for type 1 or along U for type 2.
                switch (eye.getType()) {
                    case 1:
                        if (this.leftSurface != null) {
                            this.leftSurface.setVisible(false);
                        }
                        if (this.rightSurface != null) {
                            this.rightSurface.setVisible(true);
                        }
                        if (this.leftEyeScreen != null) {
                            switch (this.playerType) {
                                case 1:
                                    this.leftEyeScreen.setRepeatV(0.5f);
                                    this.leftEyeScreen.setOffsetV(1.0f);
                                    break;
                                case 2:
                                    this.leftEyeScreen.setRepeatU(0.5f);
                                    this.leftEyeScreen.setOffsetU(1.0f);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 2:
                        if (this.leftSurface != null) {
                            this.leftSurface.setVisible(true);
                        }
                        if (this.rightSurface != null) {
                            this.rightSurface.setVisible(false);
                        }
                        if (this.leftEyeScreen != null) {
                            switch (this.playerType) {
                                case 1:
                                    this.leftEyeScreen.setRepeatV(0.5f);
                                    this.leftEyeScreen.setOffsetV(0.0f);
                                    break;
                                case 2:
                                    this.leftEyeScreen.setRepeatU(0.5f);
                                    this.leftEyeScreen.setOffsetU(0.0f);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // Re-placed on every eye pass, so the reticle and pointer follow the head 6 units
            // ahead, while the controls stay where setControlsVisible put them.
            placeInView(this.reticle, 0.0f, 0.0f, -3.0f);
            placeInView(this.pointerQuad, 0.0f, 0.0f, -3.0f);
            if (this.backgroundSphere != null) {
                this.inError = isWithinFov(this.backgroundSphere, 20.0f);
                // Looking toward backgroundSphere keeps restarting the 3 s hide timer and brings
                // the controls up if they are hidden. Compact mode skips this.
                if (this.inError && !this.compactMode) {
                    this.mainHandler.removeCallbacks(this.hideControlsRunnable);
                    this.mainHandler.postDelayed(this.hideControlsRunnable, 3000);
                    if (!isReticleVisible()) {
                        setControlsVisible(true);
                    }
                }
            }
            // Buttons are hit-tested only while the reticle, and so the control panel, is visible.
            // Each test uses a 3 passed to isWithinFov.
            if (isReticleVisible()) {
                // While hasError is set, playPauseGazed is not recomputed here, because the button
                // is hidden.
                if (!(this.hasError || this.playPauseQuad == null)) {
                    this.playPauseGazed = isWithinFov(this.playPauseQuad, 3.0f);
                }
                if (this.quitQuad != null) {
                    this.quitGazed = isWithinFov(this.quitQuad, 3.0f);
                }
                if (!this.liveMode) {
                    if (this.forwardQuad != null) {
                        this.forwardGazed = isWithinFov(this.forwardQuad, 3.0f);
                    }
                    if (this.rewindQuad != null) {
                        this.rewindGazed = isWithinFov(this.rewindQuad, 3.0f);
                    }
                }
                // In compact mode the reticle grows toward 0.8 over a gazed button and the pointer
                // is hidden. This method triggers no action in that mode.
                if (this.compactMode) {
                    animateButton(this.reticle, this.playPauseGazed || this.forwardGazed || this.rewindGazed || this.quitGazed, 0.8f);
                    eik = this.pointerQuad;
                    if (eik != null && eik.isVisible()) {
                        eik.setVisible(false);
                    }
                } else {
                    // The reticle grows toward 1.8 while any button or backgroundSphere is gazed,
                    // and shrinks otherwise.
                    animateButton(this.reticle, !this.playPauseGazed ? !this.forwardGazed ? !this.rewindGazed ? !this.quitGazed ? this.inError : true : true : true : true, 1.8f);
                    eik = this.pointerQuad;
                    if (this.playPauseGazed || this.forwardGazed || this.rewindGazed || this.quitGazed || this.inError) {
                        i = 1;
                    } else {
                        i = 0;
                    }
                    if (eik != null) {
                        // The pointer grows while something is gazed at and triggers it once fully grown
                        Vector3 scale = eik.getScale();
                        // Growth adds 0.014 per call and stops once scale.x reaches about 1.8.
                        // Starting from 0.1, passing the 1.795 trigger needs 122 growth calls (0.1
                        // + 122 × 0.014 = 1.808), after the 151 calls needed to pass the 1200
                        // threshold.
                        this.gazeTicks += 8;
                        if (i != 0) {
                            if (scale.x < 1.7999999523162842d && this.gazeTicks > 1200) {
                                scale.x += 0.014000000432133675d;
                                scale.y += 0.014000000432133675d;
                                scale.z += 0.014000000432133675d;
                            }
                        } else {
                            // Looking away resets the dwell count and shrinks the pointer by 0.04
                            // per call down to about 0.1.
                            this.gazeTicks = 0;
                            if (scale.x > 0.10000000149011612d) {
                                scale.x -= 0.03999999910593033d;
                                scale.y -= 0.03999999910593033d;
                                scale.z -= 0.03999999910593033d;
                            }
                        }
                        eik.setScale(scale);
                        if (scale.x > 1.7949999570846558d) {
                            // Only one action fires per dwell, in this order: play/pause, forward,
                            // rewind, quit, then backgroundSphere. Each gives a 20 ms vibration.
                            if (this.playPauseGazed) {
                                togglePlayback();
                                this.vibrator.vibrate(20L);
                            } else if (this.forwardGazed) {
                                seekForward();
                                this.vibrator.vibrate(20L);
                            } else if (this.rewindGazed) {
                                seekBackward();
                                this.vibrator.vibrate(20L);
                            } else if (this.quitGazed) {
                                try {
                                    this.activity.finish();
                                } catch (Exception e) {
                                }
                                this.vibrator.vibrate(20L);
                            } else if (this.inError) {
                                setControlsVisible(true);
                                this.vibrator.vibrate(20L);
                            }
                            // Resetting the counter means continued gaze has to pass the full 1200
                            // threshold again before a second trigger.
                            this.gazeTicks = 0;
                            scale.x = 0.0d;
                            scale.y = 0.0d;
                            scale.z = 0.0d;
                        }
                    }
                    eik = this.pointerQuad;
                    if (eik != null && !eik.isVisible()) {
                        eik.setVisible(true);
                    }
                }
                // A gazed button takes the highlight color and the others return to the base
                // color, every frame.
                if (this.quitGazed) {
                    if (this.quitMaterial != null) {
                        this.quitMaterial.setColor(this.highlightColor);
                    }
                } else if (this.quitMaterial != null) {
                    this.quitMaterial.setColor(-251658241);
                }
                if (this.playPauseGazed) {
                    if (this.playPauseMaterial != null) {
                        this.playPauseMaterial.setColor(this.highlightColor);
                    }
                } else if (this.playPauseMaterial != null) {
                    this.playPauseMaterial.setColor(-251658241);
                }
                if (this.forwardGazed) {
                    if (this.forwardMaterial != null) {
                        this.forwardMaterial.setColor(this.highlightColor);
                    }
                } else if (this.forwardMaterial != null) {
                    this.forwardMaterial.setColor(-251658241);
                }
                if (this.rewindGazed) {
                    if (this.rewindMaterial != null) {
                        this.rewindMaterial.setColor(this.highlightColor);
                    }
                } else if (this.rewindMaterial != null) {
                    this.rewindMaterial.setColor(-251658241);
                }
                // Gazing any button keeps the panel open by pushing the hide back another 3 s.
                if (this.playPauseGazed || this.forwardGazed || this.rewindGazed || this.quitGazed) {
                    this.mainHandler.removeCallbacks(this.hideControlsRunnable);
                    this.mainHandler.postDelayed(this.hideControlsRunnable, 3000);
                }
                if (this.loadingGroupPanel != null) {
                    // 0 is the field's value before the first state callback. 2 is the state in
                    // which onPlayerStateChanged also turns the loading panel on.
                    if (this.playerState == 0 || this.playerState == 2) {
                        this.loadingGroupPanel.setVisible(true);
                    } else {
                        this.loadingGroupPanel.setVisible(false);
                    }
                }
            } else {
                // Once the controls are hidden, all gazed flags are cleared so a stale flag cannot
                // trigger later. The 3D spinner shows only together with the controls.
                this.playPauseGazed = false;
                this.forwardGazed = false;
                this.rewindGazed = false;
                this.quitGazed = false;
                if (this.loadingGroupPanel != null) {
                    this.loadingGroupPanel.setVisible(false);
                }
                if (!(this.compactMode || this.pointerQuad == null)) {
                    this.pointerQuad.setVisible(false);
                }
            }
            // Pulls the latest video frame into the texture before the superclass draws this eye.
            if (this.leftEyeScreen != null) {
                this.leftEyeScreen.update();
            }
        }
        super.onDrawEye(eye);
    }

    public final void setControlsVisible(boolean visible) {
        try {
            if (visible) {
                // Every call that shows the controls restarts the 3 s auto-hide.
                this.mainHandler.removeCallbacks(this.hideControlsRunnable);
                this.mainHandler.postDelayed(this.hideControlsRunnable, 3000);
            }
            if (this.showInMono) {
                // The reticle is the marker that the controls are shown: isReticleVisible and
                // onDrawEye read it, so it stays hidden when the overlay is used.
                this.reticle.setVisible(visible);
            } else {
                this.reticle.setVisible(false);
            }
            // If initScene() has not built these quads yet, the first null field throws. The catch then
            // drops every later step, placement included.
            this.screenQuad.setVisible(visible);
            this.quitQuad.setVisible(visible);
            // In the error state the error text replaces the title and play/pause. Quit stays
            // available.
            if (this.hasError) {
                this.playPauseQuad.setVisible(false);
                this.titleQuad.setVisible(false);
                this.errorQuad.setVisible(visible);
            } else {
                this.playPauseQuad.setVisible(visible);
                this.titleQuad.setVisible(visible);
                this.errorQuad.setVisible(false);
            }
            // Positions are taken relative to the head pose at this moment, so the panel appears
            // in front of where the user is looking and stays put in the world. The title sits 0.8
            // above play/pause and quit 1.45 above it.
            placeInView(this.screenQuad, 0.0f, 0.1f, -6.0f);
            placeInView(this.playPauseQuad, 0.0f, 0.1f, -5.0f);
            placeInView(this.titleQuad, 0.0f, 0.9f, -5.0f);
            placeInView(this.quitQuad, 0.0f, 1.55f, -5.0f);
            placeInView(this.loadingPanel, 0.0f, 0.1f, -4.5f);
            placeInView(this.errorQuad, 0.0f, 0.4f, -4.5f);
            Plane quad;
            // Once hasError has forced visible to false, it stays false for every remaining quad
            // in this call.
            if (!this.liveMode) {
                if (this.forwardQuad != null) {
                    placeInView(this.forwardQuad, 0.8f, 0.1f, -5.0f);
                    quad = this.forwardQuad;
                    if (this.hasError) {
                        visible = false;
                    }
                    quad.setVisible(visible);
                }
                if (this.rewindQuad != null) {
                    placeInView(this.rewindQuad, -0.8f, 0.1f, -5.0f);
                    quad = this.rewindQuad;
                    if (this.hasError) {
                        visible = false;
                    }
                    quad.setVisible(visible);
                }
                if (this.elapsedTimeQuad != null) {
                    placeInView(this.elapsedTimeQuad, -1.3f, -0.7f, -5.0f);
                    quad = this.elapsedTimeQuad;
                    if (this.hasError) {
                        visible = false;
                    }
                    quad.setVisible(visible);
                }
                if (this.totalTimeQuad != null) {
                    placeInView(this.totalTimeQuad, 1.3f, -0.7f, -5.0f);
                    quad = this.totalTimeQuad;
                    if (this.hasError) {
                        visible = false;
                    }
                    quad.setVisible(visible);
                }
                if (this.progressBarQuad != null) {
                    placeInView(this.progressBarQuad, 0.0f, -0.72f, -5.0f);
                    quad = this.progressBarQuad;
                    if (this.hasError) {
                        visible = false;
                    }
                    quad.setVisible(visible);
                }
            } else if (this.liveQuad != null) {
                placeInView(this.liveQuad, 0.0f, -0.4f, -5.0f);
                quad = this.liveQuad;
                if (this.hasError) {
                    visible = false;
                }
                quad.setVisible(visible);
            }
        } catch (Exception e) {
        }
    }

    public final boolean isReticleVisible() {
        // Returns false before initScene creates the reticle. Elsewhere its visibility stands for
        // "controls shown".
        return this.reticle != null ? this.reticle.isVisible() : false;
    }

    /**
     * Moves a uniform scale one step per call toward maxScale when the condition holds, or down to
     * about 0.1 when it does not. Steps are 0.04 in compact mode and 0.08 otherwise, so the
     * reticle at 0.2 reaches 0.8 in about 15 compact calls.
     */
    private void animateButton(Object3D quad, boolean condition, float maxScale) {
        if (quad != null) {
            Vector3 j = quad.getScale();
            if (condition) {
                if (j.x < ((double) maxScale)) {
                    if (this.compactMode) {
                        j.x += 0.03999999910593033d;
                        j.y += 0.03999999910593033d;
                        j.z += 0.03999999910593033d;
                    } else {
                        j.x += 0.07999999821186066d;
                        j.y += 0.07999999821186066d;
                        j.z += 0.07999999821186066d;
                    }
                }
            } else if (j.x > 0.10000000149011612d) {
                if (this.compactMode) {
                    j.x -= 0.03999999910593033d;
                    j.y -= 0.03999999910593033d;
                    j.z -= 0.03999999910593033d;
                } else {
                    j.x -= 0.07999999821186066d;
                    j.y -= 0.07999999821186066d;
                    j.z -= 0.07999999821186066d;
                }
            }
            quad.setScale(j);
        }
    }

    @Override
    public final void onRender(long headTransform, double eyeTransform) {
        super.onRender(headTransform, eyeTransform);
        // Outside showInMono mode, onDrawEye skips its texture work, so here each frame picks the
        // offset-0 half of a stereo frame and updates the video texture.
        if (!this.showInMono && this.leftEyeScreen != null) {
            switch (this.playerType) {
                case 1:
                    this.leftEyeScreen.setRepeatV(0.5f);
                    this.leftEyeScreen.setOffsetV(0.0f);
                    break;
                case 2:
                    this.leftEyeScreen.setRepeatU(0.5f);
                    this.leftEyeScreen.setOffsetU(0.0f);
                    break;
                default:
                    break;
            }
            this.leftEyeScreen.update();
        }
    }

    /**
     * resetSeekTimer runs first so a repeated press has already raised seekCount when getSeekStep
     * is read. The position is not clamped to the duration, and updateProgress ignores values past
     * it.
     */
    public final void seekForward() {
        if (this.player != null) {
            resetSeekTimer();
            long position = this.player.getCurrentPosition() + ((long) getSeekStep());
            updateProgress(position, this.player.getDuration());
            this.player.seekTo(position);
        }
    }

    public final void seekBackward() {
        if (this.player != null) {
            resetSeekTimer();
            // A result below zero fails the range check in updateProgress, so the bar stays where
            // it was, and the value is passed to seekTo as is.
            long position = this.player.getCurrentPosition() - ((long) getSeekStep());
            updateProgress(position, this.player.getDuration());
            this.player.seekTo(position);
        }
    }

    // Seeks repeated within a second count up and make the next step larger
    private void resetSeekTimer() {
        if (this.seekTimer != null) {
            this.seekCount++;
            // Cancelling drops the pending reset, so the one-second window restarts from this
            // press.
            this.seekTimer.cancel();
        } else {
            this.seekCount = 0;
        }
        this.seekTimer = new Timer();
        // The task runs on the Timer thread and posts the actual reset to timerHandler.
        this.seekTimer.schedule(new SeekResetTask(), 1000);
    }

    private int getSeekStep() {
        // Step in milliseconds: seekCount 0 gives 10000, 1 gives 40000 and 2 gives 70000.
        return ((this.seekCount * 30) + 10) * 1000;
    }

    /**
     * The overlay icon and the progress loop follow the flag passed to player.setPlayWhenReady: false stops
     * updates and shows play, true starts them and shows pause.
     */
    public final void togglePlayback() {
        if (this.player != null) {
            // The branch follows the player's current play-when-ready flag, not playerState, so it
            // also works while buffering.
            if (this.player.getPlayWhenReady()) {
                this.player.setPlayWhenReady(false);
                stopProgressUpdates();
                if (!this.showInMono && this.overlayControls != null) {
                    this.overlayControls.playPauseButton.setImageResource(R.drawable.ic_play_vr);
                    this.overlayControls.showControls();
                }
            } else {
                this.player.setPlayWhenReady(true);
                startProgressUpdates();
                if (!this.showInMono && this.overlayControls != null) {
                    this.overlayControls.playPauseButton.setImageResource(R.drawable.ic_pause_vr);
                    this.overlayControls.showControls();
                }
            }
        }
    }

    private void updateProgress(long currentTime, long totalTime) {
        // Values below zero or past totalTime are ignored. A totalTime of 0 gives progress 0.
        if (currentTime >= 0 && currentTime <= totalTime) {
            float progress = totalTime > 0 ? (((float) currentTime) * 1.0f) / ((float) totalTime) : 0.0f;
            if (this.progressQuad != null) {
                this.progressQuad.setScaleX((double) progress);
                // The fill is centered on its position, so it is shifted left to keep its left
                // edge at −0.85. At 0.25 the width is 0.425 and x = −(1.7 − 0.425) / 2 = −0.6375.
                this.progressQuad.setX((double) (-((1.7f - (1.7f * progress)) / 2.0f)));
            }
        }
    }

    public final void stopProgressUpdates() {
        this.mainHandler.removeCallbacks(this.progressUpdateRunnable);
    }

    public final void startProgressUpdates() {
        // Removing any pending post first keeps a single loop running, however often this is
        // called. The first tick comes after one second.
        stopProgressUpdates();
        this.mainHandler.postDelayed(this.progressUpdateRunnable, 1000);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.player != null) {
            // Clearing play-when-ready pauses playback while the view is paused. The player itself
            // is kept.
            this.player.setPlayWhenReady(false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.player != null) {
            // Sets play-when-ready to true on every resume.
            this.player.setPlayWhenReady(true);
        }
    }

    @Override
    public final void onRenderSurfaceDestroyed(SurfaceTexture surfaceTexture) {
        super.onRenderSurfaceDestroyed(surfaceTexture);
        // The player is released with the render surface, and player stays null afterwards.
        release();
    }

    @Override
    public final void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
    }

    @Override
    public final void onTouchEvent(MotionEvent event) {
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Stored before the switch so onDrawEye sees every state, including those with no branch
        // below.
        this.playerState = playbackState;
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                if (!this.showInMono && this.overlayControls != null) {
                    this.overlayControls.bufferingBar.setVisibility(View.GONE);
                }
                if (this.loadingGroupPanel != null) {
                    this.loadingGroupPanel.setVisible(false);
                    return;
                }
                return;
            case ExoPlayer.STATE_BUFFERING:
                this.hasError = false;
                if (!this.showInMono) {
                    // The try covers the case where the overlay has not been built yet and
                    // overlayControls is still null.
                    try {
                        this.overlayControls.bufferingBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                }
                if (this.loadingGroupPanel != null) {
                    this.loadingGroupPanel.setVisible(true);
                    return;
                }
                return;
            case ExoPlayer.STATE_READY:
                this.hasError = false;
                if (!this.showInMono && this.overlayControls != null) {
                    this.overlayControls.bufferingBar.setVisibility(View.GONE);
                }
                if (this.loadingGroupPanel != null) {
                    this.loadingGroupPanel.setVisible(false);
                }
                // With play-when-ready set, both the 3D and the overlay icon show pause and the
                // progress loop runs. Otherwise both show play and the loop stops.
                if (playWhenReady) {
                    try {
                        this.playPauseText.setResourceId(R.drawable.gl_pause_alpha);
                        this.textureUpdater.replaceTexture(this.playPauseText);
                    } catch (Exception e2) {
                    }
                    if (!this.showInMono && this.overlayControls != null) {
                        this.overlayControls.playPauseButton.setImageResource(R.drawable.ic_pause_vr);
                    }
                    startProgressUpdates();
                    return;
                }
                try {
                    this.playPauseText.setResourceId(R.drawable.gl_play_alpha);
                    this.textureUpdater.replaceTexture(this.playPauseText);
                } catch (Exception e3) {
                }
                if (!this.showInMono && this.overlayControls != null) {
                    this.overlayControls.playPauseButton.setImageResource(R.drawable.ic_play_vr);
                }
                stopProgressUpdates();
                return;
            case ExoPlayer.STATE_ENDED:
                if (!this.showInMono && this.overlayControls != null) {
                    this.overlayControls.bufferingBar.setVisibility(View.GONE);
                }
                if (this.loadingGroupPanel != null) {
                    this.loadingGroupPanel.setVisible(false);
                }
                // Without an end listener the video seeks back to the start. With one, what
                // happens next is left to it.
                if (this.videoEndListener != null) {
                    this.videoEndListener.onVideoEnd();
                    return;
                } else if (this.player != null) {
                    this.player.seekTo(0L);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void onPlayerError(ExoPlaybackException error) {
        // release() runs first, so player is null for every later step and the progress loop is
        // stopped.
        release();
        this.hasError = true;
        // In showInMono mode the panel opens in its error layout, the spinner's parent panel is
        // hidden and the error text is redrawn. Otherwise the overlay shows the message.
        if (this.showInMono) {
            setControlsVisible(true);
            if (this.loadingPanel != null) {
                this.loadingPanel.setVisible(false);
            }
            showError(getContext().getString(R.string.vr_cant_init_player));
        } else if (this.overlayControls != null) {
            this.overlayControls.showError(getContext().getString(R.string.vr_cant_init_player));
        }
    }

    @Override
    public final void onPositionDiscontinuity() {
    }

    @Override
    public final void onLoadError(IOException error) {
        // Same handling as onPlayerError, except that the message is the no-connection string.
        release();
        this.hasError = true;
        if (this.showInMono) {
            setControlsVisible(true);
            if (this.loadingPanel != null) {
                this.loadingPanel.setVisible(false);
            }
            showError(getContext().getString(R.string.vr_player_no_internet));
        } else if (this.overlayControls != null) {
            this.overlayControls.showError(getContext().getString(R.string.vr_player_no_internet));
        }
    }

    @Override
    public final void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
        // Load errors reported by the adaptive sources take the same path as extractor load
        // errors. The other arguments are ignored.
        onLoadError(error);
    }

    @Override
    public final void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Re-renders into the texture created in initScene(). If initScene() never made it, the call throws and
     * nothing is shown.
     */
    private void showError(String displayText) {
        try {
            this.errorText.setBitmap(renderText(displayText, this.titleTextSize));
            this.textureUpdater.replaceTexture(this.errorText);
        } catch (Exception e) {
        }
    }

    /**
     * Assigned through the public videoEndListener field. It is called on STATE_ENDED.
     */
    public interface VideoEndListener extends EventListener {
        void onVideoEnd();
    }

    /**
     * Only resetSeekTimer creates it, through the private constructor, and schedules it one second
     * after the last seek.
     */
    final class SeekResetTask extends TimerTask {
        private SeekResetTask() {
        }

        @Override
        public final void run() {
            VrVideoView.this.timerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With seekTimer null, the next seek restarts the count at 0 and so uses the
                    // 10 s step again.
                    VrVideoView.this.seekCount = 0;
                    VrVideoView.this.seekTimer = null;
                }
            });
        }
    }
}
