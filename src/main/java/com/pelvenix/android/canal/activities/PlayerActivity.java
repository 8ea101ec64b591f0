package com.pelvenix.android.canal.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.fragments.player.ExoplayerFragment;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.ApiServices;
import unnamed.BifThumbnailParser;
import unnamed.ContentItem;
import unnamed.DetailResponse;
import unnamed.DeviceUtils;
import unnamed.Program;
import unnamed.RxUtils;
import unnamed.StreamPageLoader;
import unnamed.ToastHelper2;
import unnamed.VideoItem;

/**
 * The phone and tablet player: an ExoplayerFragment under the player bar. It plays what its
 * intent names with the INTENT_* extras the now-playing row sends (action INTENT_MEDIA_SESSION):
 * a live channel by its EPG id from a wall-clock time, or an on-demand content from its medias
 * page at a position. The "quicktime" links of ItemRouter and the detail pages send the same
 * extras for their content.
 */
public class PlayerActivity extends AppCompatActivity implements ExoplayerFragment.PlayerListener {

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

    ExoplayerFragment player;
    Subscription mediaSubscription;

    boolean live;
    int epgId;
    /**
     * Live: the wall-clock time to start at (0 for the live edge). On demand: the position, in ms.
     */
    long startTime;
    String title;
    String subtitle;
    String urlImage;
    String urlPage;
    String urlMedias;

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
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    protected void onDestroy() {
        RxUtils.unsubscribeQuietly(mediaSubscription);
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
            player.loadChannel(String.valueOf(epgId), startTime, false);
        } else {
            title = intent.getStringExtra(EXTRA_VOD_TITLE);
            subtitle = intent.getStringExtra(EXTRA_VOD_SUBTITLE);
            urlImage = intent.getStringExtra(EXTRA_VOD_URL_IMAGE);
            urlPage = intent.getStringExtra(EXTRA_VOD_URL_PAGE);
            urlMedias = intent.getStringExtra(EXTRA_VOD_URL_MEDIAS);
            startTime = intent.getLongExtra(EXTRA_VOD_START_TIME, 0);
            loadMedias();
        }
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
                .getPageMedia(StreamPageLoader.expandUrlPlaceholders(this, urlMedias))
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

    void showErrorAndFinish(String message) {
        ToastHelper2.showTextToast(this, message, Toast.LENGTH_LONG);
        finish();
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
    }

    @Override
    public void onSeekStarted() {
    }

    @Override
    public void onSeekCompleted() {
    }

    @Override
    public void onPlayerReady() {
    }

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
