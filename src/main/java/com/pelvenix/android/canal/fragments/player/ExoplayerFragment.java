package com.pelvenix.android.canal.fragments.player;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.external.CplusJni;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

import unnamed.ApiConfigLoader;
import unnamed.ApiManager;
import unnamed.AppConfig3;
import unnamed.AppPreferences;
import unnamed.Base64LicenceFetcher;
import unnamed.BifThumbnailParser;
import unnamed.CacheManager;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.DeviceUtils;
import unnamed.ImageUrlResizer;
import unnamed.LicenceFetcher;
import unnamed.LicenceProtocol;
import unnamed.LicenceResult;
import unnamed.LiveTokenLicenceFetcher;
import unnamed.PlayLicenseListener;
import unnamed.PlayerInfo;
import unnamed.QualityOption;
import unnamed.Sha1Util;
import unnamed.StartItem;
import unnamed.TrackInfo;
import unnamed.VideoItem;
import unnamed.XmlConsoLicenceFetcher;

/**
 * The player the TV player, the live player and the multi-player share. It builds one
 * SimpleExoPlayer on a surface, picks the media source from the URL (DASH, Smooth Streaming, HLS,
 * progressive), gets DRM licences through the app's licence fetchers, applies the stored audio
 * language and video quality, and follows live windows (start-over and timeshift over the last
 * 8 hours, live edge behind real time by the live delay). Events go to the PlayerListener (TV
 * players) and to the PlayerCallback (multi-player).
 */
public class ExoplayerFragment extends Fragment implements ExoPlayer.EventListener, SimpleExoPlayer.VideoListener,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, PlayLicenseListener {

    private static final String TAG = ExoplayerFragment.class.getSimpleName();

    /**
     * Length of the window a live channel can be played back in, for timeshift and start-over:
     * 8 hours.
     */
    private static final long TIMESHIFT_DURATION = 28800000L;

    /**
     * The last part of an on-demand content, where the next episode is offered.
     */
    private static final long NEAR_END_DURATION = 30000L;

    /**
     * Length of one live chunk. The live edge is chunksSecureLiveCount chunks behind real time, 3
     * when the configuration gives none.
     */
    private static final long LIVE_CHUNK_DURATION = 10000L;
    private static final int DEFAULT_LIVE_CHUNKS = 3;

    /**
     * Service name of the VOD licence wording, and XX-Service of the Conso calls.
     */
    private static final String LICENCE_SERVICE = "mycanal";
    private static final String CONSO_SERVICE = "streamhub";

    public interface PlayerListener {
        void onBuffering();

        void onBufferingEnded();

        void onPlaybackCompleted();

        void onPlayingChanged(boolean isPlaying);

        void onSeekStarted();

        void onSeekCompleted();

        void onPlayerReady();

        void onRenderedFirstFrame();

        void onBifAvailable(BifThumbnailParser bifThumbnailParser);

        void onBifUnavailable();

        void onError(String errorCode, Exception exception);

        void onServerError(String errorCode, String message);

        void onAudioTracksChanged(boolean hasMultipleAudioTrack);

        void onPlaybackStateChanged(int state);
    }

    public interface PlayerCallback {
        void onPlaybackReady();

        void onPlaybackStateChanged(int state);

        void onPlaybackError(String errorCode, Exception exception);

        void onServerError(String errorCode, String message);

        void onControlsVisibilityChanged(boolean visible);

        void onPlayerReleased();

        void onPlaybackStopped(boolean released);

        void onPlaybackStarted();

        void onPlaybackPaused();

        void onPlaybackResumed();

        void onPlaybackEnded();

        void onBufferingStarted();

        void onBufferingEnded();

        void onPlayerInfo(PlayerInfo playerInfo);
    }

    public PlayerListener listener;
    public PlayerCallback playerCallback;

    public SimpleExoPlayer exoPlayer;

    /**
     * Last content position the host recorded, used when the player reports none.
     */
    public long lastPosition;

    /**
     * Wall-clock time being played on a live channel.
     */
    public long liveTimestamp;

