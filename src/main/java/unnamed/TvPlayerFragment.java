/*
 * Plays one content item on a TV screen, with ads before and after it. The arguments name the
 * content; loadMedia fetches the media page and the detail page in parallel; startPlayback picks
 * the stream that suits the device's DRM, or a clear stream, and AdLoader's callback builds
 * pendingItems as prerolls, then the content, then postrolls. playItem plays the head of that
 * queue, and the player listener removes finished entries and calls playItem again until the queue
 * is empty, then finishes the activity. A handler loop refreshes the controls every second, runs
 * the ad countdown and tracking, and looks up a next episode near the end. Remote keys, the
 * control bar and the media session all lead to resumePlayback and pausePlayback.
 */
package unnamed;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvenix.android.canal.fragments.player.ExoplayerFragment;
import com.pelvenix.android.canal.views.CsaOccultationView;
import com.pelvenix.android.tv.activities.TvPlayerActivity;
import com.pelvenix.android.tv.ui.TvPlayerControlsLayout;
import com.pelvenix.android.tv.ui.TvPlayerControlsView;
import com.pelvenix.android.tv.ui.TvProgressBarView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Subclasses can change the layout through getLayoutId, provide a program list through
 * createOverlay, and react to the onPlaybackStarted and onPlaybackEnded hooks, which two of the
 * control bar buttons call.
 */
public class TvPlayerFragment extends Fragment {

    /**
     * Content item data
     */
    private static final String ARGUMENT_CONTENT_ID = "argument_content_id";

    private static final String ARGUMENT_PAGE_URL = "argument_url_page";

    private static final String ARGUMENT_TITLE = "argument_title";

    private static final String ARGUMENT_SUBTITLE = "argument_subtitle";

    private static final String ARGUMENT_CSA = "argument_csa";

    private static final String ARGUMENT_IMAGE_URL = "argument_url_image";

    private static final String ARGUMENT_MEDIAS_URL = "argument_url_medias";

    private static final String ARGUMENT_START_TIME = "argument_start_time";

    private static final String ARGUMENT_DURATION = "argument_duration";

    /**
     * True from readArguments until a next item is found near the end. updateProgress starts a
     * next-item lookup only while this is true, and onNotFound sets it back to true so the lookup
     * can run again on later ticks.
     */
    boolean started;

    String contentId;

    String pageUrl;

    String title;

    String subtitle;

    private String imageUrl;

    /**
     * Age rating level from the arguments. Levels 2 to 4 show a warning that fades out, levels 5
     * and up show a warning and pause playback, and lower levels show nothing.
     */
    private int csaLevel;

    String mediasUrl;

    /**
     * Resume position in milliseconds, passed to the player for content items only, since ads
     * always start at 0. Any value above zero also suppresses the CSA warning.
     */
    long startTime;

    /**
     * Content length in milliseconds, used to scale the progress bar during seeks. When the
     * arguments give 0, onPlayingChanged fills it from the player the first time playback starts.
     */
    long duration;

    /**
     * DRM constants
     */
    private static final int DRM_PLAYREADY = 1;

    /**
     * Values compared with drmType in startPlayback: 1 goes with streams typed drm playready and 2
     * with streams typed drm widevine.
     */
    private static final int DRM_WIDEVINE = 2;

    /**
     * Licence URL of the protected stream that startPlayback chose. It is set only when a stream's
     * encryption type matches the device DRM.
     */
    String drmLicenseUrl;

    /**
     * Device DRM kind, read once in onCreate. It selects the stream in startPlayback and is also
     * passed to ConsoLoader for the hapi provider.
     */
    int drmType;

    /**
     * Media information data
     */
    String provider;

    /**
     * True for an unencrypted stream. It is first set for the pfv provider when the pages load,
     * then set or cleared by the stream chosen in startPlayback. It picks where a missing
     * contentId comes from and the clear/protected field of timed log events.
     */
    boolean clearMode;

    /**
     * Media page response from loadMedia. Its video list is where streams come from, and it is
     * attached to most logger events.
     */
    DetailResponse playbackSession;

    /**
     * Detail page response. It gives the provider, a fallback contentId and the data for the
     * details dialog.
     */
    DetailPage mediaInfo;

    /**
     * Child fragment that owns the real player. It reports back through the listener installed in
     * onCreateView, and this class also reads its lastPosition, overlayView and exoPlayer fields
     * directly.
     */
    public ExoplayerFragment player;

    /**
     * Handler and subscription
     */
    Handler handler = new Handler();

    /**
     * Zipped page request from loadMedia. It is unsubscribed on completion, on error and in
     * onDestroy.
     */
    Subscription subscription;

    /**
     * ConsoLoader call that must finish before playback starts for the hapi provider. It is
     * cancelled before each new call and in onDestroy.
     */
    Subscription cacheSubscription;

    /**
     * Playback view and CSA
     */
    CsaOccultationView csaView;

    TvPlayerControlsView controlsView;

    /**
     * Ad countdown label. Its typeface is set only when the layout provides it.
     */
    private TextView adCountdownView;

    /**
     * View helpers
     */
    AudioManager audioManager;

    AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Track picker from the audio track button.
     */
    SubtitlesDialog languageDialog;

    /**
     * Dialog opened by showAudioTracks with the content details.
     */
    PlayerDetailDialog subtitleDialog;

    /**
     * Container that shows and hides the control bar. In onCreateView it receives the controls,
     * the optional overlay and the clickable background.
     */
    TvPlayerControlsLayout controlsLayout;

    TvProgressBarView progressBarView;

    Resources resources;

    /**
     * Error dialog on screen, if any. While it is non-null, onError shows no second dialog,
     * whereas onServerError dismisses it and puts up its own.
     */
    Dialog errorDialog;

    /**
     * Playback logger
     */
    PlayerEventLogger logger;

