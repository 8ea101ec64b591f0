// Stand-in for ExoPlayer 2.5's SimpleExoPlayer (exoplayer-core, not served). Nothing is decoded or drawn. The
// player prepares its source (which reads the manifest), selects tracks, gets DRM keys through the renderers
// factory's DrmSessionManager when the selected formats are protected, then counts its position on the clock of
// the thread that built it (SystemClock.elapsedRealtime) while it plays, and ends at the duration. States go
// IDLE -> BUFFERING -> READY -> ENDED; a seek passes through BUFFERING; a failure reports an ExoPlaybackException
// and goes back to IDLE. Live windows grow with the wall clock.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    /** How often a preparing player looks at its source and DRM session. */
    private static final long POLL_INTERVAL_MS = 50;
    /** How far ahead of the position the stand-in reports data as buffered. */
    private static final long BUFFER_AHEAD_MS = 15000;
    /** Renderer track types, in DefaultRenderersFactory's order: video, audio, text. */
    private static final int[] RENDERER_TYPES = {2, 1, 3};

    private final Handler handler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final TrackSelector trackSelector;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private VideoListener videoListener;
    private TextRenderer.Output textOutput;
    private Surface surface;
    private float volume = 1f;

    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private MediaSource mediaSource;
    private boolean sourcePrepared;
    private Timeline timeline = Timeline.EMPTY;
    private Object manifest;
    private final Timeline.Window window = new Timeline.Window();
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private TrackSelectionArray trackSelections = new TrackSelectionArray(new TrackSelection[RENDERER_TYPES.length]);
    private DrmSession<FrameworkMediaCrypto> drmSession;
    private boolean renderedFirstFrame;

    private long positionMs;
    private long positionUpdateTimeMs;
    /** A seek asked for before the window was known, or TIME_UNSET to start at the default position. */
    private long pendingSeekMs = TIME_UNSET;

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            syncPosition();
            positionMs = getDurationInternal();
            setState(STATE_ENDED);
        }
    };

    private final Runnable seekDoneRunnable = new Runnable() {
        @Override
        public void run() {
            if (playbackState == STATE_BUFFERING && sourcePrepared && keysReady()) {
                becomeReady();
            }
        }
    };

    protected SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.handler = new Handler(looper);
        this.trackSelector = trackSelector;
        this.drmSessionManager = renderersFactory instanceof DefaultRenderersFactory
                ? ((DefaultRenderersFactory) renderersFactory).drmSessionManager : null;
        trackSelector.init(new TrackSelector.InvalidationListener() {
            @Override
            public void onTrackSelectionsInvalidated() {
                if (sourcePrepared) {
                    selectTracks();
                }
            }
        });
    }

    // --- video, audio and text outputs ---

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    public void clearVideoSurface() {
        this.surface = null;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        this.surface = surfaceView != null ? surfaceView.getHolder().getSurface() : null;
    }

    /**
     * The view is ignored and the surface cleared here; the library attaches to the TextureView's
     * SurfaceTexture instead.
     */
    public void setVideoTextureView(TextureView textureView) {
        this.surface = null;
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    /**
     * The output is only stored and never receives cues, whereas the library's text renderer
     * delivers subtitle cues to it.
     */
    public void setTextOutput(TextRenderer.Output output) {
        this.textOutput = output;
    }

    /**
     * The volume is only stored and read back here; the library applies it to its audio renderers.
     */
    public void setVolume(float audioVolume) {
        this.volume = audioVolume;
    }

    public float getVolume() {
        return volume;
    }

    public Format getVideoFormat() {
        return selectedFormat(0);
    }

    public Format getAudioFormat() {
        return selectedFormat(1);
    }

    // --- ExoPlayer ---

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        releaseSourceAndSession();
        handler.removeCallbacks(endRunnable);
        handler.removeCallbacks(seekDoneRunnable);
        if (resetPosition) {
            pendingSeekMs = TIME_UNSET;
            positionMs = 0;
        } else if (!timeline.isEmpty()) {
            pendingSeekMs = getCurrentPosition();
        }
        if (resetState) {
            timeline = Timeline.EMPTY;
            manifest = null;
            trackGroups = TrackGroupArray.EMPTY;
        }
        renderedFirstFrame = false;
        this.mediaSource = mediaSource;
        setState(STATE_BUFFERING);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        mediaSource.prepareSource(this, true, new MediaSource.Listener() {
            @Override
            public void onSourceInfoRefreshed(MediaSource source, Timeline newTimeline, Object newManifest) {
                if (source == SimpleExoPlayer.this.mediaSource) {
                    onSourcePrepared(newTimeline, newManifest);
                }
            }
        });
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        syncPosition();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        scheduleEnd();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isLoading() {
        return mediaSource != null && !sourcePrepared;
    }

    @Override
    public void seekToDefaultPosition() {
        if (timeline.isEmpty()) {
            pendingSeekMs = TIME_UNSET;
            positionMs = 0;
            return;
        }
        seekTo(getDefaultPositionMs());
    }

    @Override
    public void seekTo(long positionMs) {
        if (timeline.isEmpty()) {
            pendingSeekMs = positionMs;
            this.positionMs = positionMs;
            return;
        }
        this.positionMs = Math.max(0, Math.min(positionMs, getDurationInternal()));
        this.positionUpdateTimeMs = SystemClock.elapsedRealtime();
        handler.removeCallbacks(endRunnable);
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            setState(STATE_BUFFERING);
            handler.post(seekDoneRunnable);
        }
    }

    @Override
    public void stop() {
        syncPosition();
        releaseSourceAndSession();
        handler.removeCallbacks(endRunnable);
        handler.removeCallbacks(seekDoneRunnable);
        handler.removeCallbacks(pollRunnable);
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseSourceAndSession();
        handler.removeCallbacksAndMessages(null);
        playbackState = STATE_IDLE;
        listeners.clear();
        videoListener = null;
        textOutput = null;
        surface = null;
    }

    @Override
    public int getRendererCount() {
        // Always three here; in the library the count is the number of renderers the factory
        // built, which for DefaultRenderersFactory includes a metadata renderer as well.
        return RENDERER_TYPES.length;
    }

    @Override
    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    @Override
    public TrackGroupArray getCurrentTrackGroups() {
        return trackGroups;
    }

    @Override
    public TrackSelectionArray getCurrentTrackSelections() {
        return trackSelections;
    }

    @Override
    public Object getCurrentManifest() {
        return manifest;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public int getCurrentWindowIndex() {
        // Always 0 here, and only window 0 of the timeline is used for duration and position; the
        // library reports the window actually playing.
        return 0;
    }

    @Override
    public long getDuration() {
        return timeline.isEmpty() ? TIME_UNSET : getDurationInternal();
    }

    @Override
    public long getCurrentPosition() {
        if (timeline.isEmpty()) {
            return pendingSeekMs != TIME_UNSET ? pendingSeekMs : positionMs;
        }
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady) {
            position += SystemClock.elapsedRealtime() - positionUpdateTimeMs;
        }
        return Math.min(position, getDurationInternal());
    }

    @Override
    public long getBufferedPosition() {
        if (timeline.isEmpty() || !sourcePrepared) {
            return getCurrentPosition();
        }
        return Math.min(getDurationInternal(), getCurrentPosition() + BUFFER_AHEAD_MS);
    }

    @Override
    public boolean isCurrentWindowDynamic() {
        return !timeline.isEmpty() && timeline.getWindow(0, window).isDynamic;
    }

    @Override
    public boolean isCurrentWindowSeekable() {
        return !timeline.isEmpty() && timeline.getWindow(0, window).isSeekable;
    }

    @Override
    public long getContentPosition() {
        return getCurrentPosition();
    }

    // --- the stand-in's playback ---

    private void onSourcePrepared(Timeline newTimeline, Object newManifest) {
        timeline = newTimeline;
        manifest = newManifest;
        sourcePrepared = true;
        positionMs = pendingSeekMs != TIME_UNSET ? Math.max(0, Math.min(pendingSeekMs, getDurationInternal()))
                : getDefaultPositionMs();
        pendingSeekMs = TIME_UNSET;
        positionUpdateTimeMs = SystemClock.elapsedRealtime();
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, manifest);
            listener.onLoadingChanged(false);
        }
        if (mediaSource == null) {
            return;
        }
        trackGroups = mediaSource.getTrackGroups();
        selectTracks();
        DrmInitData drmInitData = null;
        // Only the last selected protected format's DrmInitData is kept, and one session serves
        // every renderer here; in the library each renderer acquires its own session.
        for (int i = 0; i < trackSelections.length; i++) {
            TrackSelection selection = trackSelections.get(i);
            if (selection != null && selection.getSelectedFormat().drmInitData != null) {
                drmInitData = selection.getSelectedFormat().drmInitData;
            }
        }
        if (drmInitData != null) {
            if (drmSessionManager == null) {
                fail(ExoPlaybackException.createForRenderer(
                        new IllegalStateException("Media requires a DrmSessionManager"), 0));
                return;
            }
            drmSession = drmSessionManager.acquireSession(handler.getLooper(), drmInitData);
        }
        poll();
    }

    private void poll() {
        handler.removeCallbacks(pollRunnable);
        if (mediaSource == null || playbackState != STATE_BUFFERING) {
            return;
        }
        try {
            mediaSource.maybeThrowSourceInfoRefreshError();
        } catch (IOException e) {
            fail(ExoPlaybackException.createForSource(e));
            return;
        }
        if (drmSession != null && drmSession.getState() == DrmSession.STATE_ERROR) {
            // Renderer index 0 is reported for any DRM failure here, as for the missing manager
            // above; the library reports the index of the renderer that failed.
            fail(ExoPlaybackException.createForRenderer(drmSession.getError(), 0));
            return;
        }
        if (sourcePrepared && keysReady()) {
            becomeReady();
        } else {
            handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
        }
    }

    private boolean keysReady() {
        return drmSession == null || drmSession.getState() == DrmSession.STATE_OPENED_WITH_KEYS;
    }

    private void becomeReady() {
        positionUpdateTimeMs = SystemClock.elapsedRealtime();
        setState(STATE_READY);
        if (!renderedFirstFrame && playbackState == STATE_READY) {
            renderedFirstFrame = true;
            Format video = getVideoFormat();
            if (videoListener != null && video != null) {
                // The size reported is the selected format's, with no rotation and square pixels,
                // and only once per prepare; the library reports the decoded frame size whenever
                // it changes.
                videoListener.onVideoSizeChanged(video.width, video.height, 0, 1f);
                videoListener.onRenderedFirstFrame();
            }
        }
        scheduleEnd();
    }

    private void selectTracks() {
        trackSelections = trackSelector.selectTracks(RENDERER_TYPES, trackGroups);
        for (EventListener listener : listeners) {
            listener.onTracksChanged(trackGroups, trackSelections);
        }
    }

    private Format selectedFormat(int renderer) {
        TrackSelection selection = trackSelections.get(renderer);
        return selection != null ? selection.getSelectedFormat() : null;
    }

    private void fail(ExoPlaybackException error) {
        syncPosition();
        releaseSourceAndSession();
        handler.removeCallbacks(endRunnable);
        handler.removeCallbacks(seekDoneRunnable);
        handler.removeCallbacks(pollRunnable);
        setState(STATE_IDLE);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void releaseSourceAndSession() {
        if (mediaSource != null) {
            mediaSource.releaseSource();
            mediaSource = null;
        }
        sourcePrepared = false;
        if (drmSession != null) {
            drmSessionManager.releaseSession(drmSession);
            drmSession = null;
        }
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void syncPosition() {
        if (!timeline.isEmpty()) {
            positionMs = getCurrentPosition();
        }
        positionUpdateTimeMs = SystemClock.elapsedRealtime();
    }

    /** Ends a finished window when its remaining time has passed; a live window never ends. */
    private void scheduleEnd() {
        handler.removeCallbacks(endRunnable);
        if (playbackState == STATE_READY && playWhenReady && !isCurrentWindowDynamic()) {
            handler.postDelayed(endRunnable, Math.max(0, getDurationInternal() - getCurrentPosition()));
        }
    }

    private long getDurationInternal() {
        if (timeline.isEmpty()) {
            return 0;
        }
        timeline.getWindow(0, window);
        if (window.isDynamic) {
            return Math.max(window.getDurationMs(), System.currentTimeMillis() - window.windowStartTimeMs);
        }
        return window.getDurationMs();
    }

    private long getDefaultPositionMs() {
        if (timeline.isEmpty()) {
            return 0;
        }
        timeline.getWindow(0, window);
        if (window.isDynamic) {
            // The same distance from the live edge as when the window was read.
            return Math.max(0, getDurationInternal() - (window.getDurationMs() - window.getDefaultPositionMs()));
        }
        return window.getDefaultPositionMs();
    }
}
