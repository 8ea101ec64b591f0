/*
 * Plays live TV channels on a TV device, driving the player and controls view it gets from
 * TvPlayerFragment. The arguments give a starting program, an optional click action and a
 * start-over flag. loadMedia picks a click action: the argument, a cached one, or one looked up in
 * an authentication response. playProgramAt then fetches the channel's schedule over the network,
 * binds it to the controls and loads the stream. The shared programs list and currentProgram then
 * follow the playback time through playItem, the once-a-second liveProgressUpdater and
 * updateOccultation, while remote keys zap, seek, or collect channel digits.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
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
import com.pelvenix.android.tv.ui.TvTimelineControlView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.ResponseBody;
import retrofit2.Response;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TvLiveFragment extends TvPlayerFragment {

    static final String TAG = TvLiveFragment.class.getSimpleName();
    /**
     * Click action taken from the authentication response's tree under a live TV entry. Once set,
     * later loadMedia calls reuse it instead of authenticating again.
     */
    AppLink liveClickAction;
    /**
     * Schedule of the current channel. It is replaced as a whole when a new channel's programs
     * response is parsed and cleared when no programs URL is configured. playItem, the progress
     * updater, the CSA view and the start-over dialog all read this same list.
     */
    ArrayList<ChannelModel.Program> programs = new ArrayList<>();
    /**
     * Set by the channel and skip keys so that the next programs response shows the controls as if
     * the channel had been selected. It is reset as soon as that response is bound.
     */
    boolean remoteKeyPressed = false;
    /**
     * Program whose data is bound to the controls. It is set from the arguments and by
     * playProgramAt, and moved forward by playItem and the progress updater as playback time
     * passes.
     */
    ChannelModel.Program currentProgram;
    /**
     * Pending schedule request, shared by onStart and playProgramAt. It is released when the
     * request completes or fails, and again in onDestroy.
     */
    Subscription programsSubscription;
    Subscription authSubscription;
    private AppLink initialClickAction;
    /**
     * When true, the first playback starts at the program's start time instead of 0.
     */
    private boolean startOver;
    /**
     * Channel whose schedule was last requested, starting at 0. A program on this same channel
     * only seeks and rebinds instead of reloading. A failed request resets it to 0 so the next
     * attempt reloads.
     */
    private int currentChannelId;
    // numeric channel change
    private TextView channelNumberText;
    /**
     * Rebuilt each time playback starts from the schedule loaded at that moment. It is dismissed
     * together with the other dialogs.
     */
    private StartOverDialog programPickerDialog;
    private StartOverDialog.StartOverListener pickerListener;
    /**
     * Child list of channels. Its listener routes choices back into playProgramAt, and the channel
     * keys ask it to zap.
     */
    private PlayerZapFragment programsListFragment;

    /**
     * Stores the three values under the keys that readArguments reads back. A null program or
     * click action is stored as given.
     */
    public static TvLiveFragment newInstance(ChannelModel.Program program, AppLink clickAction, boolean startOver) {
        TvLiveFragment fragment = new TvLiveFragment();
        Bundle args = new Bundle();
        args.putParcelable("argument_program", program);
        args.putParcelable("argument_on_click", clickAction);
        args.putBoolean("argument_start_over", startOver);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialChannel is read from currentProgram after this call returns. Whatever
        // currentProgram holds at that point becomes the list's starting channel.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        programsListFragment = PlayerZapFragment.newInstance();
        programsListFragment.listener = new PlayerZapFragment.ChannelListener() {
            @Override
            public void onChannelSelected(ChannelModel.Program channel) {
                // multi-live setup entries open the multi-live dialog
                if ("multiliveSetup".equals(channel.action)) {
                    // Setup entries open the multi-live dialog instead of playing. The list is
                    // hidden in both branches.
                    MultiLiveDialog.newInstance(getFragmentManager(), channel.multiliveId, true);
                } else {
                    playProgramAt(channel, 0, false);
                }
                controlsLayout.setProgramsListVisibility(false);
            }

            @Override
            public void onChannelZapped(ChannelModel.Program channel, boolean withTime) {
                // Zapping ignores setup entries completely and leaves the list open for them. With
                // withTime the program plays from its start time; otherwise it gets 0, which
                // playProgramAt logs as the current time.
                if (!"multiliveSetup".equals(channel.action)) {
                    long startsAt = withTime ? channel.getStartTime() : 0;
                    playProgramAt(channel, startsAt, false);
                    controlsLayout.setProgramsListVisibility(false);
                }
            }
        };
        programsListFragment.initialChannel = currentProgram;
        // replace removes any fragment already in the container, so recreating the view does not
        // stack several lists.
        fm.beginTransaction().replace(R.id.tv_live_programs_fragment, programsListFragment).commit();

        controlsLayout = (TvPlayerControlsLayout) rootView.findViewById(R.id.tv_media_controller);

        pickerListener = new StartOverDialog.StartOverListener() {
            @Override
            public void onProgramSelected(ChannelModel.Program item) {
                // A program picked in the start-over dialog replays from its beginning.
                // channelSelected is false, so on the same channel the controls are not forced
                // visible.
                playProgramAt(item, item.getStartTime(), false);
            }

            @Override
            public void onDismiss() {
                // Restarts the controls' auto-hide once the dialog closes.
                controlsView.scheduleHideControls(true);
            }
        };

        // numeric channel change
        channelNumberText = (TextView) rootView.findViewById(R.id.tv_live_channel_number);
        channelNumberText.setTypeface(SpanUtils.typefaceDefault);

        return rootView;
    }

    @Override
    public void onPause() {
        // Removing the pending post stops the once-a-second chain while paused. onResume posts it
        // again.
        handler.removeCallbacks(liveProgressUpdater);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // schedule progress updater
        handler.post(liveProgressUpdater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Acts only when the starting program has rights. If that program is not yet available, or
        // its cached channel has start-over disabled, this fetches the schedule, and any response
        // moves the timeline to now and sends the player live.
        if (currentProgram != null && currentProgram.rights != null) {
            boolean isFutureProgram = !currentProgram.rights.isAvailable();
            ChannelInfo2 channel = CacheManager.getInstance(getContext()).cache
                    .getChannelById(currentProgram.channelId);
            if (isFutureProgram
                    || (channel != null && !channel.startOverEnabled)) {
                int channelId = currentProgram.channelId;
                StartConfig config = ConfigHolder.getConfig(getContext());
                if (config == null
                        || config.urls == null
                        || TextUtils.isEmpty(config.urls.programsUrl)) {
                    // no programs url configured
                    programs.clear();
                    return;
                }
                // The channel id fills the {0} placeholder, e.g. a template ending in /{0} becomes
                // /42 for channel 42.
                String url = config.urls.programsUrl.replace("{0}", String.valueOf(channelId));
                Observable observable =
                        ApiServices.getCanalService(getContext()).getPrograms(url)
                                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

                programsSubscription = observable.subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        // The response content is not parsed here. playItem searches whatever
                        // programs already holds and moves the timeline only if the current time
                        // falls inside one of those programs.
                        playItem(System.currentTimeMillis());
                        if (player != null) {
                            player.goLive();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        RxUtils.unsubscribeQuietly(programsSubscription);
                    }

                    @Override
                    public void onError(Throwable e) {
                        RxUtils.unsubscribeQuietly(programsSubscription);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both requests are released so that their callbacks cannot reach views after the fragment
        // is destroyed.
        RxUtils.unsubscribeQuietly(programsSubscription);
        RxUtils.unsubscribeQuietly(authSubscription);
        super.onDestroy();
    }

    @Override
    public final boolean onBackPressed() {
        // Back first closes the programs list and consumes the event. Only when the list is closed
        // does the superclass handle back.
        if (controlsLayout.isProgramsListEnabled()) {
            controlsLayout.setProgramsListVisibility(false);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public final void hideControls() {
        // Hiding also closes the programs list first. The player controls are hidden only on a
        // later call.
        if (controlsLayout.isProgramsListEnabled()) {
            controlsLayout.setProgramsListVisibility(false);
        } else {
            super.hideControls();
        }
    }

    @Override
    protected final void loadMedia() {
        // Captured now, so the authentication callback plays the program that was current when
        // loading began, even if currentProgram changes meanwhile. The click action is chosen in
        // order: the argument, then the cached live action, else one found by authenticating.
        final ChannelModel.Program program = currentProgram;
        AppLink clickAction = initialClickAction;
        if (clickAction != null) {
            playProgram(program, clickAction);
        } else if (liveClickAction != null) {
            playProgram(program, liveClickAction);
        } else {
            String token = PassUrlBuilder.buildUrl(getContext());
            Observable observable =
                    ApiServices.getCanalService(getContext()).getAuthenticate(token)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .map(new Func1() {
                                @Override
                                public Object call(Object o) {
                                    AuthInfo authInfo = (AuthInfo) o;
                                    authInfo.requireToken();
                                    return authInfo;
                                }
                            });

            authSubscription = observable.subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    AuthInfo authInfo = (AuthInfo) o;
                    // Takes the first tree entry named Live TV or LiveTV, ignoring case. With no
                    // match, liveClickAction becomes null and the next loadMedia authenticates
                    // again. A null authInfo keeps the previous action.
                    if (authInfo != null) {
                        AppLink found = null;
                        int count = authInfo.arborescence.size();
                        for (int i = 0; i < count; i++) {
                            ContentItem item = authInfo.arborescence.get(i);
                            if (!TextUtils.isEmpty(item.displayName)
                                    && (item.displayName.equalsIgnoreCase("Live TV") || item.displayName
                                    .equalsIgnoreCase("LiveTV"))) {
                                found = item.onClick;
                                break;
                            }
                        }
                        liveClickAction = found;
                    }
                    // Runs even when no entry matched, in which case the program plays with a null
                    // click action.
                    playProgram(program, liveClickAction);
                }

                @Override
                public void onCompleted() {
                    RxUtils.unsubscribeQuietly(authSubscription);
                }

                @Override
                public void onError(Throwable e) {
                    // A failed authentication only releases the subscription; nothing plays.
                    RxUtils.unsubscribeQuietly(authSubscription);
                }
            });
        }
    }

    @Override
    protected final void readArguments(Bundle args) {
        currentProgram = args.getParcelable("argument_program");
        initialClickAction = args.getParcelable("argument_on_click");
        startOver = args.getBoolean("argument_start_over");
    }

    @Override
    @LayoutRes
    protected final int getLayoutId() {
        return R.layout.fragment_player_tv_live;
    }

    @Nullable
    @Override
    protected final FrameLayout createOverlay(View rootView) {
        // The overlay starts disabled, fully transparent and invisible.
        final FrameLayout overlayLayout = (FrameLayout) rootView.findViewById(R.id.player_tv_live_overlay);
        overlayLayout.setEnabled(false);
        overlayLayout.setAlpha(0);
        overlayLayout.setVisibility(View.INVISIBLE);
        return overlayLayout;
    }

    @Override
    protected final void onPlaybackStarted() {
        // Builds the start-over dialog from the programs list and whether the current channel is
        // HD. currentProgram must be non-null when playback starts.
        boolean isHd = CacheManager.getInstance(getContext()).cache.isHd(currentProgram.channelId);
        programPickerDialog =
                StartOverDialog.newInstance(getFragmentManager(), isHd, programs, pickerListener);
    }

    @Override
    protected final void seekToStart() {
        // The progress timestamp is moved before seeking so that the timeline and the player
        // agree. Setting userSeeking stops updateProgress from advancing the bar until the
        // controls reset it.
        long timestamp = currentProgram.getStartTime();
        controlsView.setLiveProgressTimestamp(timestamp);
        player.seekTo(getContext(), timestamp);
        logPlayerEventWithTime("beginPgBtPressed", timestamp);
        controlsView.userSeeking = true;
    }

    @Override
    protected final void showAudioTracks() {
        subtitleDialog = PlayerDetailDialog.newInstance(getFragmentManager(), currentProgram,
                new PlayerDetailDialog.DetailDismissListener() {
                    @Override
                    public void onDismiss() {
                        controlsView.scheduleHideControls(true);
                    }
                });
    }

    @Override
    protected final void onPlaybackEnded() {
        // The live position is the wall clock minus the player's live delay, e.g. a 30000 ms delay
        // at 12:00:00 puts the timeline at 11:59:30. The skip-forward key reuses this path. After
        // going live, the live button is disabled unless start-over is available.
        long timestamp = System.currentTimeMillis() - ExoplayerFragment.getLiveDelay(getContext());
        playItem(timestamp);
        player.goLive();
        controlsView.requestFocus();
        logPlayerEventWithTime("liveBtPressed", timestamp);
        if (!controlsView.getHasStartOver()) {
            controlsView.setLiveButtonEnabled(false);
        }
        controlsView.userSeeking = true;
    }

    @Override
    protected final void seekTo(long timestamp) {
        player.seekTo(getContext(), timestamp);
    }

    @Override
    protected final void updateProgress() {
        // When both program bounds are set, each call adds one update interval to the seek bar,
        // e.g. progress 60000 with step 1000 becomes 61000 and the indicator shows programStart +
        // 61000. If either bound is unset, the timeline resets. The secondary progress marks the
        // live edge.
        TvPlayerControlsView controls = controlsView;
        try {
            if (!controls.userSeeking) {
                TvTimelineControlView timeline = controls.timelineControl;
                long startTime = controls.programStart;
                long endTime = controls.programEnd;
                int liveNowProgress = controls.getLiveNowProgress();
                int step = controls.updateInterval;
                if (!TvTimelineControlView.isUnsetTimestamp(startTime) && !TvTimelineControlView.isUnsetTimestamp(endTime)) {
                    int progress = step + timeline.seekBarView.getProgress();
                    timeline.seekBarView.setProgress(progress);
                    timeline.currentIndicator.setTimestamp(startTime + progress);
                } else {
                    timeline.reset();
                }
                timeline.seekBarView.setSecondaryProgress(liveNowProgress);
            } else {
                // user is seeking: retry shortly
                controls.handler.removeCallbacks(controls.resetSeekingRunnable);
                controls.handler.postDelayed(controls.resetSeekingRunnable, 200L);
            }
        } catch (Exception e) {
            // progress refresh is best effort
        }
        // update player time shift progress
        player.liveTimestamp = controlsView.getLiveProgressTimestamp();
    }

    @Override
    public final void handleKeyEvent(KeyEvent event) {
        if (keysBlocked) {
            return;
        }
        switch (event.getKeyCode()) {
            //numeric channel keys
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                // Keys are blocked for 200 ms after each digit. Only the first digit starts the
                // 2-second timer and later digits do not extend it, so the timer counts from the
                // first digit.
                blockKeysFor(200);
                if (!channelSwitchPending) {
                    channelSwitchPending = true;
                    handler.postDelayed(channelSwitchRunnable, 2000);
                }
                int numberLength = channelNumberLength();
                // Digits after the third are dropped, e.g. pressing 1, 2, 3, 4 shows 123.
                if (numberLength < 3) { // channel numbers have at most 3 digits
                    String number;
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_1:
                            number = "1";
                            break;
                        case KeyEvent.KEYCODE_2:
                            number = "2";
                            break;
                        case KeyEvent.KEYCODE_3:
                            number = "3";
                            break;
                        case KeyEvent.KEYCODE_4:
                            number = "4";
                            break;
                        case KeyEvent.KEYCODE_5:
                            number = "5";
                            break;
                        case KeyEvent.KEYCODE_6:
                            number = "6";
                            break;
                        case KeyEvent.KEYCODE_7:
                            number = "7";
                            break;
                        case KeyEvent.KEYCODE_8:
                            number = "8";
                            break;
                        case KeyEvent.KEYCODE_9:
                            number = "9";
                            break;
                        default: // KEYCODE_0
                            number = "0";
                    }
                    channelNumberText.setText(channelNumberText.getText() + number);
                }
                break;
            // change channel buttons
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                // Dialogs close first. remoteKeyPressed makes the programs response for the new
                // channel show the controls. Channel up passes true to zapToAdjacentChannel and
                // channel down passes false.
                dismissDialogs();
                remoteKeyPressed = true;
                programsListFragment.zapToAdjacentChannel(currentProgram, true);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                dismissDialogs();
                remoteKeyPressed = true;
                programsListFragment.zapToAdjacentChannel(currentProgram, false);
                break;
            case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:
                dismissDialogs();
                remoteKeyPressed = true;
                // Skip forward reuses the go-live path, including its event log.
                onPlaybackEnded();
                break;
            case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
                dismissDialogs();
                remoteKeyPressed = true;
                // Skip backward reuses the jump to the program start.
                seekToStart();
                break;
            default:
                super.handleKeyEvent(event);
        }
    }

    /**
     * Returns 0 when reading the text throws, so digit entry can continue.
     */
    private int channelNumberLength() {
        try {
            return channelNumberText.getText().length();
        } catch (Exception e) {
            ErrorUtils.logError(e);
        }
        return 0;
    }

    @Override
    protected final void rewind(KeyEvent event) {
        // Rewinding is allowed when there is a current program and either it has no rights, or its
        // rights are seekable and its channel is HD. userSeeking is set even when rewinding is
        // refused.
        boolean canRewind = (currentProgram != null);
        if (canRewind && currentProgram.rights != null) {
            canRewind = currentProgram.rights.isSeekable()
                    && CacheManager.getInstance(getContext()).cache.isHd(currentProgram.channelId);
        }
        if (canRewind) {
            int skipAmount = getSkipAmount(event);
            controlsLayout.setPlayerControlsVisibility(true);
            // Steps back by getSkipAmount from the timeline position, e.g. 12:10:00 with a 30000
            // ms skip targets 12:09:30.
            long timestamp = controlsView.getLiveProgressTimestamp() - skipAmount;
            playItem(timestamp);
            player.seekTo(getContext(), timestamp);
            logPlayerEventWithTime("backwardBtPressed", timestamp);
        }
        controlsView.userSeeking = true;
    }

    @Override
    protected final void fastForward(KeyEvent event) {
        boolean canFastForward = (currentProgram != null);
        if (canFastForward && currentProgram.rights != null) {
            canFastForward = currentProgram.rights.isSeekable()
                    && CacheManager.getInstance(getContext()).cache.isHd(currentProgram.channelId);
        }
        if (canFastForward) {
            int skipAmount = getSkipAmount(event);
            controlsLayout.setPlayerControlsVisibility(true);
            long timestamp = controlsView.getLiveProgressTimestamp() + skipAmount;
            // The timeline is capped at the live position, while seekTo receives the uncapped
            // value. For example, with live at 12:00:00 and a target of 12:00:20, the timeline is
            // placed at 12:00:00.
            long now = System.currentTimeMillis() - ExoplayerFragment.getLiveDelay(getContext());
            playItem(timestamp <= now ? timestamp : now);
            player.seekTo(getContext(), timestamp);
            logPlayerEventWithTime("forwardBtPressed", timestamp);
        }
        controlsView.userSeeking = true;
    }

    @Override
    protected final void dismissDialogs() {
        // Only a start-over dialog that is currently visible is animated away. The superclass then
        // closes its own dialogs.
        if (programPickerDialog != null && programPickerDialog.isVisible()) {
            programPickerDialog.dismissWithAnimation();
        }
        super.dismissDialogs();
    }

    @Override
    protected final void logPlayerEvent(@NonNull String event, @Nullable String programJson) {
        // Uses the controls' timestamp when it is positive, otherwise the player's stored live
        // timestamp.
        logger.trackProgramEvent(event, currentProgram, controlsView.getLiveProgressTimestamp() > 0
                        ? controlsView.getLiveProgressTimestamp() :
                        player.liveTimestamp,
                programJson);
    }

    @Override
    protected final void logPlayerEventWithTime(@NonNull String event, long timestamp){
        // Only the event name and timestamp vary between calls; the other arguments are fixed.
        logger.logTimedEvent(event, "5", "6", timestamp, true);
    }

    private void playProgram(ChannelModel.Program channel, AppLink clickAction) {
        // Hands the click action to the list. Playback then starts at the program start when
        // startOver was requested, else at 0. channelSelected is true, so the controls are shown.
        programsListFragment.setClickItem(clickAction);
        playProgramAt(channel, startOver ? channel.getStartTime() : 0, true);
    }

    private void playProgramAt(
            final ChannelModel.Program channel, final long timestamp, final boolean channelSelected) {
        // log player event
        logger.trackProgramEvent("playerPlaying", channel,
                timestamp > 0 ? timestamp : System.currentTimeMillis(), null);

        // store current channel program
        currentProgram = channel;
        // A new channel loads its schedule and then its stream; the same channel only seeks and
        // rebinds. currentChannelId is updated before the request, so a second call for this
        // channel while the request is pending takes the seek path.
        if (currentChannelId != channel.channelId) {
            currentChannelId = channel.channelId;
            StartConfig config = ConfigHolder.getConfig(getContext());
            if (config == null
                    || config.urls == null
                    || TextUtils.isEmpty(config.urls.programsUrl)) {
                // no programs url configured
                programs.clear();
            } else {
                stopProgressUpdates();
                String url = config.urls.programsUrl.replace("{0}", String.valueOf(channel.channelId));
                Observable observable =
                        ApiServices.getCanalService(getContext()).getPrograms(url)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread());

                programsSubscription = observable.subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        Response response = (Response) o;
                        try {
                            // get string content
                            ResponseBody programsJson = (ResponseBody) response.body();
                            // string() reads the whole body. An IOException skips everything
                            // below, leaving the previous programs and bindings in place.
                            String jsonString = programsJson.string();
                            // process jsons
                            ChannelModel model = new RecordParser(channel.channelId, jsonString);
                            programs.clear();
                            programs.addAll(model.getPrograms());
                            // bind program data
                            boolean forward = channelSelected || remoteKeyPressed;
                            remoteKeyPressed = false;
                            ChannelManager cache = CacheManager.getInstance(getContext()).cache;
                            boolean needsCount = ChannelManager.noneAiring(programs);
                            bindProgram(channel, timestamp, forward);
                            boolean isHdChannel = cache.isHd(channel.channelId);

                            // update the start over controls
                            TvPlayerControlsView controls = controlsView;
                            // Start-over needs an HD channel and a false needsCount. Seeking, the
                            // previous button and the timeline also need seekable rights, which
                            // count as present when the current program has no rights.
                            boolean startOverEnabled = isHdChannel && !needsCount;
                            ChannelModel.Program current = currentProgram;
                            controls.hasLiveEdge = true;
                            if (current != null && current.rights != null) {
                                controls.hasLiveEdge = current.rights.isSeekable();
                            }
                            controls.hasStartOver = startOverEnabled;
                            if (controls.startOverButton != null) {
                                if (startOverEnabled) {
                                    controls.startOverButton.setImageResource(R.drawable.tv_player_start_over_on);
                                } else {
                                    controls.startOverButton.setImageResource(R.drawable.tv_player_start_over_off);
                                }
                            }
                            if (controls.previousButton != null) {
                                controls.setButtonEnabled(controls.previousButton,
                                        startOverEnabled && controls.hasLiveEdge);
                            }
                            // Live and forward buttons start disabled each time a new channel's
                            // schedule is bound.
                            if (controls.liveButton != null) {
                                controls.setLiveButtonEnabled(false);
                            }
                            if (controls.forwardButton != null) {
                                controls.setButtonEnabled(controls.forwardButton, false);
                            }
                            controls.setSeekEnabled(startOverEnabled && controls.hasLiveEdge);
                            controls.timelineControl.setEnabled(startOverEnabled && controls.hasLiveEdge);

                            // The stream is loaded only after the controls are configured, with
                            // the same timestamp passed into playProgramAt.
                            player.loadChannel(String.valueOf(channel.channelId), timestamp, false);
                            // Analytics tags are sent only when the parsed model has any.
                            if (!model.tags.isEmpty()) {
                                OmnitureTracker.track(model.tags);
                            }
                        } catch (IOException e) {
                            // unreadable response body: keep the current state
                        }
                    }

                    @Override
                    public void onCompleted() {
                        RxUtils.unsubscribeQuietly(programsSubscription);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Forgets the channel only if no other channel was requested since.
                        // Retrying the same channel then reloads its schedule instead of just
                        // seeking.
                        if (currentChannelId == channel.channelId) {
                            currentChannelId = 0;
                        }
                        RxUtils.unsubscribeQuietly(programsSubscription);
                    }
                });
            }
        } else {
            // Same channel: the stream stays loaded and only the position and the bound program
            // data change.
            player.seekTo(getContext(), timestamp);
            bindProgram(channel, timestamp, channelSelected);
        }
        // Set on both paths, so the seek bar waits for the controls to reset seeking before
        // advancing again.
        controlsView.userSeeking = true;
    }

    /**
     * updateOccultation must run first, because it sets player.occultationActive, which the
     * forceShow check reads. Controls are shown with auto-hide only when forced and no overlay is
     * active; otherwise they are hidden at once.
     */
    final void bindProgram(ChannelModel.Program channel, long timestamp, boolean forceShow) {
        updateOccultation(channel);
        controlsView.setProgramData(channel.channelId,
                channel.getStartTime(), channel.getEndTime(),
                channel.getTitle(), channel.getSubtitle(), channel.getType());
        // set current live progress position
        controlsView.setLiveProgressTimestamp(timestamp);
        // ensure controls layout / seekbar is visible
        if (forceShow && !player.occultationActive) {
            controlsLayout.setPlayerControlsVisibility(true);
            controlsView.scheduleHideControls(true);
        } else {
            controlsLayout.setPlayerControlsVisibility(false);
            controlsView.scheduleHideControls(false);
        }
        updateProgramInfo(channel);
    }

    private void updateProgramInfo(ChannelModel.Program channel) {
        // An empty title, or one containing the marker string tested here, falls back to the
        // cached channel's name and subtitle. That fallback applies only if the channel is cached.
        String title = channel.getTitle();
        String episodeTitle = channel.getSubtitle();
        if (TextUtils.isEmpty(title) || (!TextUtils.isEmpty(title) && title.toLowerCase().contains(
                "zzzz"))) {
            ChannelInfo2 info2 =
                    CacheManager.getInstance(getContext()).cache.getChannelById(channel.channelId);
            if (info2 != null) {
                title = info2.name;
                episodeTitle = info2.subtitle;
            }
        }

        String imageUrl = null;
        // A positive program id with a usable title gets a poster URL made of the poster endpoint,
        // the id and a slash. Otherwise the channel logo is used at 427x240 when resizable, and
        // otherwise the image is null.
        if (channel.id > 0 && !(TextUtils.isEmpty(channel.getTitle())) && !channel.getTitle().toLowerCase()
                .contains("zzzz")) {
            imageUrl = getResources().getString(R.string.endpoint_poster) + channel.id + "/";
        } else {
            ChannelManager channelManager = CacheManager.getInstance(getContext()).cache;
            String channelUrl = channelManager.getLogoById(channel.channelId);
            if (ImageUrlResizer.isResizable(channelUrl)) {
                imageUrl =
                        ImageUrlResizer.resizeImageUrl(channelUrl, getContext(), "427x240", true);
            }
        }
        updateMediaSession(title, episodeTitle, imageUrl);
    }

    // update the program progress bar timeline
    private void playItem(long timestamp) {
        // Finds the first program whose half-open range [start, end) holds the timestamp, e.g.
        // with 10:00-11:00 and 11:00-12:00, a time of 11:00 picks the second. With no match
        // nothing changes, not even the progress timestamp.
        for (int i = 0, size = programs.size(); i < size; i++) {
            ChannelModel.Program program = programs.get(i);
            if (program != null) {
                long startMs = program.getStartTime();
                long endMs = program.getEndTime();

                if (startMs <= timestamp && timestamp < endMs) {
                    updateOccultation(program);
                    stopProgressUpdates();

                    // Controls are rebound only when the program changes; the timestamp is updated
                    // in both cases.
                    if (currentProgram.id != program.id) {
                        // the timestamp falls into another program
                        currentProgram = program;
                        controlsView.setProgramData(program.channelId,
                                startMs, endMs,
                                program.getTitle(), program.getSubtitle(), program.getType());
                    }
                    // set current live progress position
                    controlsView.setLiveProgressTimestamp(timestamp);
                    return;
                }
            }
        }
    }

    // shows or hides the CSA occultation for the program, returns whether it is shown
    private boolean updateOccultation(ChannelModel.Program program) {
        // A replay restriction needs both the program's CSA flag and a CSA-enabled cached channel.
        // A program without rights has none of the three flags.
        boolean thisReplay, thisCopyr, thisIsNotYet;

        if (program != null) {
            if (program.rights != null) {
                ChannelManager cache = CacheManager.getInstance(getContext()).cache;
                boolean csaEnabled = cache.getChannelById(program.channelId) != null
                        && cache.getChannelById(program.channelId).csaEnabled;

                thisReplay = program.rights.hasCsaRestriction() && csaEnabled;
                thisCopyr = program.rights.isCopyrightRestricted();
                thisIsNotYet = !program.rights.isAvailable();
            } else {
                thisReplay = false;
                thisCopyr = false;
                thisIsNotYet = false;
            }

            boolean zzzzCheck =
                    !TextUtils.isEmpty(program.getTitle()) && program.getTitle().toLowerCase().contains("zzzz");

            player.occultationActive = thisCopyr || ((thisIsNotYet || thisReplay)
                    && !zzzzCheck
                    && !TextUtils.isEmpty(program.getTitle()));

            if (player.occultationActive) {
                // The replay overlay takes priority when a program is both replay-restricted and
                // not yet available.
                if (thisReplay) {
                    if (player.occultationOverlay != null) {
                        player.occultationOverlay.setVisibility(View.VISIBLE);
                    }
                    final CsaOccultationView csa = csaView;
                    ArrayList<ChannelModel.Program> channelPrograms = programs;
                    if (program != null) {
                        csa.channelName = CacheManager.getInstance(csa.getContext()).cache
                                .getTitleById(program.channelId);
                        // The CSA view gets the same list object that this fragment keeps
                        // updating.
                        csa.programs = channelPrograms;
                        csa.titleView.setTypeface(SpanUtils.typefaceDefault);
                        csa.titleView.setText(csa.resources.getString(R.string.live_replay_restricted_title));
                        String message = csa.resources.getString(R.string.live_replay_restricted_message, csa.channelName);
                        csa.messageView.setText(message);
                        // A positive program id loads the poster from the endpoint; otherwise the
                        // channel logo is loaded. In both cases there is no fade and the image is
                        // fit to the view.
                        if (program.id > 0L) {
                            RequestCreator request = Picasso.with(csa.getContext()).load(
                                    csa.resources.getString(R.string.endpoint_poster) + program.id + "/");
                            request.noFade();
                            request.fit().into(csa.imageView, null);
                        } else {
                            RequestCreator request = Picasso.with(csa.getContext()).load(
                                    CacheManager.getInstance(csa.getContext()).cache.getLogoById(program.channelId));
                            request.noFade();
                            request.fit().into(csa.imageView, null);
                        }
                        // The handler and refresh runnable are created on first use and reused.
                        // Each post asks the view to redraw on a later pass of the main loop.
                        if (csa.handler == null) {
                            csa.handler = new Handler();
                        }
                        if (csa.refreshRunnable == null) {
                            csa.refreshRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    csa.invalidate();
                                }
                            };
                        }
                        csa.handler.post(csa.refreshRunnable);
                    }
                    csaView.setAlpha(1F);
                    csaView.setVisibility(View.VISIBLE);
                } else if (thisIsNotYet) {
                    if (player.occultationOverlay != null) {
                        player.occultationOverlay.setVisibility(View.VISIBLE);
                    }
                    CsaOccultationView csa = csaView;
                    csa.titleView.setTypeface(SpanUtils.typefaceSecondary);
                    csa.titleView.setText(csa.resources.getString(R.string.live_not_yet_title));
                    csa.messageView.setText(csa.resources.getString(R.string.live_not_yet_message));
                    // Unlike the replay message, the not-yet message is shown in capitals with the
                    // secondary typeface.
                    csa.messageView.setAllCaps(true);
                    if (program.id > 0L) {
                        RequestCreator request = Picasso.with(csa.getContext()).load(
                                csa.resources.getString(R.string.endpoint_poster) + program.id + "/");
                        request.noFade();
                        request.fit().into(csa.imageView, null);
                    } else {
                        RequestCreator request = Picasso.with(csa.getContext()).load(
                                CacheManager.getInstance(csa.getContext()).cache.getLogoById(program.channelId));
                        request.noFade();
                        request.fit().into(csa.imageView, null);
                    }
                    csaView.setAlpha(1F);
                    csaView.setVisibility(View.VISIBLE);
                } else if (thisCopyr) {
                    playItem(5);
                }
            } else {
                hideCsaOccultation();
            }
        } else {
            // if no program data and are between midnight and 3 am show CSA
            // as the channel schedule are not available
            Calendar rightNow = Calendar.getInstance();
            // The hour comes from Calendar.getInstance, so it uses the device's default time zone.
            // Hours 0, 1 and 2 show the overlay for currentChannelId; any other hour hides it.
            int hour = rightNow.get(Calendar.HOUR_OF_DAY);
            if (hour >= 0 && hour < 3) {
                player.occultationActive = true;
                int channelId = currentChannelId;
                if (player.occultationOverlay != null) {
                    player.occultationOverlay.setVisibility(View.VISIBLE);
                }
                csaView.showForChannel(channelId);
                csaView.setAlpha(1F);
                csaView.setVisibility(View.VISIBLE);
            } else {
                player.occultationActive = false;
                hideCsaOccultation();
            }
        }
        // Returns the flag that bindProgram and the progress updater read.
        return player.occultationActive;
    }

    private void hideCsaOccultation() {
        // The player's overlay is optional, but the CSA view is always hidden.
        if (player.occultationOverlay != null) {
            player.occultationOverlay.setVisibility(View.GONE);
        }
        csaView.setVisibility(View.GONE);
    }

    // ui Runnables

    private final Runnable liveProgressUpdater = new Runnable() {

        // Runs on the fragment handler from onResume until onPause. Once the progress timestamp
        // reaches the current program's end and the user is not seeking, it switches to the
        // program for that time.
        @Override
        public void run() {
            // check we have a current program
            if (currentProgram != null) {
                // check whether we are still airing the current program, if not find
                // the program we should be airing now
                long endTime = currentProgram.getEndTime();
                long nowMs = controlsView.getLiveProgressTimestamp();
                if (nowMs >= endTime) {
                    // check whether user is seeking
                    if (!controlsView.getIsUserSeeking()) {
                        // not seeking, so move to another program
                        int currentWindow = 0;
                        // find the window that should be playing now
                        for (int i = 0, size = programs.size(); i < size; i++) {
                            ChannelModel.Program program = programs.get(i);
                            long startMs = program.getStartTime();
                            endTime = program.getEndTime();
                            if (startMs <= nowMs && nowMs < endTime) {
                                currentWindow = i;
                                break;
                            } else if (nowMs == endTime) {
                                //move to next program
                                currentWindow = i + 1;
                                break;
                            }
                        }
                        if (currentWindow < programs.size()
                                && programs.get(currentWindow) != null) {
                            // switch to the program airing now
                            currentProgram = programs.get(currentWindow);
                            updateOccultation(currentProgram);

                            long startMs = currentProgram.getStartTime();
                            endTime = currentProgram.getEndTime();

                            controlsView.setProgramData(currentProgram.channelId,
                                    startMs, endTime,
                                    currentProgram.getTitle(), currentProgram.getSubtitle(), currentProgram.getType());

                            // update current live progress position
                            controlsView.setLiveProgressTimestamp(startMs);
                            if (player.occultationActive) {
                                stopProgressUpdates();
                                player.seekTo(getContext(), startMs);
                            }
                            updateProgramInfo(currentProgram);
                        }
                    }
                }
            }
            // schedule again in 1 second
            handler.postDelayed(this, 1000);
        }
    };

    // channel switching
    private boolean channelSwitchPending;
    /**
     * Fires 2 s after the first digit. It clears the pending flag first, so the next digit starts
     * a new timer.
     */
    private Runnable channelSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            channelSwitchPending = false;
            String number = channelNumberText.getText().toString();
            if (!TextUtils.isEmpty(number)) {
                // get numeric id's
                ChannelManager cache =
                        CacheManager.getInstance(getContext()).cache;
                // look for a channel with the desired numeric id
                int channelId = 0;
                // At most 3 digits reach this parse, so the value fits an int. Leading zeros
                // vanish, e.g. 007 looks for channel number 7. With no match, channelId stays 0
                // and the program lookup is made with 0.
                int numericId = Integer.valueOf(number);
                int channelsCount = cache.channels.size();
                for (int i = 0; i < channelsCount; i++) {
                    if (numericId == cache.channels.get(i).number) {
                        channelId = cache.channels.get(i).id;
                        break;
                    }
                }
                ChannelModel.Program program =
                        CacheManager.getInstance(getContext()).cache.getProgramById(channelId);
                if (program != null) {
                    // start activity
                    Intent intent =
                            TvPlayerActivity.createProgramIntent(getContext(), program, null, false);
                    // Opens a new player activity instead of switching in this fragment. If no
                    // program is found, nothing opens.
                    startActivity(intent);
                }
            }
            // Cleared in every case, including empty input, ready for the next number.
            channelNumberText.setText(null);
        }
    };
}