    /**
     * Packs every value into the arguments Bundle, which the framework keeps when it recreates the
     * fragment. readArguments reads them back under the same keys in onCreate.
     */
    public static TvPlayerFragment newInstance(String contentId, String pageUrl, String title, String subtitle,
            int csaLevel, long startTime, long duration, String imageUrl, String mediasUrl) {
        TvPlayerFragment fragment = new TvPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_CONTENT_ID, contentId);
        args.putString(ARGUMENT_PAGE_URL, pageUrl);
        args.putString(ARGUMENT_TITLE, title);
        args.putString(ARGUMENT_SUBTITLE, subtitle);
        args.putInt(ARGUMENT_CSA, csaLevel);
        args.putLong(ARGUMENT_START_TIME, startTime);
        args.putLong(ARGUMENT_DURATION, duration);
        args.putString(ARGUMENT_IMAGE_URL, imageUrl);
        args.putString(ARGUMENT_MEDIAS_URL, mediasUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logger and the argument fields must be ready before onCreateView and loadMedia use
        // them. drmType is assigned only here, so it stays the same for the fragment's whole
        // lifetime.
        logger = new PlayerEventLogger(getContext());
        readArguments(getArguments());

        drmType = DeviceUtils.getDrmLevel();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is expected to hold every id looked up below: player fragment, controls, CSA
        // view, countdown, background and progress bar. Subclasses choose the layout through
        // getLayoutId.
        View view = inflater.inflate(getLayoutId(), container, false);

        /**
         * Player
         */
        player = (ExoplayerFragment) getChildFragmentManager().findFragmentById(R.id.video_player_fragment);
        // This listener is the single path by which the player drives the ad and content queue,
        // the spinner, the progress loop and the error dialogs.
        player.listener = new ExoplayerFragment.PlayerListener() {
            @Override
            public void onBuffering() {
                // Buffering shows the spinner and halts the one-second progress loop.
                // startProgressUpdates restarts the loop through onPlayingChanged once playing
                // resumes.
                progressBarView.setShown(true);
                stopProgressUpdates();
            }

            @Override
            public void onBufferingEnded() {

            }

            @Override
            public void onPlaybackCompleted() {
                progressBarView.setShown(false);
                if (player != null) {
                    // Logs the stop with category 2 for an ad and 4 for content. When the player
                    // reports 0 or less, the last saved content position is used instead.
                    logger.logEvent("playerStopped", playbackSession, inAdBreak ? "2" : "4",
                            player.getCurrentPosition() > 0 ? player.getCurrentPosition() : player.lastPosition, null);
                    player.stop();
                }

                // At the end of an ad, that creative's complete tracking is sent and tracker
                // failures are ignored. At the end of content, the postroll break start fires,
                // once only, before any postroll ad plays.
                if (inAdBreak) {
                    try {
                        AdTracker.fireEvents(getContext(), currentAd, "complete");
                    } catch (Exception e) {

                    }
                } else if (postRollStart != null && !postRollStart.fired) {
                    postRollStart.fired = true;
                    AdTracker.fireEvent(getContext(), postRollStart);
                    postRollStart = null;
                }

                // updateProgress flags the head of the queue as started on its ticks, so this scan
                // removes the item that just ended and the next entry moves up to index 0 for
                // playItem.
                if (pendingItems.size() > 0) {
                    for (int i = 0; i < pendingItems.size(); i++) {
                        VideoItem item = pendingItems.get(i);
                        if (item.started) {
                            pendingItems.remove(i);
                        }
                    }
                }

                // If something is still queued (an ad, the content or a postroll), it plays with
                // the saved startTime, which playItem applies to content only. Otherwise playback
                // is over.
                if (pendingItems.size() > 0) {
                    /**
                     * Play next content
                     */
                    playItem(startTime);
                } else {
                    /**
                     * End of content
                     */
                    if (postRollEnd != null && !postRollEnd.fired) {
                        postRollEnd.fired = true;
                        AdTracker.fireEvent(getContext(), postRollEnd);
                        postRollEnd = null;
                    }

                    // Once the queue is empty, any next-episode dialog still open is dismissed
                    // before the activity finishes.
                    if (adDialog != null && !adDialog.isRemoving()) {
                        adDialog.dismiss();
                        adDialog = null;
                    }

                    getActivity().finish();
                }
            }

            @Override
            public void onPlayingChanged(boolean isPlaying) {
                // The spinner is hidden only while the player reports that it is playing; a pause
                // leaves it as it was.
                if (player.isPlaying()) {
                    progressBarView.setShown(!isPlaying);
                }

                if (isPlaying) {
                    startProgressUpdates();
                    controlsLayout.setPlaying(true);

                    // Fills duration from the player the first time content plays when the
                    // arguments gave none. For example, 0 becomes 5400000 for a 90-minute stream.
                    if (duration == 0)
                        duration = player.getDuration();
                } else {
                    stopProgressUpdates();
                    controlsLayout.setPlaying(false);
                }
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
                // Thumbnail source for seek previews; onBifUnavailable clears it with null.
                if (controlsView != null) {
                    controlsView.setBifSource(bifThumbnailParser);
                }
            }

            @Override
            public void onBifUnavailable() {
                if (controlsView != null) {
                    controlsView.setBifSource(null);
                }
            }

            @Override
            public void onError(String errorCode, Exception dataSourceException) {
                // An ad error is sent to the tracker at most once per creative, thanks to
                // errorReported. The shared failure counter still goes up each time, and tracker
                // exceptions are swallowed so the queue can move on.
                if (inAdBreak) {
                    /**
                     * Report the ad error
                     */
                    try {
                        if (!currentAd.errorReported) {
                            currentAd.errorReported = true;
                            AdTracker.fireEvents(getContext(), currentAd, "Error");
                        }
                        AdTracker.failureCount++;
                    } catch (Exception e) {

                    }

                    logger.logEvent("playerError", playbackSession, "2",
                            player.getCurrentPosition() > 0 ? player.getCurrentPosition() : player.lastPosition, errorCode);
                }

                // The progress loop and the countdown stop before the code decides what plays
                // next.
                stopProgressUpdates();
                hideAdCountdown();

                // Drops entries already flagged as started. This includes an ad that playItem
                // rejected for its file extension, so a failed item is skipped rather than
                // retried.
                if (pendingItems.size() > 0) {
                    for (int i = 0; i < pendingItems.size(); i++) {
                        if (pendingItems.get(i).started) {
                            pendingItems.remove(i);
                        }
                    }
                }

                // If anything is still queued, it plays next, so a failing preroll falls through
                // to the content. With an empty queue, an ad error ends here silently, and only a
                // content error goes on to the dialog.
                if (pendingItems.size() > 0) {
                    playItem(startTime);
                } else {
                    if (!inAdBreak) {
                        logPlayerEvent("playerError", errorCode);

                        final Context context = getContext();
                        final SpannableString msg;
                        final boolean withLogs;
                        // Maps the player's error code to a heading. When an exception is given,
                        // its message is added after a blank line; unknown codes use the code
                        // itself as the heading. withLogs is false in every branch.
                        switch (errorCode) {

                        case "onRendererInitializationError":
                            if (dataSourceException != null) {
                                msg = SpanUtils.spanTwoPartsWithSizeAndColor(context,
                                        resources.getString(R.string.player_error_renderer) + "\n\n", dataSourceException.getMessage());
                                withLogs = false;
                            } else {
                                msg = SpanUtils.spanTwoPartsWithSizeAndColor(context,
                                        resources.getString(R.string.player_error_renderer), "");
                                withLogs = false;
                            }
                            break;

                        case "onDecoderInitializationError":
                            if (dataSourceException != null) {
                                msg = SpanUtils.spanTwoPartsWithSizeAndColor(context,
                                        resources.getString(R.string.player_error_decoder) + "\n\n",
                                        dataSourceException.getMessage());
                                withLogs = false;
                            } else {
                                msg = SpanUtils.spanTwoPartsWithSizeAndColor(context,
                                        resources.getString(R.string.player_error_decoder), "");
                                withLogs = false;
                            }
                            break;

                        case "onLoadError":
                            msg = SpanUtils.spanTwoPartsWithSizeAndColor(context,
                                    resources.getString(R.string.media_load_error_ad), "");
                            withLogs = false;
                            break;

                        case "onCryptoError":
                            if (dataSourceException != null) {
                                String exc = dataSourceException.getMessage();
                                if (!TextUtils.isEmpty(exc)) {
                                    // Known DRM failure texts are matched without regard to case
                                    // and replaced by app strings. The checks run in order on the
                                    // current text, so a later match overrides an earlier one, and
                                    // the media server text is replaced only on rooted devices.
                                    if (exc.toLowerCase().contains("failed to open session")
                                            || exc.toLowerCase().contains("general drm error")) {
                                        exc = getString(R.string.drm_keys_error);
                                    }

                                    if (exc.toLowerCase().contains("drm vendor-defined error")
                                            || exc.toLowerCase().contains("drm vendor defined error")) {
                                        exc = getString(R.string.drm_vendor_defined_error);
                                    }

                                    if (exc.toLowerCase().contains("mediaserver died") && RootDetector.isDeviceRooted(context)) {
                                        exc = getString(R.string.drm_drm5);
                                    }
                                }
                                msg = SpanUtils.spanTwoPartsWithSizeAndColor(context,
                                        resources.getString(R.string.media_load_error_drm) + "\n\n", exc);
                                withLogs = false;
                            } else {
                                msg = SpanUtils.spanTwoPartsWithSizeAndColor(context,
                                        resources.getString(R.string.media_load_error_drm), "");
                                withLogs = false;
                            }
                            break;

                        // Same message rewriting as for crypto errors, but under the DRM-agnostic
                        // heading.
                        case "onDrmSessionManagerError":
                            if (dataSourceException != null) {
                                String exc = dataSourceException.getMessage();
                                if (!TextUtils.isEmpty(exc)) {
                                    if (exc.toLowerCase().contains("failed to open session")
                                            || exc.toLowerCase().contains("general drm error")) {
                                        exc = getString(R.string.drm_keys_error);
                                    }

                                    if (exc.toLowerCase().contains("drm vendor-defined error")
                                            || exc.toLowerCase().contains("drm vendor defined error")) {
                                        exc = getString(R.string.drm_vendor_defined_error);
                                    }

                                    if (exc.toLowerCase().contains("mediaserver died") && RootDetector.isDeviceRooted(context)) {
                                        exc = getString(R.string.drm_drm5);
                                    }
                                }
                                msg = SpanUtils.spanTwoPartsWithSizeAndColor(context,
                                        resources.getString(R.string.media_load_error_drm_agnostic) + "\n\n", exc);
                                withLogs = false;
                            } else {
                                msg = SpanUtils.spanTwoPartsWithSizeAndColor(context,
                                        resources.getString(R.string.media_load_error_drm_agnostic), "");
                                withLogs = false;
                            }
                            break;

                        case "onExoplayerError":
                            if (dataSourceException != null) {
                                msg = SpanUtils.spanTwoPartsWithSizeAndColor(context,
                                        resources.getString(R.string.player_error_generic) + "\n\n",
                                        dataSourceException.getMessage());
                                withLogs = false;
                            } else {
                                msg = SpanUtils.spanTwoPartsWithSizeAndColor(context,
                                        resources.getString(R.string.player_error_generic), "");
                                withLogs = false;
                            }
                            break;

                        default:
                            if (dataSourceException != null) {
                                msg = SpanUtils.spanTwoPartsWithSizeAndColor(context,
                                        errorCode + "\n\n", dataSourceException.getMessage());
                                withLogs = false;
                            } else {
                                msg = SpanUtils.spanTwoPartsWithSizeAndColor(context, errorCode, "");
                                withLogs = false;
                            }
                            break;
                        }

                        // The dialog is built on the UI thread and only while the activity is not
                        // finishing. An exception while showing it resets errorDialog so that a
                        // later error can try again.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        if (withLogs && errorDialog != null) {
                                            errorDialog.dismiss();
                                        }

                                        // Since withLogs is false on this path, a dialog appears
                                        // only when none is showing already.
                                        if (errorDialog == null || withLogs) {
                                            SpannableString dialogTitle = SpanUtils.spanTwoPartsWithColor(
                                                    resources.getString(R.string.sw_error_title),
                                                    "   Erreur",
                                                    ResourcesCompat.getColor(resources, R.color.details_dialog_title, null));
                                            errorDialog = DialogHelper
                                                    .showDialog(getActivity(), dialogTitle, msg, R.string.retry, R.string.cancel, true,
                                                            new DialogHelper.DialogListener() {

                                                                @Override
                                                                public void onPositive() {
                                                                    // Clearing the field before the reload lets a later
                                                                    // error open a fresh dialog instead of being
                                                                    // suppressed.
                                                                    errorDialog = null;
                                                                    loadMedia();
                                                                }

                                                                @Override
                                                                public void onNegative() {
                                                                    getActivity().finish();
                                                                }

                                                                @Override
                                                                public void onCancel2() {
                                                                    getActivity().finish();
                                                                }

                                                                @Override
                                                                public void onDismiss2() {

                                                                }
                                                            }
                                                    );
                                        }
                                    } catch (Exception e) {
                                        errorDialog = null;
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onServerError(String errorCode, String dataSourceException) {
                final Context context = getContext();

                // Server errors put the server's message first, then "Code:" followed by the error
                // code.
                final SpannableString withLog = SpanUtils
                        .spanTwoPartsWithSizeAndColor(context
                                , dataSourceException + "\n\n",  "Code: " + errorCode );
                // withLogs is always true here, so any open error dialog is dismissed and replaced
                // by this one.
                final boolean withLogs = true;
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (withLogs && errorDialog != null) {
                                    errorDialog.dismiss();
                                }

                                if (errorDialog == null || withLogs) {
                                    SpannableString dialogTitle = SpanUtils.spanTwoPartsWithColor(
                                            resources.getString(R.string.sw_error_title),
                                            "   Erreur",
                                            ResourcesCompat.getColor(resources, R.color.details_dialog_title, null));

                                    errorDialog = DialogHelper
                                            .showDialog(getActivity(), dialogTitle, withLog, R.string.retry, R.string.cancel, true,
                                                    new DialogHelper.DialogListener() {

                                                        @Override
                                                        public void onPositive() {
                                                            // Retry reloads both pages. errorDialog keeps
                                                            // pointing at this dialog until the next error
                                                            // replaces it.
                                                            loadMedia();
                                                        }

                                                        @Override
                                                        public void onNegative() {
                                                            getActivity().finish();
                                                        }

                                                        @Override
                                                        public void onCancel2() {
                                                            getActivity().finish();
                                                        }

                                                        @Override
                                                        public void onDismiss2() {

                                                        }
                                                    });
                                }
                            } catch (Exception e) {
                                errorDialog = null;
                            }
                        }
                    });
                }

