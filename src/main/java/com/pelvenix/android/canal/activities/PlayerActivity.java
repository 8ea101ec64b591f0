package com.pelvenix.android.canal.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.cast.CastService;
import com.pelvenix.android.canal.fragments.player.ExoplayerFragment;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.ApiServices;
import unnamed.AppLink;
import unnamed.BifThumbnailParser;
import unnamed.CacheManager;
import unnamed.CastConnector;
import unnamed.ChannelModel;
import unnamed.ContentItem;
import unnamed.DetailResponse;
import unnamed.DeviceUtils;
import unnamed.PlayerControls;
import unnamed.Program;
import unnamed.RxUtils;
import unnamed.ScrollHelper;
import unnamed.ToastHelper2;
import unnamed.VideoItem;

/**
 * The phone and tablet player: an ExoplayerFragment under the player bar (PlayerControls). It
 * plays what its intent names with the INTENT_* extras the now-playing row sends (action
 * INTENT_MEDIA_SESSION): a live channel by its EPG id from a wall-clock time, or an on-demand
 * content from its medias page at a position. The "quicktime" links of ItemRouter and the detail
 * pages send the same extras for their content.
 *
 * <p>Live, the bar is the current programme's timeline (start-over, timeshift back to the last
 * 8 hours, live edge); on demand, it is the content's position with its thumbnails.</p>
 */