    /**
     * Black screen over the video (CSA screens), the channel occultation screen, and the lock
     * screen of the multi-player.
     */
    public View overlayView;
    public View occultationOverlay;
    public View lockView;
    public boolean occultationActive;

    /**
     * Multi-player state: set by MultiPlayerManager.
     */
    public boolean isMultiPlayerMode;
    public boolean isFullscreen = true;
    public boolean isMainPlayer = true;
    public int playerIndex;
    public boolean hasError;
    public boolean isLocked;

    DefaultTrackSelector trackSelector;
    DefaultBandwidthMeter bandwidthMeter;
    Handler mainHandler;
    SurfaceView surfaceView;
    String userAgent;
    BifThumbnailParser bifParser;

    /**
     * State of the current media, reset by each play call.
     */
    private boolean live;
    private boolean ready;
    private boolean started;
    private boolean seeking;
    private boolean buffering;
    private boolean playing;
    private boolean tracksApplied;
    private boolean controlsVisible;
    private int lastState = ExoPlayer.STATE_IDLE;
    /**
     * Wall-clock time asked for on a live channel before its window was known, or 0.
     */
    private long pendingLiveTimestamp;

    // --- statics used by the players, the controls and the channel lists ---

    /**
     * How far back a program may have started to be played again from its start.
     */
    public static long getStartOverDuration() {
        return TIMESHIFT_DURATION;
    }

    /**
     * How far back a live channel can be played.
     */
    public static long getTimeshiftDuration() {
        return TIMESHIFT_DURATION;
    }

    /**
     * How far behind real time the live edge is: chunksSecureLiveCount chunks of the player
     * configuration.
     */
    public static long getLiveDelay(Context context) {
        AppConfig3 player = ApiConfigLoader.getState(context).player;
        int chunks = player != null && player.chunksSecureLiveCount > 0 ? player.chunksSecureLiveCount
                : DEFAULT_LIVE_CHUNKS;
        return chunks * LIVE_CHUNK_DURATION;
    }

    /**
     * Called by the phone controls on each live progress tick. The live state they show is
     * computed by the controls themselves, so there is nothing kept here.
     */
    public static void updateLiveState() {
    }