                // Logged right after the dialog is posted, with the server error code as the extra
                // field.
                logPlayerEvent("playerError", errorCode);

            }

            @Override
            public void onAudioTracksChanged(boolean hasMultipleAudioTrack) {
                // The audio track button is enabled only when the stream reports more than one
                // audio track.
                if (controlsView.audioTrackButton != null) {
                    controlsView.setButtonEnabled(controlsView.audioTrackButton, hasMultipleAudioTrack);
                }
            }

            @Override
            public void onPlaybackStateChanged(int state) {

            }
        };

        /**
         * Playback controls
         */
        controlsView = (TvPlayerControlsView) view.findViewById(R.id.tv_player_controls);
        // A one-second refresh, 10000 ms skips and 60000 ms skips; the same two step sizes are
        // used by getSkipAmount for the remote's media keys.
        controlsView.setUpdateInterval(1000);
        controlsView.setForwardIncrement(10000);
        controlsView.setFastForwardIncrement(60000);
        controlsView.setFastForwardThreshold(3);
        controlsView.setOnListener(new TvPlayerControlsView.PlayerControlsListener() {

            @Override
            public void onPlayPause() {
                togglePlayPause();
            }

            @Override
            public void onPictureInPicture() {
                // Picture-in-picture needs Android N or later; on older versions the button does
                // nothing. Audio focus is requested on entering, so the focus listener can pause
                // the player on a permanent loss.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    getActivity().enterPictureInPictureMode();

                    if (audioManager != null && audioFocusListener != null)
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                    PlayerAnalytics.sendButton("Player", "pip");
                }
            }

            @Override
            public void onLiveClick() {
                // Switches between automatic quality and the last entry of the player's quality
                // list. With an empty list nothing changes, but the analytics toggle is still sent
                // with the current value.
                if (qualityHigh) {
                    qualityHigh = false;
                    controlsView.setQualityBtn(qualityHigh);
                    player.setAutoQuality();
                    ToastHelper2.showTextToast(getContext(), getString(R.string.auto_quality), 0);
                } else {
                    ArrayList<QualityOption> qoList = player.getVideoQualities();
                    int qoLen = qoList.size();
                    if (qoLen > 0) {
                        qualityHigh = true;
                        controlsView.setQualityBtn(qualityHigh);
                        player.setVideoQuality(qoList.get(qoLen - 1));
                        ToastHelper2.showTextToast(getContext(), getString(R.string.high_quality), 0);
                    }
                }
                PlayerAnalytics.sendToggle("Player", "high quality", qualityHigh);
            }

            @Override
            public void onFastForward() {
                // This button seeks back to position 0 through seekToStart.
                seekToStart();
            }

            @Override
            public void onPrevious() {
                // Calls the onPlaybackStarted hook, which is empty in this class. It passes false
                // to scheduleHideControls, as the buttons that open dialogs do; those dialogs pass
                // true again when they close.
                onPlaybackStarted();
                controlsView.scheduleHideControls(false);
            }

            @Override
            public void onFavoriteClick() {
                // Calls the onPlaybackEnded hook, which is empty in this class.
                onPlaybackEnded();
            }

            @Override
            public void onStartOver() {
                // Opens the content details dialog; its dismiss listener passes true back to
                // scheduleHideControls.
                showAudioTracks();
                controlsView.scheduleHideControls(false);
            }

            @Override
            public void onAudioTrackClick() {
                // Track picker over the player's tracks. Choosing a track switches to it and logs
                // validLanguage, and closing the picker passes true to scheduleHideControls again.
                languageDialog = SubtitlesDialog.newInstance(getFragmentManager(), player.getTracks(), new SubtitlesDialog.SubtitleListener() {
                    @Override
                    public void onSubtitleSelected(TrackInfo trackInfo) {
                        player.selectTrack(trackInfo);
                        logPlayerEvent("validLanguage", null);
                    }

                    @Override
                    public void onDismissed() {
                        controlsView.scheduleHideControls(true);
                    }
                });
                controlsView.scheduleHideControls(false);
            }

            @Override
            public void onSeekTo(long positionMs) {
                seekTo(positionMs);
            }

            @Override
            public void onHideControls() {
                // Controls auto-hide only while playing, so a paused screen keeps them visible.
                if (player.isPlaying()) {
                    controlsLayout.setPlayerControlsVisibility(false);
                }
            }
        });

        // CSA warning view, used by showCsaOccultation and cleared of animations in onDestroy.
        csaView = (CsaOccultationView) view.findViewById(R.id.csa_black_view);
        adCountdownView = (TextView) view.findViewById(R.id.ad_countdown_view);
        if (adCountdownView != null) {
            adCountdownView.setTypeface(SpanUtils.typefaceRegular);
        }

        View controlsBackground = view.findViewById(R.id.controls_background);
        // Tapping the background brings the controls back and schedules them to hide again.
        controlsBackground.setClickable(true);
        controlsBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlsLayout.setPlayerControlsVisibility(true);
                controlsView.scheduleHideControls(true);
            }
        });

        /**
         * Controls layout
         */
        controlsLayout = (TvPlayerControlsLayout) view.findViewById(R.id.tv_media_controller);
        // null unless a subclass overrides createOverlay.
        FrameLayout overlay = createOverlay(view);
        controlsLayout.playerControls = controlsView;
        controlsLayout.programsList = overlay;
        controlsLayout.topView = controlsBackground;

        /**
         * Progress bar
         */
        progressBarView = (TvProgressBarView) view.findViewById(R.id.progress_bar_view);

        /**
         * Other settings
         */
        resources = getResources();

        // Audio focus is requested only when entering picture-in-picture and released in
        // onDestroy.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {
                // Only a permanent loss of focus pauses; transient losses and focus gains are
                // ignored.
                switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    player.pause();
                    break;
                }
            }
        };

        // High quality starts on when the stored preferred video bitrate is above zero, and the
        // button shows that state.
        qualityHigh = AppPreferences.getVideoTrackBitrate(getContext()) > 0;
        controlsView.setQualityBtn(qualityHigh);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts only once the views exist, because the load callbacks touch the controls,
        // the CSA view and the player.
        loadMedia();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes whenever the player is not playing. This includes the first resume before any
        // stream has loaded and every return from another screen.
        if (!player.isPlaying()) {
            resumePlayback();
        }
    }

    @Override
    public void onDestroy() {
        // controlsView is set only after onCreateView ran, which is also where audioManager and
        // the focus listener are created.
        if (controlsView != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }

        // Pending progress ticks and key unblocks are dropped, and open requests are unsubscribed,
        // so no callback runs against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        RxUtils.unsubscribeQuietly(subscription);
        RxUtils.unsubscribeQuietly(cacheSubscription);
        if (csaView != null) {
            csaView.clearAnimation();
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
        if (mediaArtTarget != null) {
            Picasso.with(getContext()).cancelRequest(mediaArtTarget);
        }
        logger.release();
        // The next-item request lives in a static field of StreamPageLoader, so it is cancelled
        // here as well.
        RxUtils.unsubscribeQuietly(StreamPageLoader.pageSubscription);
        super.onDestroy();
    }

    /**
     * Back navigation
     */
    public boolean onBackPressed() {
        // Back is consumed (returns true) only when the controls are enabled and content is
        // playing; it then just hides them. Otherwise the stop is logged and false tells the
        // caller to handle back as usual.
        if (controlsLayout.isPlayerControlsEnabled() && player.isPlaying()) {
            controlsLayout.setPlayerControlsVisibility(false);
            controlsView.scheduleHideControls(false);
            return true;
        } else {
            logPlayerEvent("playerStopped", null);
            return false;
        }
    }

    /**
     * Hide controls and dialogs
     */
    public void hideControls() {
        // Hides the control bar when it is enabled, then closes the track and details dialogs.
        if (controlsLayout.isPlayerControlsEnabled()) {
            controlsLayout.setPlayerControlsVisibility(false);
        }
        dismissDialogs();
    }

    protected void dismissDialogs() {
        // Each dialog is closed with its own animation, and only when it is visible.
        if (languageDialog != null && languageDialog.isVisible()) {
            languageDialog.hideWithAnimation();
        }

        if (subtitleDialog != null && subtitleDialog.isVisible()) {
            subtitleDialog.dismissWithAnimation();
        }
    }

    /**
     * Pause playback
     */
    public final void pausePlayback(boolean showControls) {
        // From Android N, nothing happens in picture-in-picture; outside it, the controls are
        // always shown and focused, whatever showControls says. Before N the flag decides whether
        // the controls appear, and the layout's playing state is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!getActivity().isInPictureInPictureMode()) {
                controlsView.setBackgroundPause(true);
                player.pause();

                controlsLayout.setPlayerControlsVisibility(true);
                controlsView.requestFocus();
            }
        } else {
            controlsView.setBackgroundPause(true);
            player.pause();

            if (showControls) {
                controlsLayout.setPlayerControlsVisibility(true);
            }

            controlsLayout.setPlaying(false);
        }
    }

    /**
     * Resume playback
     */
    final void resumePlayback() {
        // Clears the pause background, plays, and re-arms auto-hide when the controls are enabled.
        controlsView.setBackgroundPause(false);
        player.play();

        controlsLayout.setPlaying(true);
        if (controlsLayout.isPlayerControlsEnabled()) {
            controlsView.scheduleHideControls(true);
        }
    }

    /**
     * Read fragment arguments
     */
    protected void readArguments(Bundle args) {
        // Allows the next-episode lookup in updateProgress once playback nears its end.
        started = true;

        contentId = args.getString(ARGUMENT_CONTENT_ID);
        pageUrl = args.getString(ARGUMENT_PAGE_URL);
        title = args.getString(ARGUMENT_TITLE);
        subtitle = args.getString(ARGUMENT_SUBTITLE);
        // A missing CSA level defaults to 0, which shows no warning.
        csaLevel = args.getInt(ARGUMENT_CSA, 0);
        startTime = args.getLong(ARGUMENT_START_TIME);
        duration = args.getLong(ARGUMENT_DURATION);
        imageUrl = args.getString(ARGUMENT_IMAGE_URL);
        mediasUrl = args.getString(ARGUMENT_MEDIAS_URL);

        // An empty media URL only shows a toast; loadMedia still runs in onViewCreated.
        if (TextUtils.isEmpty(mediasUrl)) {
            ToastHelper2.showTextToast(getContext(), getString(R.string.media_not_available), 1);
        }
    }

    protected void loadMedia() {
        // Placeholders in the media URL are filled in before the request; the detail page URL is
        // used as given.
        String expandedMediasUrl = StreamPageLoader.expandUrlPlaceholders(getContext(), mediasUrl);
        Observable mediaRequest = ApiServices.getCanalService(getContext())
                .getPageMedia(expandedMediasUrl)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        Observable detailRequest = ApiServices.getCanalService(getContext())
                .getPageDetail(pageUrl)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        // zipWith waits for one response from each request and calls the combiner once with the
        // pair. The combiner stores both responses in fields and returns null, so the subscriber
        // reacts only to the signal.
        Observable zipRequest = mediaRequest
                .zipWith(detailRequest, new Func2() {
                    @Override
                    public Object call(Object media, Object details) {
                        playbackSession = (DetailResponse) media;
                        mediaInfo = (DetailPage) details;
                        provider = mediaInfo.detail.informations.provider;

                        // The pfv provider starts in clear mode; startPlayback may clear that
                        // again if it picks a protected stream.
                        if ("pfv".equalsIgnoreCase(provider))
                            clearMode = true;

                        return null;
                    }
                });

        // If either request fails, onError shows a toast and closes the activity.
        subscription = zipRequest.subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                RxUtils.unsubscribeQuietly(subscription);
            }

            @Override
            public void onError(Throwable e) {

                RxUtils.unsubscribeQuietly(subscription);
                ToastHelper2.showTextToast(getContext(), getResources().getString(R.string.error_message), 1);
                getActivity().finish();
            }

            @Override
            public void onNext(Object object) {
                // For the "hapi" provider, the ConsoLoader request on a new thread must emit
                // before startPlayback runs. If it fails, a toast is shown and the activity
                // finishes. All other providers start right away.
                if ("hapi".equalsIgnoreCase(provider) && playbackSession != null) {
                    // Cancels any earlier ConsoLoader call so that only one is ever in flight.
                    RxUtils.unsubscribeQuietly(cacheSubscription);
                    // The response is captured so the background call uses the session loaded by
                    // this request.
                    final DetailResponse session = playbackSession;
                    Observable consoRequest = Observable
                            .fromCallable(new Callable<Object>() {
                                @Override
                                public Object call() throws Exception {
                                    // Runs on a new thread. Playback starts on the main thread
                                    // only after this returns without throwing.
                                    ConsoLoader.requestConsoForItems(drmType, getContext(),
                                            session.detail.informations.videos, false, "context_tv_vod");
                                    return null;
                                }
                            }).subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread());

                    cacheSubscription = consoRequest.subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            RxUtils.unsubscribeQuietly(cacheSubscription);
                        }

                        @Override
                        public void onError(Throwable e) {
                            RxUtils.unsubscribeQuietly(cacheSubscription);
                            ToastHelper2.showTextToast(getContext(), getResources().getString(R.string.error_message), 1);
                            getActivity().finish();
                        }

                        @Override
                        public void onNext(Object object) {
                            startPlayback();
                        }
                    });
                } else {
                    startPlayback();
                }
            }
        });
    }

    @LayoutRes
    protected int getLayoutId() {
        // Layout inflated by onCreateView; it must provide every view id looked up there.
        return R.layout.fragment_player_tv;
    }

    @Nullable
    protected FrameLayout createOverlay(View controlsView) {
        // Supplies the program list given to the controls layout; null here, so this class has
        // none.
        return null;
    }

    protected void onPlaybackStarted() {

    }

    protected void onPlaybackEnded() {

    }

    /**
     * Seek started content to the first position
     */
    protected void seekToStart() {
        // The loop stops and the bar moves to 0 first, so a tick cannot show the old position
        // before the seek lands. startProgressUpdates resumes the loop from onPlayingChanged or
        // playItem.
        stopProgressUpdates();
        controlsView.updateProgress(0, 0, (int) duration);
        player.seekTo(0L);
    }

    /**
     * Seek current content to the given position
     */
    protected void seekTo(long positionMs) {
        /**
         * Update progress and seek to position
         */
        stopProgressUpdates();
        // The bar shows the target at once, with 0 as the buffered value, and the seek is logged
        // at the player's position when logPlayerEvent runs.
        controlsView.updateProgress((int) positionMs, 0, (int) duration);
        player.seekTo(positionMs);
        logPlayerEvent("playerSeek", null);
    }

    /**
     * Display the content details
     */
    protected void showAudioTracks() {
        // Opens only once the detail page and its informations block have loaded; before that, the
        // call does nothing.
        if (mediaInfo != null && mediaInfo.detail != null && mediaInfo.detail.informations != null) {
            subtitleDialog = PlayerDetailDialog.newInstance(getFragmentManager(), mediaInfo.detail.informations, new PlayerDetailDialog.DetailDismissListener() {
                @Override
                public void onDismiss() {
                    controlsView.scheduleHideControls(true);
                }
            });
        }
    }

    /**
     * Key events
     */
    private Runnable keyUnblocker = new Runnable() {

        // Posted by blockKeysFor on the shared handler; it lets keys through again once the delay
        // ends.
        @Override
        public void run() {
            keysBlocked = false;
        }
    };

    /**
     * While true, handleKeyEvent ignores every key.
     */
    boolean keysBlocked = false;

    /**
     * Each handled key blocks further keys for a while: 400 ms after play/pause, so a second press
     * in that window does nothing, and 100 ms after the others. Keys not listed are ignored and
     * block nothing.
     */
    public void handleKeyEvent(KeyEvent event) {
        if (!keysBlocked) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                blockKeysFor(400);
                togglePlayPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                blockKeysFor(100);
                rewind(event);
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                blockKeysFor(100);
                fastForward(event);
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                blockKeysFor(100);
                // Play and pause keys act only when they would change the state, unlike the
                // play/pause toggle.
                if (!player.isPlaying()) {
                    resumePlayback();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                blockKeysFor(100);
                if (player.isPlaying()) {
                    pausePlayback(true);
                }
                break;
            case KeyEvent.KEYCODE_INFO:
                blockKeysFor(100);
                showAudioTracks();
                break;
            case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
                blockKeysFor(100);
                seekToStart();
                break;
            }
        }
    }

    /**
     * Ads send resume or pause to the ad tracker with the current creative, while content logs
     * playerPlay or playerPause. The state change itself always goes through resumePlayback or
     * pausePlayback(true).
     */
    private void togglePlayPause() {
        if (!player.isPlaying()) {
            if (inAdBreak) {
                AdTracker.fireEvents(getContext(), currentAd, "resume");
            } else {
                logPlayerEvent("playerPlay", null);
            }

            resumePlayback();
        } else {
            if (inAdBreak) {
                AdTracker.fireEvents(getContext(), currentAd, "pause");
            } else {
                logPlayerEvent("playerPause", null);
            }

            pausePlayback(true);
        }
    }

    protected void rewind(KeyEvent event) {
        // Skip amount depends on how long the key is held
        int increment = getSkipAmount(event);

        // Show the controls
        controlsLayout.setPlayerControlsVisibility(true);

        // Move playback backward by increment time
        long currentPosition = player.getCurrentPosition();
        // For example, at 120000 ms a fresh press steps back 10000 to 110000. The bar is set to
        // that target before the seek, and the event is logged with that time.
        long updatedPosition = currentPosition - increment;
        controlsView.scheduleHideControls(true);
        stopProgressUpdates();
        controlsView.updateProgress((int) updatedPosition, 0, (int) duration);
        player.seekTo(updatedPosition);
        logPlayerEventWithTime("backwardBtPressed", updatedPosition);
    }

    protected void fastForward(KeyEvent event) {
        // Skip amount depends on how long the key is held
        int increment = getSkipAmount(event);

        // Show the controls
        controlsLayout.setPlayerControlsVisibility(true);

        // Move playback forward by increment time
        long currentPosition = player.getCurrentPosition();
        // For example, at 120000 ms a key held past three repeats adds 60000, giving 180000.
        long updatedPosition = increment + currentPosition;
        controlsView.scheduleHideControls(true);
        stopProgressUpdates();
        controlsView.updateProgress((int) updatedPosition, 0, (int) duration);
        player.seekTo(updatedPosition);
        logPlayerEventWithTime("forwardBtPressed", updatedPosition);
    }

    protected static int getSkipAmount(KeyEvent event) {
        int increment;

        // Skip by one minute when the key is held down, else by ten seconds
        if (event.getRepeatCount() > 3) {
            // For example, the fifth event of a held key has repeat count 4, so it skips 60000 ms;
            // the first four events skip 10000 ms each.
            increment = 60000;
        } else {
            increment = 10000;
        }

        return increment;
    }

    protected final void blockKeysBriefly() {
        // Same 100 ms block that most media keys use.
        blockKeysFor(100);
    }

    protected final void blockKeysFor(int milliSeconds) {
        // Schedules keyUnblocker on the shared handler after the given delay, for example 400 ms
        // for play/pause, and sets the block flag.
        handler.postDelayed(keyUnblocker, milliSeconds);
        keysBlocked = true;
    }

    protected void logPlayerEvent(@NonNull String eventName, @Nullable String extra) {
        // Content events always use category 4 and the live position, falling back to lastPosition
        // when the player reports 0 or less, for example after stop.
        logger.logEvent(eventName, playbackSession, "4",
                player.getCurrentPosition() > 0 ? player.getCurrentPosition() : player.lastPosition, extra);
    }

    protected void logPlayerEventWithTime(@NonNull String eventName, long time) {
        // Timed events pass 2 for clear streams and 1 for protected ones, along with the target
        // position.
        logger.logTimedEvent(eventName, "4", clearMode ? "2" : "1", time, false);
    }

    /**
     * Start playback
     */
    final void startPlayback() {
        // A contentId from the arguments is kept. Otherwise it comes from the detail page, or from
        // the media page in clear mode; a missing field leaves it empty because the exception is
        // swallowed.
        try {
            if (TextUtils.isEmpty(contentId)) {
                if (!clearMode) {
                    contentId = mediaInfo.detail.informations.contentId;
                } else {
                    contentId = playbackSession.detail.informations.contentId;
                }
            }
        } catch (Exception ex) {

        }

        // Level 5 and above only shows the warning, which pauses playback. Stream selection and ad
        // loading below run only for lower levels.
        if (csaLevel >= 5) {
            showCsaOccultation(csaLevel);

        } else {
            // Levels 2 to 4 show the warning that fades out and log playerPlaying with category 1
            // at position 0.
            if (csaLevel >= 2 && csaLevel < 5) {
                showCsaOccultation(csaLevel);

                logger.logEvent("playerPlaying", playbackSession, "1", 0L, null);
            }

            /**
             * Check the DRM support of the device
             */
            boolean supported = false;
            // Any exception from a missing field or a failing call in the scan ends in the generic
            // error toast below.
            try {
                final DetailResponse asset = playbackSession;
                int length = asset.detail.informations.videos.size();
                // Videos are scanned in order, and the first one that is clear or encrypted for
                // the device's DRM is used. The break after each match stops the scan, so later
                // videos are ignored.
                for (int i = 0; i < length; i++) {
                    final VideoItem item = asset.detail.informations.videos.get(i);
                    if (!TextUtils.isEmpty(item.getEncryptionType())) {
                        /**
                         * Protected stream matching the device's DRM
                         */
                        if ("drm widevine".equalsIgnoreCase(item.getEncryptionType()) && drmType == DRM_WIDEVINE
                                || "drm playready".equalsIgnoreCase(item.getEncryptionType()) && drmType == DRM_PLAYREADY) {
                            // The stream's encryption type matches the device DRM, for example drm
                            // widevine with drmType 2. Its licence URL is kept, and clearMode is
                            // cleared even when the provider had set it.
                            drmLicenseUrl = item.consoLicenceUrl;
                            clearMode = false;
                            supported = true;

                            // Asks for ads for this session. The callback rebuilds the whole
                            // queue, so any earlier queue and break events are discarded first.
                            AdLoader.loadAd(getContext(), asset, new AdTracker.AdListCallback() {
                                @Override
                                public void onResponse(ArrayList<AdBreak> adBreakList) {
                                    pendingItems.clear();
                                    preRollStart = null;
                                    preRollEnd = null;
                                    postRollStart = null;
                                    postRollEnd = null;

                                    int adBreakCount = 0;
                                    if (adBreakList != null) {
                                        adBreakCount = adBreakList.size();
                                    }

                                    // The first pass records the start and end tracking events of
                                    // the preroll and postroll breaks and counts the creatives
                                    // across all breaks.
                                    if (adBreakCount > 0) {
                                        int adCount = 0;
                                        int trackingCount;
                                        int adsCount;
                                        AdBreak adBreak;
                                        TrackingEvent trackingEvent;

                                        for (int i = 0; i < adBreakCount; i++) {
                                            adBreak = adBreakList.get(i);
                                            trackingCount = adBreak.trackingEvents.size();
                                            for (int j = 0; j < trackingCount; j++) {
                                                trackingEvent = adBreak.trackingEvents.get(j);

                                                if (adBreak.id.equals("preroll")) {
                                                    switch (trackingEvent.event) {
                                                    case "breakStart":
                                                        preRollStart = trackingEvent;
                                                        break;
                                                    case "breakEnd":
                                                        preRollEnd = trackingEvent;
                                                        break;
                                                    }
                                                } else if (adBreak.id.equals("postroll")) {
                                                    switch (trackingEvent.event) {
                                                    case "breakStart":
                                                        postRollStart = trackingEvent;
                                                        break;
                                                    case "breakEnd":
                                                        postRollEnd = trackingEvent;
                                                        break;
                                                    }
                                                }
                                            }

                                            adsCount = adBreak.ads.size();
                                            adCount = adCount + adsCount;
                                        }

                                        // The second pass turns each creative into a VideoItem
                                        // with its media URL. A preroll break without creatives
                                        // fires its tracking events at once, each at most once
                                        // thanks to its fired flag.
                                        if (adCount > 0) {
                                            ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
                                            VideoItem videoItem;
                                            AdCreative ad;
                                            for (int i = 0; i < adBreakCount; i++) {
                                                adBreak = adBreakList.get(i);
                                                adsCount = adBreak.ads.size();
                                                trackingCount = adBreak.trackingEvents.size();
                                                if (adsCount > 0) {
                                                    for (int j = 0; j < adsCount; j++) {
                                                        ad = adBreak.ads.get(j);
                                                        videoItem = new VideoItem();
                                                        videoItem.videoURL = ad.mediaUrl;
                                                        videoItem.ad = ad;
                                                        videoItems.add(videoItem);
                                                    }
                                                } else {
                                                    if (trackingCount > 0 && adBreak.id.equals("preroll")) {
                                                        for (int j = 0; j < trackingCount; j++) {
                                                            if (!adBreak.trackingEvents.get(j).fired) {
                                                                adBreak.trackingEvents.get(j).fired = true;
                                                                AdTracker.fireEvent(getContext(), adBreak.trackingEvents.get(j));
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // Creatives are split by break type, and any type
                                            // other than postroll counts as preroll. For example,
                                            // a preroll break with two ads and a postroll break
                                            // with one give the queue ad, ad, content, ad.
                                            ArrayList<VideoItem> preRollItems = new ArrayList<>();
                                            ArrayList<VideoItem> postRollItems = new ArrayList<>();
                                            int videoItemCount = videoItems.size();
                                            for (int i = 0; i < videoItemCount; i++) {
                                                VideoItem adItem = videoItems.get(i);
                                                switch (adItem.ad.breakType) {
                                                case "preroll":
                                                    preRollItems.add(adItem);
                                                    break;
                                                case "postroll":
                                                    postRollItems.add(adItem);
                                                    break;
                                                default:
                                                    preRollItems.add(adItem);
                                                    break;
                                                }
                                            }

                                            for (int i = 0; i < preRollItems.size(); i++) {
                                                pendingItems.add(preRollItems.get(i));
                                            }

                                            pendingItems.add(item);

                                            for (int i = 0; i < postRollItems.size(); i++) {
                                                pendingItems.add(postRollItems.get(i));
                                            }

                                            playItem(startTime);
                                        } else {
                                            // Breaks exist but carry no creatives, so queueAd
                                            // fires the preroll events and plays the content
                                            // alone.
                                            queueAd(item);
                                        }
                                    } else {
                                        // No ad breaks came back, so the content is queued alone.
                                        queueAd(item);
                                    }
                                }

                            });
                            break;
                        }
                        /* Clear mode */
                        else if ("clear".equalsIgnoreCase(item.getEncryptionType())) {
                            // A clear stream needs no DRM licence. The same ad handling follows,
                            // with clearMode set.
                            clearMode = true;
                            supported = true;

                            AdLoader.loadAd(getContext(), asset, new AdTracker.AdListCallback() {
                                @Override
                                public void onResponse(ArrayList<AdBreak> adBreakList) {
                                    pendingItems.clear();
                                    preRollStart = null;
                                    preRollEnd = null;
                                    postRollStart = null;
                                    postRollEnd = null;

                                    int adBreakCount = 0;
                                    if (adBreakList != null) {
                                        adBreakCount = adBreakList.size();
                                    }

                                    if (adBreakCount > 0) {
                                        int adCount = 0;
                                        int trackingCount;
                                        int adsCount;
                                        AdBreak adBreak;
                                        TrackingEvent trackingEvent;

                                        for (int i = 0; i < adBreakCount; i++) {
                                            adBreak = adBreakList.get(i);
                                            trackingCount = adBreak.trackingEvents.size();
                                            for (int j = 0; j < trackingCount; j++) {
                                                trackingEvent = adBreak.trackingEvents.get(j);

                                                if (adBreak.id.equals("preroll")) {
                                                    switch (trackingEvent.event) {
                                                    case "breakStart":
                                                        preRollStart = trackingEvent;
                                                        break;
                                                    case "breakEnd":
                                                        preRollEnd = trackingEvent;
                                                        break;
                                                    }
                                                } else if (adBreak.id.equals("postroll")) {
                                                    switch (trackingEvent.event) {
                                                    case "breakStart":
                                                        postRollStart = trackingEvent;
                                                        break;
                                                    case "breakEnd":
                                                        postRollEnd = trackingEvent;
                                                        break;
                                                    }
                                                }
                                            }

                                            adsCount = adBreak.ads.size();
                                            adCount = adCount + adsCount;
                                        }

                                        if (adCount > 0) {
                                            ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
                                            VideoItem videoItem;
                                            AdCreative ad;
                                            for (int i = 0; i < adBreakCount; i++) {
                                                adBreak = adBreakList.get(i);
                                                adsCount = adBreak.ads.size();
                                                trackingCount = adBreak.trackingEvents.size();
                                                if (adsCount > 0) {
                                                    for (int j = 0; j < adsCount; j++) {
                                                        ad = adBreak.ads.get(j);
                                                        videoItem = new VideoItem();
                                                        videoItem.videoURL = ad.mediaUrl;
                                                        videoItem.ad = ad;
                                                        videoItems.add(videoItem);
                                                    }
                                                } else {
                                                    if (trackingCount > 0 && adBreak.id.equals("preroll")) {
                                                        for (int j = 0; j < trackingCount; j++) {
                                                            if (!adBreak.trackingEvents.get(j).fired) {
                                                                adBreak.trackingEvents.get(j).fired = true;
                                                                AdTracker.fireEvent(getContext(), adBreak.trackingEvents.get(j));
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            ArrayList<VideoItem> preRollItems = new ArrayList<>();
                                            ArrayList<VideoItem> postRollItems = new ArrayList<>();
                                            int videoItemCount = videoItems.size();
                                            for (int i = 0; i < videoItemCount; i++) {
                                                VideoItem adItem = videoItems.get(i);
                                                switch (adItem.ad.breakType) {
                                                case "preroll":
                                                    preRollItems.add(adItem);
                                                    break;
                                                case "postroll":
                                                    postRollItems.add(adItem);
                                                    break;
                                                default:
                                                    preRollItems.add(adItem);
                                                    break;
                                                }
                                            }

                                            for (int i = 0; i < preRollItems.size(); i++) {
                                                pendingItems.add(preRollItems.get(i));
                                            }

                                            pendingItems.add(item);

                                            for (int i = 0; i < postRollItems.size(); i++) {
                                                pendingItems.add(postRollItems.get(i));
                                            }

                                            playItem(startTime);
                                        } else {
                                            queueAd(item);
                                        }
                                    } else {
                                        queueAd(item);
                                    }
                                }

                            });
                            break;
                        }
                    }
                }

                // No video matched the device, so nothing is queued and only a toast is shown.
                if (!supported) {
                    ToastHelper2.showTextToast(getContext(), getString(R.string.media_not_available), 1);
                }
            } catch (Exception e) {
                ToastHelper2.showTextToast(getContext(), getString(R.string.error_message), 1);
            }

            // In clear mode, the media page image replaces the argument image for the media
            // session. playItem updates the session again when the content starts.
            if (clearMode) {
                imageUrl = playbackSession.detail.informations.imageUrl;
                updateMediaSession(title, subtitle, imageUrl);
            }
        }
    }

    /**
     * Progress updates
     */
    private final Runnable progressUpdater = new Runnable() {
        // After each refresh it reposts itself for 1000 ms later. startProgressUpdates removes any
        // pending copy first, so only one loop runs.
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 1000L);
        }
    };

    protected final void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    final void startProgressUpdates() {
        stopProgressUpdates();
        handler.post(progressUpdater);
    }

    /**
     * Next-episode dialog opened by updateProgress. It is dismissed when its countdown finishes or
     * when the queue ends.
     */
    DialogFragment adDialog;

    /**
     * True while a next-item lookup is in flight, so updateProgress starts at most one at a time.
     */
    boolean adRequestPending;

    /**
     * True while the head of the queue is an ad. playItem sets it, and the logging, tracking,
     * countdown and position-saving code reads it.
     */
    boolean inAdBreak;

    /**
     * Playback queue: index 0 is what plays now. The ad callbacks rebuild it, queueAd extends it,
     * and the player listener trims it.
     */
    final ArrayList<VideoItem> pendingItems = new ArrayList<>();

    /**
     * Reset to -1 by each playItem and passed to the ad tracker with each progress report.
     */
    private int adIndex = -1;

    /**
     * Creative of the ad at the head of the queue; it keeps that value after the break ends.
     */
    AdCreative currentAd;

    /**
     * Makes the watch-next update for content in progress happen once per content start; playItem
     * clears it.
     */
    private boolean adQualityReported;

    /**
     * Break boundary events filled by the ad callback. Each fires at most once, guarded by its
     * fired flag, and is nulled after firing.
     */
    TrackingEvent preRollStart;

    TrackingEvent preRollEnd;

    TrackingEvent postRollStart;

    TrackingEvent postRollEnd;

    /**
     * Media session
     */
    private MediaSessionCompat mediaSession;

    /**
     * Kept in a field so that onDestroy can cancel the image load.
     */
    private Target mediaArtTarget;

    /**
     * Update progress
     */
    protected void updateProgress() {
        // The player's position is used first, then the underlying player's content position when
        // that is 0 or less, and 0 when there is no underlying player.
        int position = (int) player.getCurrentPosition();
        if (position <= 0) {
            position = (int) (player.exoPlayer != null ? player.exoPlayer.getContentPosition() : 0L);
        }

        // A next-item lookup starts only near the end of content, outside picture-in-picture,
        // while started is true and no lookup is pending.
        if (player.isNearEnd() && !inAdBreak && !adRequestPending && started && !ScreenUtils.isInPictureInPicture(getActivity())) {
            adRequestPending = true;
            StreamPageLoader.loadNextItem(getActivity(), pageUrl, contentId, new StreamPageLoader.Callback() {

                @Override
                public void onNotFound() {
                    adRequestPending = false;
                    started = true;
                }

                @Override
                public void onFound(final DetailPage detailPage, final Program item) {
                    adRequestPending = false;
                    started = false;

                    int remainingTime = 0;
                    // With autoplay on, the dialog gets the time left, for example 5400000 -
                    // 5370000 = 30000 ms; with autoplay off it gets 0.
                    if (AppPreferences.isAutoplayNextEpisode(getContext())) {
                        remainingTime = (int) (player.getDuration() - player.getCurrentPosition());
                    }

                    adDialog = NextEpisodeDialog.newInstance(getFragmentManager(),
                            item, remainingTime,
                            new NextEpisodeDialog.CountdownListener() {
                                @Override
                                public void onCountdownFinished() {
                                    // When the countdown ends, the stop is logged at the current
                                    // position and the next program opens from position 0 in a new
                                    // player activity.
                                    adDialog.dismiss();
                                    adDialog = null;
                                    logPlayerEvent("playerStopped", null);
                                    Intent intent = TvPlayerActivity.createVodIntent(getContext(), detailPage, item, 0L);
                                    startActivity(intent);
                                }
                            });

                    /**
                     * Publish the next program as a watch next program
                     */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        TvLauncherHelper.upsertWatchNextProgram(getContext(),
                                item.contentId,
                                item.title,
                                item.subtitle,
                                item.imageUrl,
                                item.getImageUrl(getContext(), "100x75"),
                                1);
                    }
                }
            });
        }

        if (inAdBreak) {
            if (adCountdownView != null) {
                long totalTime = 0;
                VideoItem item;
                // Adds up the durations of queued ads with the same break type as the current one,
                // each multiplied by 1000. For example, prerolls of 15 and 20 at position 5000 ms
                // give (35000 - 5000) / 1000 = 30.
                for (int i = 0; i < pendingItems.size(); i++) {
                    item = pendingItems.get(i);
                    if (item.ad != null && currentAd != null && item.ad.breakType.equals(currentAd.breakType)) {
                        totalTime = totalTime + (long) (pendingItems.get(i).ad.duration * 1000);
                    }
                }
                long remaining = (totalTime - player.getCurrentPosition()) / 1000;
                if (currentAd == null) {
                    adCountdownView.setText(null);
                } else {
                    // Postroll uses the ad-ends text and every other break type uses the
                    // program-starts text; a value of 1 or less takes the singular word.
                    switch (currentAd.breakType) {
                    case "postroll":
                        if (remaining > 1) {
                            adCountdownView.setText(getString(R.string.ad_ends_in) + " " + remaining + " secondes");
                        } else {
                            adCountdownView.setText(getString(R.string.ad_ends_in) + " " + remaining + " seconde");
                        }
                        break;
                    case "preroll":
                    default:
                        if (remaining > 1) {
                            adCountdownView.setText(getString(R.string.program_starts_in) + " " + remaining + " secondes");
                        } else {
                            adCountdownView.setText(getString(R.string.program_starts_in) + " " + remaining + " seconde");
                        }
                        break;
                    }
                }
            }

            try {
                // Ad progress is tracked only while something is queued, and tracker exceptions
                // are swallowed.
                if (pendingItems.size() > 0) {
                    AdTracker.trackProgress(getContext(), currentAd, player.getCurrentPosition(), adIndex);
                }
            } catch (Exception e) {

            }

            // From Android N the countdown is hidden in picture-in-picture; otherwise it fades in
            // over 250 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (getActivity().isInPictureInPictureMode()) {
                    hideAdCountdown();
                } else {
                    ScrollHelper.fadeIn(adCountdownView, 250, 0);
                }
            } else {
                ScrollHelper.fadeIn(adCountdownView, 250, 0);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // For example, 2000000 of 5400000 ms is about 0.37, inside the 0.33 to 0.9 range,
                // so the content is published once as a watch-next program with 0 as the last
                // argument.
                float percentWatched = (float) player.exoPlayer.getCurrentPosition() / (float) player.exoPlayer.getDuration();
                if (percentWatched >= 0.33f && percentWatched < 0.9f && !adQualityReported) {
                    adQualityReported = true;
                    TvLauncherHelper.upsertWatchNextProgram(getContext(), contentId, title, subtitle, imageUrl, null, 0);
                }
            }
        }

        try {
            // Marks the head of the queue as started on every tick, and the listener later removes
            // started items. On an empty queue the index exception is swallowed.
            pendingItems.get(0).started = true;
        } catch (Exception e) {

        }

        // Position, buffered position and duration are cast to int milliseconds for the bar.
        controlsView.updateProgress(position, (int) player.getBufferedPosition(), (int) player.getDuration());
        if (!inAdBreak) {
            // lastPosition follows content only, so ad positions never overwrite the content
            // position used in logging.
            player.lastPosition = player.getCurrentPosition();
        }
    }

    private void hideAdCountdown() {
        if (adCountdownView != null) {
            // Called when content starts, on errors and in picture-in-picture.
            ScrollHelper.fadeOut(adCountdownView, 0, 0);
        }
    }

    /**
     * Queue the content item after firing the pending preroll events
     */
    private void queueAd(VideoItem item) {
        // Used when no ad will play: the preroll start and end events still fire once each, then
        // the content is queued and played.
        if (preRollStart != null && !preRollStart.fired) {
            preRollStart.fired = true;
            AdTracker.fireEvent(getContext(), preRollStart);
            preRollStart = null;
        }

        if (preRollEnd != null && !preRollEnd.fired) {
            preRollEnd.fired = true;
            AdTracker.fireEvent(getContext(), preRollEnd);
            preRollEnd = null;
        }

        pendingItems.add(item);
        playItem(startTime);
    }

    /**
     * Play item
     */
    private void playItem(long startTime) {
        // Restarts the progress loop so that its ticks flag the new head of the queue as started.
        startProgressUpdates();

        // Saves the offset back into the field so the listener's later playItem calls reuse it.
        this.startTime = startTime;
        int size = pendingItems.size();
        adIndex = -1;
        inAdBreak = false;

        if (size > 0) {
            VideoItem item = pendingItems.get(0);

            if (item.ad != null) {
                inAdBreak = true;
                currentAd = item.ad;

                // Only .mp4 and .m3u8 ad URLs are played. Any other ad is flagged started and sent
                // through onError, which removes it and plays the next queued item.
                if (item.videoURL.endsWith(".mp4") || item.videoURL.endsWith(".m3u8")) {
                    // A break's start event fires with its first ad, once, and only for the
                    // matching break type.
                    if (preRollStart != null && !preRollStart.fired && currentAd.breakType.equals("preroll")) {
                        preRollStart.fired = true;
                        AdTracker.fireEvent(getContext(), preRollStart);
                        preRollStart = null;
                    }

                    if (postRollStart != null && !postRollStart.fired && currentAd.breakType.equals("postroll")) {
                        postRollStart.fired = true;
                        AdTracker.fireEvent(getContext(), postRollStart);
                        postRollStart = null;
                    }

                    // Ads always start at 0 and are logged with category 2.
                    player.playUrl(item.videoURL, 0L, title);
                    logger.logEvent("playerPlaying", playbackSession, "2", 0L, null);
                } else {
                    item.started = true;
                    player.listener.onError("Bad ad file extension", new Exception("Ad error"));
                }
            } else {
                // Starting the content closes any preroll break with its end event.
                if (preRollEnd != null && !preRollEnd.fired) {
                    preRollEnd.fired = true;
                    AdTracker.fireEvent(getContext(), preRollEnd);
                    preRollEnd = null;
                }

                inAdBreak = false;
                hideAdCountdown();
                adQualityReported = false;

                controlsView.liveMode = false;
                controlsView.setTitle(title, subtitle, csaLevel);
                controlsView.setNavigationEnabled(controlsView.navigationAvailable && controlsView.navigationAllowed);
                controlsView.timelineControl.reset();
                controlsView.timelineControl.liveIndicatorView.setVisibility(View.GONE);
                controlsView.timelineControl.setEnableStartAndEndIndicatorAlpha(true);
                // The raw URL is kept when it cannot be resized and resizing is not forced. The
                // result is used only to show the default thumbnail when it is empty.
                String thumbnailUrl = !ImageUrlResizer.isResizable(imageUrl) && !FeatureFlags.forceImageResize.booleanValue()
                        ? imageUrl
                        : ImageUrlResizer.resizeImageUrl(imageUrl, controlsView.getContext(), "160x90", false);
                if (TextUtils.isEmpty(thumbnailUrl)) {
                    controlsView.thumbnailImage.setImageResource(R.drawable.canal_default_list_image);
                }

                // Seeds lastPosition so a stop logged before the first tick reports the resume
                // point.
                player.lastPosition = startTime;
                // Clear streams play straight from their URL. Protected ones use the hapi call
                // with the item's JSON for that provider, and the DRM call with option, product
                // and media pack ids otherwise; only protected starts are logged here.
                if ("clear".equalsIgnoreCase(item.getEncryptionType())) {
                    player.playUrl(item.videoURL, startTime, title);
                } else {
                    if ("hapi".equalsIgnoreCase(provider)) {
                        player.playHapi(contentId, item.getJsonObject(), item, startTime, title);
                    } else {
                        player.playDrm(contentId, item.optionId, item.productId, item.mediaPackId, item.videoURL, startTime, title);
                    }

                    logger.logEvent("playerPlaying", playbackSession, "4", startTime, null);
                }

                // inAdBreak is false on this branch, so seeking is enabled and the timeline is not
                // focusable.
                controlsView.timelineControl.setSeekEnabled(!inAdBreak);
                controlsView.timelineControl.setFocusable(inAdBreak);
                if (inAdBreak) {
                    controlsView.timelineControl.requestFocus();
                }

                updateMediaSession(title, subtitle, imageUrl);
            }
        }
    }

    /**
     * Whether the last listed quality is forced instead of automatic; the controls' quality button
     * shows it.
     */
    boolean qualityHigh = false;

    /**
     * Load CSA black view
     */
    protected final void showCsaOccultation(int csaLevel) {
        // Shown only when playback starts from the beginning, so any resume position above 0 skips
        // the warning. The player's overlay is shown while it is up.
        if (startTime <= 0 && csaLevel >= 2) {
            if (player.overlayView != null) {
                player.overlayView.setVisibility(View.VISIBLE);
            }

            csaView.setFocusable(false);
            csaView.iconView.setImageDrawable(null);
            csaView.messageView.setAllCaps(false);
            csaView.titleView.setTypeface(SpanUtils.typefaceBold);
            // Levels 2, 3 and 4 use the matching age title with 10, 12 or 16 as the message
            // argument, level 5 uses the 18 texts, and any other level blanks both texts.
            switch (csaLevel) {
            case 2:
                csaView.titleView.setText(csaView.context.getString(R.string.csa_title_10));
                csaView.messageView.setText(csaView.context.getString(R.string.csa_message_age, "10"));
                csaView.messageView.setAllCaps(false);
                break;
            case 3:
                csaView.titleView.setText(csaView.context.getString(R.string.csa_title_12));
                csaView.messageView.setText(csaView.context.getString(R.string.csa_message_age, "12"));
                csaView.messageView.setAllCaps(false);
                break;
            case 4:
                csaView.titleView.setText(csaView.context.getString(R.string.csa_title_16));
                csaView.messageView.setText(csaView.context.getString(R.string.csa_message_age, "16"));
                csaView.messageView.setAllCaps(false);
                break;
            case 5:
                csaView.titleView.setText(csaView.context.getString(R.string.csa_title_18));
                csaView.messageView.setText(csaView.context.getString(R.string.csa_message_18));
                csaView.messageView.setAllCaps(false);
                break;
            default:
                csaView.titleView.setText("");
                csaView.messageView.setText("");
                break;
            }
            csaView.setVisibility(View.VISIBLE);

            /**
             * Display animation
             */
            if (csaLevel < 5) {
                // For example, a configured csaDuration of 3000 ms starts a 400 ms fade to
                // transparent after 4000 ms. The player's overlay is hidden right away, without
                // waiting for the fade.
                long delay = ConfigHolder.getAccount(getContext()).player.csaDuration + 1000;
                csaView.animate()
                        .alpha(0.0F)
                        .setDuration(400L)
                        .setStartDelay(delay)
                        .setListener(null);

                if (player.overlayView != null) {
                    player.overlayView.setVisibility(View.GONE);
                }
            } else {
                // Level 5 and above pauses without forcing the controls and gives the warning
                // focus so the remote lands on it.
                pausePlayback(false);
                csaView.setFocusable(true);
                csaView.requestFocus();
            }
        }
    }

    /**
     * Update media session
     */
    protected final void updateMediaSession(String mediaTitle, String mediaSubtitle, String mediaImage) {
        final MediaMetadataCompat.Builder metadata = new MediaMetadataCompat.Builder();

        // The subtitle fills the artist, display subtitle and description keys; the same builder
        // gets the artwork later.
        metadata.putString(MediaMetadataCompat.METADATA_KEY_TITLE, mediaTitle);
        metadata.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mediaSubtitle);
        metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mediaSubtitle);
        metadata.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, mediaSubtitle);

        // The session is created on first use and reused afterwards. Its play and pause callbacks
        // call the same methods as the remote keys, and its session activity points at the player
        // activity.
        if (mediaSession == null) {
            if (mediaSession == null) {
                mediaSession = new MediaSessionCompat(getActivity(), "myCanal");
                mediaSession.setCallback(new MediaSessionCompat.Callback() {
                    @Override
                    public void onPlay() {
                        resumePlayback();
                    }

                    @Override
                    public void onPause() {
                        pausePlayback(true);
                    }
                });

                mediaSession.setFlags(
                        MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

                mediaSession.setActive(true);

                Intent mediaButtonIntent = new Intent(getActivity(), TvPlayerActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mediaSession.setSessionActivity(pendingIntent);
            }
        }

        // With an image, the metadata is published when the bitmap loads, with the artwork, or
        // when loading fails, without it. Without an image it is published at once.
        if (!TextUtils.isEmpty(mediaImage)) {
            mediaArtTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    metadata.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);
                    mediaSession.setMetadata(metadata.build());
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    mediaSession.setMetadata(metadata.build());
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            Picasso.with(getContext())
                    .load(mediaImage)
                    .into(mediaArtTarget);
        } else {
            mediaSession.setMetadata(metadata.build());
        }
    }
}