public class PlayerActivity extends AppCompatActivity implements ExoplayerFragment.PlayerListener,
        PlayerControls.PlayerControlsListener {

    public static final String ACTION_MEDIA_SESSION = "INTENT_MEDIA_SESSION";
    public static final String EXTRA_IS_LIVE = "INTENT_ISLIVE";
    public static final String EXTRA_EPG_ID = "INTENT_EPGID";
    public static final String EXTRA_START_TIME = "INTENT_STARTTIME";
    public static final String EXTRA_VOD_TITLE = "INTENT_VOD_TITLE";
    public static final String EXTRA_VOD_SUBTITLE = "INTENT_VOD_SUBTITLE";
    public static final String EXTRA_VOD_CSA = "INTENT_VOD_CSA";
    public static final String EXTRA_VOD_DURATION = "INTENT_VOD_DURATION";
    public static final String EXTRA_VOD_URL_IMAGE = "INTENT_VOD_URLIMAGE";
    public static final String EXTRA_VOD_URL_PAGE = "INTENT_VOD_URLPAGE";
    public static final String EXTRA_VOD_URL_MEDIAS = "INTENT_VOD_URLMEDIAS";
    public static final String EXTRA_VOD_START_TIME = "INTENT_VOD_STARTTIME";

    /**
     * How far the skip buttons move the position.
     */
    static final long SKIP_MS = 30000L;

    ExoplayerFragment player;
    PlayerControls controls;
    CastConnector castConnector;
    Subscription mediaSubscription;
    final Handler handler = new Handler();

    boolean live;
    int epgId;
    /**
     * The live programme the bar shows.
     */
    ChannelModel.Program program;
    /**
     * Live: the wall-clock time to start at (0 for the live edge). On demand: the position, in ms.
     */
    long startTime;
    String title;
    String subtitle;
    String urlImage;
    String urlPage;
    String urlMedias;
    boolean fullscreen = true;
    boolean controlsShown = true;

    /**
     * Moves the bar with the player once a second.
     */
    final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, controls.progressIntervalMs);
        }
    };

    /**
     * A "quicktime" link: the item's content played from its start.
     */
    public static void start(Activity activity, ContentItem item) {
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra(EXTRA_IS_LIVE, false);
        intent.putExtra(EXTRA_VOD_TITLE, !TextUtils.isEmpty(item.title) ? item.title : item.onClick.displayName);
        intent.putExtra(EXTRA_VOD_SUBTITLE, item.subtitle);
        intent.putExtra(EXTRA_VOD_CSA, item.csa);
        intent.putExtra(EXTRA_VOD_URL_IMAGE, item.imageUrl);
        intent.putExtra(EXTRA_VOD_URL_PAGE, item.onClick.urlPage);
        intent.putExtra(EXTRA_VOD_URL_MEDIAS, item.onClick.urlMedias);
        activity.startActivity(intent);
    }

    /**
     * An on-demand program of a detail page, from position (ms).
     */
    public static Intent createVodIntent(Context context, Program program, String title, long position) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(EXTRA_IS_LIVE, false);
        intent.putExtra(EXTRA_VOD_TITLE, title);
        intent.putExtra(EXTRA_VOD_SUBTITLE, program.subtitle);
        intent.putExtra(EXTRA_VOD_CSA, program.csa);
        intent.putExtra(EXTRA_VOD_DURATION, program.duration);
        intent.putExtra(EXTRA_VOD_URL_IMAGE, program.imageUrl);
        intent.putExtra(EXTRA_VOD_URL_PAGE, program.urlPage);
        intent.putExtra(EXTRA_VOD_URL_MEDIAS, program.urlMedias);
        intent.putExtra(EXTRA_VOD_START_TIME, position);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        player = (ExoplayerFragment) getSupportFragmentManager().findFragmentById(R.id.player_container);
        if (player == null) {
            player = new ExoplayerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.player_container, player).commitNow();
        }
        player.listener = this;
        controls = new PlayerControls(this, findViewById(R.id.player_controls), this, true);

        // The cast button shows only while the cast service sees a cast device.
        castConnector = new CastConnector(this);
        castConnector.connectionListener = new CastConnector.CastConnectionListener() {
            @Override
            public void onCastConnected(CastService castService) {
                updateCastButton();
            }
        };
        castConnector.stateListener = new CastConnector.CastStateListener() {
            @Override
            public void onRouteChanged() {
                updateCastButton();
            }

            @Override
            public void onAvailabilityChanged(boolean availability) {
                updateCastButton();
            }

            @Override
            public void onRouteReset() {
                updateCastButton();
            }
        };
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(progressRunnable);
        player.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        RxUtils.unsubscribeQuietly(mediaSubscription);
        castConnector.disconnect();
        super.onDestroy();
    }

    /**
     * An intent without the live flag (the now-playing row with no connected session) has nothing
     * to play: the activity closes.
     */
    private void handleIntent(Intent intent) {
        if (!intent.hasExtra(EXTRA_IS_LIVE)) {
            finish();
            return;
        }
        live = intent.getBooleanExtra(EXTRA_IS_LIVE, false);
        if (live) {
            epgId = intent.getIntExtra(EXTRA_EPG_ID, 0);
            startTime = intent.getLongExtra(EXTRA_START_TIME, 0);
            bindLiveProgram();
            player.loadChannel(String.valueOf(epgId), startTime, false);
        } else {
            title = intent.getStringExtra(EXTRA_VOD_TITLE);
            subtitle = intent.getStringExtra(EXTRA_VOD_SUBTITLE);
            urlImage = intent.getStringExtra(EXTRA_VOD_URL_IMAGE);
            urlPage = intent.getStringExtra(EXTRA_VOD_URL_PAGE);
            urlMedias = intent.getStringExtra(EXTRA_VOD_URL_MEDIAS);
            startTime = intent.getLongExtra(EXTRA_VOD_START_TIME, 0);
            controls.bindLiveStream(title, subtitle, urlImage, 0, fullscreen);
            controls.setForwardEnabled(true);
            updateCastButton();
            loadMedias();
        }
    }

    /**
     * Shows the channel's current programme on the bar: its timeline from its start to its end.
     */
    void bindLiveProgram() {
        program = CacheManager.getInstance(this).cache.getProgramById(epgId);
        if (program != null) {
            controls.bindSeekableMedia(epgId, program.getStartTime(), program.getEndTime(), program.getTitle(),
                    program.subtitle, 0, fullscreen);
        } else {
            controls.bindStaticMedia(epgId, 0, 0, CacheManager.getInstance(this).cache.getTitleById(epgId), null, 0,
                    fullscreen);
        }
        controls.setPlayingState(player.isPlaying(), program);
        updateCastButton();
    }

    /**
     * Asks the content's medias page for its streams, then plays the one the device can read.
     */
    private void loadMedias() {
        if (TextUtils.isEmpty(urlMedias)) {
            showErrorAndFinish(getString(R.string.media_not_available));
            return;
        }
        RxUtils.unsubscribeQuietly(mediaSubscription);
        mediaSubscription = ApiServices.getCanalService(this)
                .getPageMedia(urlMedias)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DetailResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        showErrorAndFinish(RxUtils.getErrorMessage(e));
                    }

                    @Override
                    public void onNext(DetailResponse response) {
                        playContent(response);
                    }
                });
    }

    void playContent(DetailResponse response) {
        Program content = response.detail != null ? response.detail.informations : null;
        VideoItem media = content != null ? selectMedia(content) : null;
        if (media == null) {
            showErrorAndFinish(getString(R.string.media_not_available));
            return;
        }
        if (TextUtils.isEmpty(title)) {
            title = content.title;
            controls.setTitles(title, subtitle, 0, fullscreen);
        }
        if (VideoItem.ENCRYPTION_CLEAR.equalsIgnoreCase(media.getEncryptionType())) {
            player.playUrl(media.videoURL, startTime, title);
        } else {
            player.playDrm(content.contentId, media.optionId, media.productId, media.mediaPackId, media.videoURL,
                    startTime, title);
        }
    }

    /**
     * The first stream that is clear or protected with the device's DRM (level 1: PlayReady, else
     * Widevine), or null.
     */
    static VideoItem selectMedia(Program content) {
        String deviceDrm = DeviceUtils.getDrmLevel() == 1 ? VideoItem.ENCRYPTION_DRM_PLAYREADY
                : VideoItem.ENCRYPTION_DRM_WIDEVINE;
        if (content.videos != null) {
            for (VideoItem media : content.videos) {
                String encryption = media.getEncryptionType();
                if (VideoItem.ENCRYPTION_CLEAR.equalsIgnoreCase(encryption) || deviceDrm.equalsIgnoreCase(encryption)) {
                    return media;
                }
            }
        }
        return null;
    }

    /**
     * Live: the wall-clock time being played, the live edge minus how far the player is behind
     * it; the next programme is bound once the current one is over. On demand: position, buffer
     * and duration.
     */
    void updateProgress() {
        if (live) {
            long position = System.currentTimeMillis() - (player.getDuration() - player.getCurrentPosition());
            if (program != null && position >= program.getEndTime()) {
                bindLiveProgram();
            }
            if (program != null && !controls.tracking) {
                controls.setPosition(position);
            }
        } else {
            long duration = player.getDuration();
            int bufferPercent = duration > 0 ? (int) (player.getBufferedPosition() * 100 / duration) : 0;
            controls.updateProgress((int) player.getCurrentPosition(), bufferPercent, (int) duration, false);
        }
    }

    void updateCastButton() {
        controls.setCastButtonVisible(castConnector.castService != null && castConnector.castService.routeCount > 1);
    }

    void showErrorAndFinish(String message) {
        ToastHelper2.showTextToast(this, message, Toast.LENGTH_LONG);
        finish();
    }

    /**
     * Shows again what PlayerControls.hideControls hid.
     */
    void showControls() {
        int duration = getResources().getInteger(R.integer.show_anim_ms);
        View[] views = {controls.titleView, controls.subtitleView, controls.footerPanel, controls.progressContainer,
                controls.leftPanel, controls.timePanel, controls.centerPanel};
        for (View view : views) {
            ScrollHelper.fadeIn(view, duration, 0);
        }
    }

    // --- player bar ---

    @Override
    public void onContentClick() {
        controlsShown = !controlsShown;
        if (controlsShown) {
            showControls();
        } else {
            controls.hideControls(getResources().getInteger(R.integer.hide_anim_ms), fullscreen);
        }
    }

    @Override
    public void onNavigationClick() {
        finish();
    }

    @Override
    public void onCloseClick() {
        finish();
    }

    /**
     * Skip forward: on demand 30 s later; live 30 s later, at most to the live edge.
     */
    @Override
    public void onNextClick() {
        if (live) {
            player.seekTo(this, controls.getCurrentPosition() + SKIP_MS);
        } else {
            player.seekTo(Math.min(player.getDuration(), player.getCurrentPosition() + SKIP_MS));
        }
    }

    @Override
    public void onPlayPauseClick() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.play();
        }
    }

    /**
     * Start-over: the live programme from its start.
     */
    @Override
    public void onReplay(long startTime) {
        player.seekTo(this, startTime);
    }

    @Override
    public void onSeekProgress() {
    }

    /**
     * Live, position is a wall-clock time; on demand, a position in the content.
     */
    @Override
    public void onSeekTo(long position) {
        if (live) {
            player.seekTo(this, position);
        } else {
            player.seekTo(position);
        }
    }

    @Override
    public void onFullscreenClick() {
        fullscreen = !fullscreen;
        controls.applyLayout(fullscreen);
    }

    /**
     * The episodes: the content's detail page.
     */
    @Override
    public void onSkipClick() {
        if (!TextUtils.isEmpty(urlPage)) {
            AppLink link = new AppLink();
            link.displayName = title;
            link.urlPage = urlPage;
            DetailShowActivity.start(this, link, false);
        }
    }

    @Override
    public void onCastClick() {
        if (castConnector.castService != null) {
            castConnector.castService.selectRoute(this, null);
        }
    }

    /**
     * Previous: live, the programme from its start; on demand, the content from its start.
     */
    @Override
    public void onPreviousClick() {
        if (live) {
            player.seekTo(this, controls.startTime);
        } else {
            player.seekTo(0);
        }
    }

    /**
     * Next (live only): back to the live edge.
     */
    @Override
    public void onForwardClick() {
        player.goLive();
    }

    /**
     * Skip back: 30 s earlier.
     */
    @Override
    public void onRewindClick() {
        if (live) {
            player.seekTo(this, controls.getCurrentPosition() - SKIP_MS);
        } else {
            player.seekTo(Math.max(0, player.getCurrentPosition() - SKIP_MS));
        }
    }

    // --- player events ---

    @Override
    public void onBuffering() {
    }

    @Override
    public void onBufferingEnded() {
    }

    @Override
    public void onPlaybackCompleted() {
        finish();
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        if (isPlaying) {
            controls.showPauseIcon();
        } else {
            controls.showPlayIcon();
        }
        controls.setPlayingState(isPlaying, program);
    }

    @Override
    public void onSeekStarted() {
    }

    @Override
    public void onSeekCompleted() {
        updateProgress();
    }

    @Override
    public void onPlayerReady() {
        updateProgress();
    }

    @Override
    public void onRenderedFirstFrame() {
    }

    @Override
    public void onBifAvailable(BifThumbnailParser bifThumbnailParser) {
        controls.setThumbnailProvider(bifThumbnailParser);
    }

    @Override
    public void onBifUnavailable() {
        controls.setThumbnailProvider(null);
    }

    @Override
    public void onError(String errorCode, Exception exception) {
        showErrorAndFinish(getString(R.string.media_not_available));
    }

    @Override
    public void onServerError(String errorCode, String message) {
        showErrorAndFinish(message + "\nCode: " + errorCode);
    }

    @Override
    public void onAudioTracksChanged(boolean hasMultipleAudioTrack) {
    }

    @Override
    public void onPlaybackStateChanged(int state) {
    }
}