    // --- lifecycle ---

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new Handler();
        bandwidthMeter = new DefaultBandwidthMeter();
        userAgent = Util.getUserAgent(getContext(), getString(R.string.app_name));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exoplayer, container, false);
        surfaceView = (SurfaceView) view.findViewById(R.id.exoplayer_surface_view);
        overlayView = view.findViewById(R.id.exoplayer_overlay);
        occultationOverlay = view.findViewById(R.id.exoplayer_occultation_overlay);
        lockView = view.findViewById(R.id.exoplayer_lock_view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlsVisible = !controlsVisible;
                if (playerCallback != null) {
                    playerCallback.onControlsVisibilityChanged(controlsVisible);
                }
            }
        });
        if (exoPlayer != null) {
            exoPlayer.setVideoSurfaceView(surfaceView);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        if (playerCallback != null) {
            playerCallback.onPlayerReleased();
        }
        super.onDestroy();
    }

    // --- playback ---

    /**
     * Plays a clear media (ads, clear contents) from startTime.
     */
    public void playUrl(String url, long startTime, String title) {
        play(url, startTime, null, false);
        loadBif(url, null);
    }

    /**
     * Plays a protected content of the "atg" kind: its licence comes from the licence server of
     * the player configuration, with the content's option, product and media pack ids.
     */
    public void playDrm(String contentId, String optionId, String productId, String mediaPackId, String url,
                        long startTime, String title) {
        Context context = getContext();
        AppConfig3 config = ApiConfigLoader.getState(context).player;
        LicenceFetcher fetcher = new Base64LicenceFetcher(context, this,
                config != null ? config.getEckOrOperatorHapi() : null, optionId, mediaPackId, productId,
                LICENCE_SERVICE, PassManager.getPassToken(context), CplusJni.createSslSocketFactory());
        UUID uuid = DeviceUtils.getDrmLevel() == 1 ? C.PLAYREADY_UUID : C.WIDEVINE_UUID;
        play(url, startTime, buildDrmSessionManager(uuid, fetcher), false);
        loadBif(url, contentId);
    }

    /**
     * Plays a protected content of the "hapi" kind. ConsoLoader has filled the item (media URL,
     * licence path); the licence is asked for at that path with the content's playback info.
     */
    public void playHapi(String contentId, JSONObject playbackInfo, VideoItem item, long startTime, String title) {
        Context context = getContext();
        AppConfig3 config = ApiConfigLoader.getState(context).player;
        int drmLevel = DeviceUtils.getDrmLevel();
        LicenceFetcher fetcher = new XmlConsoLicenceFetcher(context, this, StartItem.getBaseUrl(),
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                ApiManager.getDeviceTypeIndexed(getResources(), drmLevel),
                config != null ? config.getOperatorHapiOrEck() : null, CONSO_SERVICE, playbackInfo,
                item.consoLicenceUrl, PassManager.getPassToken(context), CplusJni.createSslSocketFactory());
        UUID uuid = VideoItem.ENCRYPTION_DRM_PLAYREADY.equalsIgnoreCase(item.getEncryptionType())
                ? C.PLAYREADY_UUID : C.WIDEVINE_UUID;
        play(item.videoURL, startTime, buildDrmSessionManager(uuid, fetcher), false);
        loadBif(item.videoURL, contentId);
    }

    /**
     * Plays a live channel (its EPG id) from the channel list ChannelManager keeps: the channel's
     * stream, the live token of InitLiveTV, and the licence job of the same live service.
     * timestamp is as in playLive. startOver is what the callers pass along (false everywhere in
     * this tree); the start position comes from timestamp alone.
     */
    public void loadChannel(String channelId, long timestamp, boolean startOver) {
        Context context = getContext();
        ChannelInfo2 channel = CacheManager.getInstance(context).cache.getChannelById(Integer.parseInt(channelId));
        String streamUrl = channel != null ? channel.streamUrl : null;
        if (TextUtils.isEmpty(streamUrl)) {
            hasError = true;
            IOException error = new IOException("No stream for channel " + channelId);
            if (listener != null) {
                listener.onError("onLoadError", error);
            }
            if (playerCallback != null) {
                playerCallback.onPlaybackError("onLoadError", error);
            }
            return;
        }
        playLive(channelId, streamUrl, getLiveLicenceUrl(context), ChannelManager.liveToken, timestamp);
    }

    /**
     * The live service's URL for the licence job ("GetPlay", the job the licence errors are
     * worded under), filled like ChannelManager fills it for InitLiveTV.
     */
    private static String getLiveLicenceUrl(Context context) {
        String url = ImageUrlResizer.getConfig(context).liveServiceUrl + context.getString(R.string.url_init);
        int deviceType = DeviceUtils.getDrmLevel();
        if (deviceType == 1) {
            url = url.replace("secure-mobiletv", "secure-webtv");
        }
        url = url.replace("{VERSION}", "V4");
        try {
            url = url.replace("{ZONE}", AppPreferences.getGeoZone(context).countryGroup);
        } catch (Exception ignored) {
        }
        AppConfig3 player = ApiConfigLoader.getState(context).player;
        if (player != null) {
            url = url.replace("{DEVICEID}", deviceType == 1 ? "3" : player.deviceId);
            url = url.replace("{APPID}", player.appId);
        }
        return url.replace("{JOB}", "GetPlay");
    }

    /**
     * Plays a live channel's stream. Its licence comes from the live licence service with the
     * live token; timestamp is the wall-clock time to start at, or 0 (or anything at the live edge)
     * for live.
     */
    public void playLive(String epgId, String streamUrl, String licenceUrl, String liveToken, long timestamp) {
        Context context = getContext();
        String email = PassManager.getEmail(context);
        LicenceFetcher fetcher = new LiveTokenLicenceFetcher(context, licenceUrl, epgId, liveToken,
                Sha1Util.sha1Hex(TextUtils.isEmpty(email) ? "prospect" : email),
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                CplusJni.createSslSocketFactory(), this);
        UUID uuid = DeviceUtils.getDrmLevel() == 1 ? C.PLAYREADY_UUID : C.WIDEVINE_UUID;
        play(streamUrl, 0L, buildDrmSessionManager(uuid, fetcher), true);
        seekTo(context, timestamp);
    }

    private void play(String url, long startTime, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                      boolean live) {
        releasePlayer();
        this.live = live;
        ready = false;
        started = false;
        seeking = false;
        buffering = false;
        playing = false;
        tracksApplied = false;
        pendingLiveTimestamp = 0;
        hasError = false;
        lastState = ExoPlayer.STATE_IDLE;

        trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
        exoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(getContext(), drmSessionManager),
                trackSelector, new DefaultLoadControl());
        exoPlayer.addListener(this);
        exoPlayer.setVideoListener(this);
        if (surfaceView != null) {
            exoPlayer.setVideoSurfaceView(surfaceView);
        }
        exoPlayer.prepare(buildMediaSource(url, live));
        if (startTime > 0) {
            exoPlayer.seekTo(startTime);
        }
        exoPlayer.setPlayWhenReady(true);
    }

    public void play() {
        if (exoPlayer != null && !exoPlayer.getPlayWhenReady()) {
            exoPlayer.setPlayWhenReady(true);
            if (playerCallback != null) {
                playerCallback.onPlaybackResumed();
            }
        }
    }

    public void pause() {
        if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
            exoPlayer.setPlayWhenReady(false);
            if (playerCallback != null) {
                playerCallback.onPlaybackPaused();
            }
        }
    }

    public void stop() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            if (playerCallback != null) {
                playerCallback.onPlaybackStopped(false);
            }
        }
    }

    /**
     * True while the player plays or waits for data to play.
     */
    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady()
                && (exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY
                || exoPlayer.getPlaybackState() == ExoPlayer.STATE_BUFFERING);
    }

    public long getCurrentPosition() {
        return exoPlayer != null ? Math.max(0, exoPlayer.getCurrentPosition()) : 0;
    }

    /**
     * 0 while the duration is not known.
     */
    public long getDuration() {
        return exoPlayer != null ? Math.max(0, exoPlayer.getDuration()) : 0;
    }

    public long getBufferedPosition() {
        return exoPlayer != null ? Math.max(0, exoPlayer.getBufferedPosition()) : 0;
    }

    /**
     * True in the last 30 seconds of an on-demand content.
     */
    public boolean isNearEnd() {
        long duration = getDuration();
        return !live && duration > 0 && duration - getCurrentPosition() <= NEAR_END_DURATION;
    }

    public void seekTo(long positionMs) {
        if (exoPlayer != null) {
            seeking = true;
            if (listener != null) {
                listener.onSeekStarted();
            }
            exoPlayer.seekTo(positionMs);
        }
    }

    /**
     * Moves a live channel to the wall-clock time timestamp: the live edge when the timestamp is 0
     * or at or past it, else the position of that time in the live window (its start when the time
     * is older than the window).
     */
    public void seekTo(Context context, long timestamp) {
        long liveEdge = System.currentTimeMillis() - getLiveDelay(context);
        if (timestamp <= 0 || timestamp >= liveEdge) {
            goLive();
            return;
        }
        liveTimestamp = timestamp;
        if (exoPlayer != null) {
            Timeline timeline = exoPlayer.getCurrentTimeline();
            if (timeline.isEmpty()) {
                // The window is not known yet: the seek waits for it.
                pendingLiveTimestamp = timestamp;
            } else {
                Timeline.Window window = timeline.getWindow(exoPlayer.getCurrentWindowIndex(), new Timeline.Window());
                seekTo(Math.max(0, timestamp - window.windowStartTimeMs));
            }
        }
    }

    /**
     * Moves a live channel to its live edge.
     */
    public void goLive() {
        pendingLiveTimestamp = 0;
        liveTimestamp = System.currentTimeMillis() - getLiveDelay(getContext());
        if (exoPlayer != null) {
            seeking = true;
            if (listener != null) {
                listener.onSeekStarted();
            }
            exoPlayer.seekToDefaultPosition();
        }
    }

    /**
     * Mutes or unmutes the player (the multi-player keeps only the main player's sound).
     */
    public void setAudioEnabled(boolean enabled) {
        if (exoPlayer != null) {
            exoPlayer.setVolume(enabled ? 1f : 0f);
        }
    }

    // --- tracks and quality ---

    /**
     * The audio tracks of the current media, the playing one marked selected.
     */
    public ArrayList<TrackInfo> getTracks() {
        if (exoPlayer == null) {
            return new ArrayList<>();
        }
        return TrackInfo.buildTrackList(getContext(), exoPlayer, trackSelector.getCurrentMappedTrackInfo(),
                exoPlayer.getAudioFormat());
    }

    /**
     * Plays the given audio track and keeps its language (and audio description) for the next
     * contents.
     */
    public void selectTrack(TrackInfo trackInfo) {
        if (exoPlayer == null || trackInfo == null) {
            return;
        }
        applyAudioTrack(trackInfo);
        AppPreferences.setAudioTrack(getContext(), trackInfo.language);
        AppPreferences.setAudioDescription(getContext(), trackInfo.descriptive);
    }

    /**
     * The video qualities of the current media, lowest bitrate first.
     */
    public ArrayList<QualityOption> getVideoQualities() {
        if (exoPlayer == null) {
            return new ArrayList<>();
        }
        return QualityOption.listQualities(exoPlayer, trackSelector.getCurrentMappedTrackInfo(), 0);
    }

    /**
     * Fixes the video quality and keeps its bitrate for the next contents.
     */
    public void setVideoQuality(QualityOption quality) {
        if (exoPlayer == null || quality == null) {
            return;
        }
        applyVideoQuality(quality);
        AppPreferences.setVideoTrackBitrate(getContext(), quality.format.bitrate);
    }

    /**
     * Lets the player adapt the video quality again.
     */
    public void setAutoQuality() {
        AppPreferences.setVideoTrackBitrate(getContext(), 0);
        if (exoPlayer != null) {
            MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
            int renderer = QualityOption.findRendererIndex(exoPlayer, info);
            if (renderer != -1) {
                trackSelector.clearSelectionOverrides(renderer);
            }
        }
    }

    private void applyAudioTrack(TrackInfo trackInfo) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        int renderer = TrackInfo.findRendererIndex(exoPlayer, info);
        if (renderer != -1) {
            trackSelector.setSelectionOverride(renderer, info.getTrackGroups(renderer),
                    new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(),
                            trackInfo.groupIndex, trackInfo.trackIndex));
        }
    }

    private void applyVideoQuality(QualityOption quality) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        int renderer = QualityOption.findRendererIndex(exoPlayer, info);
        if (renderer != -1) {
            trackSelector.setSelectionOverride(renderer, info.getTrackGroups(renderer),
                    new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(),
                            quality.groupIndex, quality.trackIndex));
        }
    }

    /**
     * Once per media, when its tracks are first known: the stored audio language (audio
     * description when it is on), and the stored video quality, the highest one not above the
     * stored bitrate.
     */
    private void applyStoredTracks() {
        Context context = getContext();
        String language = AppPreferences.isAudioDescription(context) ? "qad" : AppPreferences.getAudioTrack(context);
        TrackInfo track = TrackInfo.findTrackByLanguage(context, exoPlayer, trackSelector.getCurrentMappedTrackInfo(),
                language);
        Format audio = exoPlayer.getAudioFormat();
        if (track != null && (audio == null || !track.language.equalsIgnoreCase(audio.language))) {
            applyAudioTrack(track);
        }
        int bitrate = AppPreferences.getVideoTrackBitrate(context);
        if (bitrate > 0) {
            QualityOption chosen = null;
            for (QualityOption quality : getVideoQualities()) {
                if (chosen == null || quality.format.bitrate <= bitrate) {
                    chosen = quality;
                }
            }
            if (chosen != null) {
                applyVideoQuality(chosen);
            }
        }
    }

    // --- sources and DRM ---

    private MediaSource buildMediaSource(String url, boolean live) {
        Uri uri = Uri.parse(url);
        long liveDelay = live ? getLiveDelay(getContext()) : -1;
        switch (Util.inferContentType(uri.getPath() != null ? uri.getPath() : url)) {
            case 0: // DASH
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(buildDataSourceFactory(true)), 3, liveDelay, mainHandler, this);
            case 1: // Smooth Streaming
                return new SsMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultSsChunkSource.Factory(buildDataSourceFactory(true)), 3, liveDelay, mainHandler, this);
            case 2: // HLS
                return new HlsMediaSource(uri, buildDataSourceFactory(true), mainHandler, this);
            default:
                return new ExtractorMediaSource(uri, buildDataSourceFactory(true), new DefaultExtractorsFactory(),
                        mainHandler, this);
        }
    }

    /**
     * Media data is measured by the bandwidth meter; manifests are not.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        DefaultBandwidthMeter meter = useBandwidthMeter ? bandwidthMeter : null;
        return new DefaultDataSourceFactory(getContext(), meter, new DefaultHttpDataSourceFactory(userAgent, meter));
    }

    /**
     * A DRM session manager on the device's DRM for the scheme, asking the fetcher for licences,
     * or null (the media then plays only if it is clear) when the device has no such scheme.
     */
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(UUID uuid, final LicenceFetcher fetcher) {
        try {
            return new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), new MediaDrmCallback() {
                @Override
                public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
                    return fetcher.encodeRequest(new LicenceProtocol.SignedRequest(request.getData(),
                            request.getDefaultUrl()));
                }

                @Override
                public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
                    LicenceResult result = fetcher.parseResponse(new LicenceProtocol.ChallengeRequest(request.getData()));
                    return result != null ? result.licence : null;
                }
            }, null, mainHandler, null);
        } catch (UnsupportedDrmException e) {
            Log.w(TAG, "DRM scheme " + uuid + " unsupported", e);
            return null;
        }
    }

    /**
     * Looks for the thumbnails of the media: next to it under the content id when there is one,
     * else under the name guessed from the media's file name (none when it can't be guessed).
     */
    private void loadBif(String url, String contentId) {
        bifParser = new BifThumbnailParser();
        final BifThumbnailParser parser = bifParser;
        BifThumbnailParser.BifLoadListener bifListener = new BifThumbnailParser.BifLoadListener() {
            @Override
            public void onResult(boolean success) {
                if (parser != bifParser || listener == null) {
                    return;
                }
                if (success) {
                    listener.onBifAvailable(parser);
                } else {
                    listener.onBifUnavailable();
                }
            }
        };
        if (!TextUtils.isEmpty(contentId)) {
            parser.load(url, contentId, bifListener);
        } else if (BifThumbnailParser.getBifUrl(url) != null) {
            parser.load(url, bifListener);
        } else if (listener != null) {
            listener.onBifUnavailable();
        }
    }

    private void releasePlayer() {
        if (exoPlayer != null) {
            boolean wasActive = exoPlayer.getPlaybackState() != ExoPlayer.STATE_IDLE;
            exoPlayer.release();
            exoPlayer = null;
            if (wasActive && playerCallback != null) {
                playerCallback.onPlaybackStopped(true);
            }
        }
        bifParser = null;
    }

    // --- player events ---

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        if (pendingLiveTimestamp > 0 && exoPlayer != null && !timeline.isEmpty()) {
            long timestamp = pendingLiveTimestamp;
            pendingLiveTimestamp = 0;
            seekTo(getContext(), timestamp);
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        if (exoPlayer == null) {
            return;
        }
        if (!tracksApplied) {
            tracksApplied = true;
            applyStoredTracks();
        }
        if (listener != null) {
            listener.onAudioTracksChanged(getTracks().size() > 1);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState != lastState) {
            lastState = playbackState;
            if (listener != null) {
                listener.onPlaybackStateChanged(playbackState);
            }
            if (playerCallback != null) {
                playerCallback.onPlaybackStateChanged(playbackState);
            }
        }

        boolean nowBuffering = playbackState == ExoPlayer.STATE_BUFFERING;
        if (nowBuffering != buffering) {
            buffering = nowBuffering;
            if (buffering) {
                if (listener != null) {
                    listener.onBuffering();
                }
                if (playerCallback != null) {
                    playerCallback.onBufferingStarted();
                }
            } else {
                if (listener != null) {
                    listener.onBufferingEnded();
                }
                if (playerCallback != null) {
                    playerCallback.onBufferingEnded();
                }
            }
        }

        if (playbackState == ExoPlayer.STATE_READY) {
            if (!ready) {
                ready = true;
                if (listener != null) {
                    listener.onPlayerReady();
                }
                if (playerCallback != null) {
                    playerCallback.onPlaybackReady();
                    playerCallback.onPlayerInfo(buildPlayerInfo());
                }
            }
            if (seeking) {
                seeking = false;
                if (listener != null) {
                    listener.onSeekCompleted();
                }
            }
            if (playWhenReady && !started) {
                started = true;
                if (playerCallback != null) {
                    playerCallback.onPlaybackStarted();
                }
            }
        }

        boolean nowPlaying = playWhenReady && playbackState == ExoPlayer.STATE_READY;
        if (nowPlaying != playing) {
            playing = nowPlaying;
            if (listener != null) {
                listener.onPlayingChanged(playing);
            }
        }

        if (playbackState == ExoPlayer.STATE_ENDED) {
            if (listener != null) {
                listener.onPlaybackCompleted();
            }
            if (playerCallback != null) {
                playerCallback.onPlaybackEnded();
            }
        }
    }

    /**
     * Names the failure the way the player screens expect it: a load error, a DRM or crypto
     * error, a renderer error, or an error of the player itself.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String errorCode;
        Exception exception;
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                errorCode = "onLoadError";
                exception = error.getSourceException();
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                exception = error.getRendererException();
                if (exception instanceof DrmSession.DrmSessionException) {
                    errorCode = "onDrmSessionManagerError";
                    if (exception.getCause() instanceof Exception) {
                        exception = (Exception) exception.getCause();
                    }
                } else if (exception instanceof MediaCodec.CryptoException) {
                    errorCode = "onCryptoError";
                } else {
                    errorCode = "onRendererInitializationError";
                }
                break;
            default:
                errorCode = "onExoplayerError";
                exception = error.getUnexpectedException();
                break;
        }
        Log.w(TAG, errorCode, exception);
        hasError = true;
        if (listener != null) {
            listener.onError(errorCode, exception);
        }
        if (playerCallback != null) {
            playerCallback.onPlaybackError(errorCode, exception);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onRenderedFirstFrame() {
        if (listener != null) {
            listener.onRenderedFirstFrame();
        }
    }

    private PlayerInfo buildPlayerInfo() {
        PlayerInfo info = new PlayerInfo();
        Format video = exoPlayer != null ? exoPlayer.getVideoFormat() : null;
        if (video != null) {
            info.bitrate = Math.max(0, video.bitrate);
            info.width = Math.max(0, video.width);
            info.height = Math.max(0, video.height);
        }
        return info;
    }

    // --- source load errors (the player reports the failure itself) ---

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason,
                            Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
                            long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error,
                            boolean wasCanceled) {
        Log.w(TAG, "load error " + dataSpec.uri, error);
    }

    @Override
    public void onLoadError(IOException error) {
        Log.w(TAG, "load error", error);
    }

    // --- licence server answers (on the DRM worker thread) ---

    @Override
    public void onLicenseWarning() {
        Log.w(TAG, "licence warning");
    }

    @Override
    public void onLicenseError(final String errorCode, final String responseText) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hasError = true;
                if (listener != null) {
                    listener.onServerError(errorCode, responseText);
                }
                if (playerCallback != null) {
                    playerCallback.onServerError(errorCode, responseText);
                }
            }
        });
    }

    @Override
    public void onMissingChallenge() {
        Log.w(TAG, "licence challenge too short to be sent");
    }
}
