/*
 * Builds the TV player's control overlay and links it both ways to the player. The player pushes
 * in program data, live or VOD progress and button states. User clicks and seek-bar moves go out
 * through PlayerControlsListener. One Handler runs all delayed work: the 3.5 s auto-hide,
 * debounced seek requests, the thumbnail preview fades, and the reset of the user-seeking flag.
 * Detaching from the window clears all of it. In live mode the bar's progress is milliseconds
 * since programStart and is turned back into a wall-clock timestamp. In VOD mode the bar's value
 * is the position itself. initView runs from every constructor.
 */
package com.pelvenix.android.tv.ui;

import com.pelvenix.android.canal.R;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenix.android.canal.fragments.player.ExoplayerFragment;

import unnamed.BifThumbnailParser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import unnamed.ScrollHelper;
import unnamed.SpanUtils;
import unnamed.ImageUrlResizer;
import unnamed.ToastHelper2;

public class TvPlayerControlsView extends FrameLayout implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Receives every user action. Each call site checks it for null, except the two seek
     * runnables, which are only posted while a listener is set.
     */
    public PlayerControlsListener listener;
    private Resources.Theme theme;
    private Resources resources;
    /**
     * Last channel id passed to setProgramData, starting at -1.
     */
    private int currentIndex = -1;
    public ImageButton audioTrackButton;
    public ImageButton startOverButton;
    public ImageButton previousButton;
    public ImageButton forwardButton;
    public ImageButton liveButton;
    private ImageButton closeButton;
    private Toolbar toolbar;
    private ImageButton qualityButton;
    private ImageButton playPauseButton;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView bifPreview;
    private Activity activity;
    private View backgroundPauseView;
    private View topGradient;
    private View centerOverlay;
    private View bottomGradient;
    private View loadingIndicator;
    private View topBar;
    public TvTimelineControlView timelineControl;

    public int updateInterval = 1000;

    /**
     * X position of the preview recorded at its first pre-draw. getBifXAlignedToThumb subtracts it
     * when placing the preview.
     */
    private float bifThumbOffset;
    /**
     * Resource values passed to the ScrollHelper fade-in and fade-out calls for the preview.
     */
    private int showBifDelay;
    private int hideBifDelay;
    /**
     * Thumbnail source for the VOD seek preview; while it is null, seeking shows no preview.
     */
    private BifThumbnailParser bifSource;
    public boolean hasStartOver;
    private boolean atLiveEdge;
    /**
     * How many milliseconds the playable live edge lags behind now. getLiveEdgeProgress and
     * setLiveProgressTimestamp subtract it from the time elapsed since programStart.
     */
    private int liveEdgeOffset;
    /**
     * Bound to the looper of the thread that builds the view; every runnable in this class is
     * posted here.
     */
    public final Handler handler = new Handler();
    /**
     * Posted by scheduleHideControls; the listener decides how the controls actually hide.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onHideControls();
            }
        }
    };
    private Runnable showBifRunnable = new Runnable() {
        @Override
        public void run() {
            ScrollHelper.fadeIn(bifPreview, showBifDelay, 0);
        }
    };
    /**
     * Also cancels a queued fade-in, so a preview cannot appear after its hide has run.
     */
    private Runnable hideBifRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(showBifRunnable);
            ScrollHelper.fadeOut(bifPreview, hideBifDelay, 0);
        }
    };
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic progress changes report fromUser as false, which clears the seeking
            // flag straight away.
            userSeeking = fromUser;
            long currentTimeMillis = System.currentTimeMillis();
            // The first event has no previous time, so its delta is 0.
            if (lastProgressTime == 0) {
                lastProgressTime = currentTimeMillis;
            }
            // Gap between this progress event and the previous one. It picks the seek debounce
            // below and the delay before the seeking flag is reset in updateProgress.
            progressDelta = currentTimeMillis - lastProgressTime;
            lastProgressTime = currentTimeMillis;
            // Each user move cancels the pending seeks and the flag reset, so only the last
            // position in a burst is sent. It also restarts the auto-hide timer.
            if (userSeeking) {
                handler.removeCallbacks(resetSeekingRunnable);
                handler.removeCallbacks(liveSeekRunnable);
                handler.removeCallbacks(vodSeekRunnable);
                scheduleHideControls(true);
            }
            // Buttons and seeking are only updated while this view is fully opaque, that is, while
            // the controls are shown.
            if (getAlpha() == 1) {
                if (liveMode) {
                    // LIVE MODE
                    // Enable the seek bar only if start over is available
                    setSeekEnabled((progress > 0 || seekBar.getMax() > 0 || fromUser) ? hasStartOver && hasLiveEdge : false);
                    // Wall-clock time of the bar position, used by both checks below.
                    long progressValue = getLiveProgressTimestamp();
                    // Disable the live button when close to the live edge
                    if (progressValue >= currentTimeMillis - 120000L) {
                        // A position within two minutes of now counts as the live edge: 90 s
                        // behind disables the live button, 3 min behind enables it.
                        atLiveEdge = true;
                        setLiveButtonEnabled(false);
                    } else {
                        atLiveEdge = false;
                        setLiveButtonEnabled(true);
                    }
                    // Enable start over only within the last 8 hours
                    ExoplayerFragment.getStartOverDuration();
                    // The position must be at least 30 s inside the 8-hour window, so start over
                    // is offered at most 7 h 59 min 30 s behind now.
                    boolean inStartOverWindow = currentTimeMillis - 28800000L <= progressValue - 30000L;
                    // It also needs a non-zero position and both the hasStartOver and hasLiveEdge
                    // flags.
                    setButtonEnabled(startOverButton, inStartOverWindow && (progress > 0) && hasStartOver && hasLiveEdge);
                    if (fromUser) {
                        if (listener != null && fromUser) {
                            // Seek on live after a delay while the user is seeking
                            handler.postDelayed(liveSeekRunnable, (progressDelta >= 450) ? 1500 : 350);
                            // Updates the timeline display at once, ahead of the debounced seek.
                            timelineControl.updateLiveProgress(programStart, seekBar.getProgress());
                        }
                        // A drag past the live edge is drawn at the edge position.
                        if (progress >= getLiveEdgeProgress()) {
                            timelineControl.updateLiveProgress(programStart, getLiveEdgeProgress());
                        }
                    }
                } else {
                    // VOD MODE
                    setSeekEnabled(timelineControl.getEnd() > 0);
                    // Start over becomes available once progress exceeds 30000.
                    if (progress > 30000) {
                        setButtonEnabled(startOverButton, true);
                    } else {
                        setButtonEnabled(startOverButton, false);
                    }
                    if (fromUser) {
                        timelineControl.updateProgress(progress, seekBar.getMax(), 0);
                        // Each move drops the pending preview hide, queues a fade-in 200 ms out
                        // and queues a new hide 800 ms out. Continuous seeking therefore keeps the
                        // preview up, following the thumb.
                        if (bifSource != null) {
                            handler.removeCallbacks(hideBifRunnable);
                            handler.postDelayed(showBifRunnable, 200);
                            bifPreview.setX(getBifXAlignedToThumb());
                            Bitmap image = bifSource.getThumbnailAt(getVodProgressTimestamp());
                            // If the source has no frame for this position, the previous image
                            // stays.
                            if (image != null) {
                                bifPreview.setImageBitmap(image);
                            }
                            handler.postDelayed(hideBifRunnable, 800);
                        }
                        if (listener != null) {
                            // Seek on VOD after a small delay while the user is seeking
                            handler.postDelayed(vodSeekRunnable, (progressDelta >= 450) ? 1500 : 350);
                        }
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Sends the bar position as a wall-clock timestamp.
     */
    private Runnable liveSeekRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onSeekTo(getLiveProgressTimestamp());
        }
    };
    /**
     * Sends the bar position unchanged as the VOD seek target.
     */
    private Runnable vodSeekRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onSeekTo(getVodProgressTimestamp());
        }
    };
    /**
     * Together with hasStartOver, decides whether live seeking and the start-over button are
     * allowed.
     */
    public boolean hasLiveEdge;
    /**
     * Posted from updateProgress while seeking; clears the flag once player updates have been held
     * off long enough.
     */
    public Runnable resetSeekingRunnable = new Runnable() {
        @Override
        public void run() {
            userSeeking = false;
        }
    };
    private LinearLayout actionsLayout;
    /**
     * Alpha used for disabled buttons, read from a fraction resource. onClick treats alpha below 1
     * as disabled.
     */
    private float disabledAlpha;
    public ImageView thumbnailImage;
    /**
     * While true, player progress is not pushed onto the timeline, so it cannot fight the user's
     * moves.
     */
    public boolean userSeeking;
    /**
     * Live program bounds in epoch milliseconds; live bar progress is measured from programStart.
     */
    public long programStart;
    public long programEnd;
    /**
     * Turned on by setProgramData; selects the live or VOD branch of the seek handler.
     */
    public boolean liveMode;
    private long lastProgressTime;
    private long progressDelta;

    /**
     * Every constructor inflates the layout and wires the children through initView.
     */
    public TvPlayerControlsView(Context context) {
        super(context);
        initView(context);
    }

    public TvPlayerControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TvPlayerControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TvPlayerControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Focus arriving on any registered button or the seek bar restarts the 3.5 s auto-hide; losing
     * focus leaves the timer running.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            scheduleHideControls(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The forward, live and start-over buttons read their alpha as their enabled state. Below
        // 1 means setButtonEnabled turned them off, so the premium message is shown in place of
        // the action.
        switch (v.getId()) {
            case R.id.skip_back_button:
                if (listener != null) {
                    listener.onPrevious();
                }
                break;
            case R.id.play_pause_button:
                if (listener != null) {
                    listener.onPlayPause();
                }
                break;
            case R.id.skip_forward_button:
                if (forwardButton.getAlpha() < 1.0f) {
                    ToastHelper2.showTextToast(getContext(), getResources().getString(R.string.premium_available_error), Toast.LENGTH_SHORT);
                } else if (listener != null) {
                    listener.onFastForward();
                    // After skipping forward, focus returns to the timeline.
                    timelineControl.requestFocus();
                }
                break;
            case R.id.players_live_button:
                if (liveButton.getAlpha() < 1.0f) {
                    ToastHelper2.showTextToast(getContext(), getResources().getString(R.string.premium_available_error), Toast.LENGTH_SHORT);
                } else if (listener != null) {
                    listener.onFavoriteClick();
                }
                break;
            case R.id.start_over_button:
                if (startOverButton.getAlpha() < 1.0f) {
                    if (liveMode) {
                        ToastHelper2.showTextToast(getContext(), getResources().getString(R.string.premium_available_error), Toast.LENGTH_SHORT);
                    }
                } else if (listener != null) {
                }
                break;
            case R.id.restart_button:
                if (listener != null) {
                    listener.onStartOver();
                }
                break;
            case R.id.picture_in_picture_button:
                // Picture-in-picture needs API 24 (N); on older versions initView also hides this
                // button.
                if (listener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    listener.onPictureInPicture();
                }
                break;
            case R.id.players_tv_button:
                if (listener != null) {
                    listener.onLiveClick();
                }
                break;
            case R.id.tv_player_center_play_button:
                if (listener != null) {
                    listener.onPlayPause();
                }
                break;
            case R.id.audio_track_button:
                if (listener != null) {
                    listener.onAudioTrackClick();
                }
                break;
        }
    }

    /**
     * Enabling pulls focus to the timeline. TvPlayerControlsLayout calls this whenever it fades
     * the controls in or out.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            timelineControl.requestFocus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops every pending auto-hide, seek, preview and flag-reset callback, so none of them
        // runs after the view leaves the window.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Init UI modifications and components existence validations.
     * Local and resource vars assignment.
     */
    protected void initView(Context context) {
        // Inflates into this view itself, so the findViewById calls below search its new children.
        LayoutInflater.from(context).inflate(R.layout.tv_player_controls_view, this);
        // The cast requires an Activity context; any other Context throws ClassCastException.
        this.activity = (Activity) context;
        topGradient = findViewById(R.id.top_gradient);
        centerOverlay = findViewById(R.id.center_overlay);
        bottomGradient = findViewById(R.id.bottom_gradient);
        backgroundPauseView = findViewById(R.id.background_pause_view);

        // Prepare themed resources references
        this.resources = getResources();
        // A new theme from these resources, used only to resolve the title suffix color.
        theme = resources.newTheme();

        // Prepare common resources values
        disabledAlpha = resources.getFraction(R.fraction.disabledAlpha, 1, 1);

        // Routes the seek bar's focus, clicks and progress changes to this view. Seeking then
        // restarts the auto-hide and runs the seek handler.
        timelineControl = (TvTimelineControlView) findViewById(R.id.player_timeline_control);
        if (timelineControl != null) {
            timelineControl.setup();
            timelineControl.requestFocus();
            timelineControl.getSeekBar().setOnFocusChangeListener(this);
            timelineControl.setOnSeekBarClickListener(this);
            timelineControl.setOnSeekBarChangeListener(seekBarChangeListener);
        }

        loadingIndicator = findViewById(R.id.player_loading_indicator);
        topBar = findViewById(R.id.top_bar);
        actionsLayout = (LinearLayout) findViewById(R.id.bottom_actions_container);
        titleView = (TextView) findViewById(android.support.v4.R.id.title);
        if (titleView != null) {
            titleView.setTypeface(SpanUtils.typefaceMedium);
        }
        subtitleView = (TextView) findViewById(R.id.subtitle);
        if (subtitleView != null) {
            subtitleView.setTypeface(SpanUtils.typefaceRegular);
        }

        toolbar = (Toolbar) findViewById(R.id.player_toolbar);
        if (toolbar != null) {
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return true;
                }
            });
            toolbar.setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        previousButton = (ImageButton) findViewById(R.id.skip_back_button);
        if (previousButton != null) {
            previousButton.setOnClickListener(this);
            previousButton.setOnFocusChangeListener(this);
        }
        playPauseButton = (ImageButton) findViewById(R.id.play_pause_button);
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(this);
        }
        forwardButton = (ImageButton) findViewById(R.id.skip_forward_button);
        if (forwardButton != null) {
            forwardButton.setOnClickListener(this);
            forwardButton.setOnFocusChangeListener(this);
        }
        liveButton = (ImageButton) findViewById(R.id.players_live_button);
        if (liveButton != null) {
            liveButton.setOnClickListener(this);
            liveButton.setOnFocusChangeListener(this);
        }
        // Start over begins disabled, which also removes it from the focus chain until progress
        // enables it.
        startOverButton = (ImageButton) findViewById(R.id.start_over_button);
        if (startOverButton != null) {
            // Disabled by default
            setButtonEnabled(startOverButton, false);
            startOverButton.setOnClickListener(this);
        }
        ImageButton restartButton = (ImageButton) findViewById(R.id.restart_button);
        if (restartButton != null) {
            restartButton.setOnClickListener(this);
            restartButton.setOnFocusChangeListener(this);
        }
        ImageButton pictureInPictureButton = (ImageButton) findViewById(R.id.picture_in_picture_button);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            pictureInPictureButton.setVisibility(GONE);
        }
        if (pictureInPictureButton != null) {
            pictureInPictureButton.setOnClickListener(this);
            pictureInPictureButton.setOnFocusChangeListener(this);
        }
        qualityButton = (ImageButton) findViewById(R.id.players_tv_button);
        if (qualityButton != null) {
            qualityButton.setOnClickListener(this);
            qualityButton.setOnFocusChangeListener(this);
        }
        audioTrackButton = (ImageButton) findViewById(R.id.audio_track_button);
        if (audioTrackButton != null) {
            audioTrackButton.setOnClickListener(this);
            audioTrackButton.setOnFocusChangeListener(this);
            // Audio track also begins disabled until a caller enables it.
            setButtonEnabled(audioTrackButton, false);
        }
        closeButton = (ImageButton) findViewById(R.id.close_button);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        bifPreview = (ImageView) findViewById(R.id.bif_preview);
        // Records the preview's laid-out X once, at the first pre-draw, then removes itself.
        // Returning false skips that single frame.
        bifPreview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                bifPreview.getViewTreeObserver().removeOnPreDrawListener(this);
                bifThumbOffset = bifPreview.getX();
                return false;
            }
        });
        showBifDelay = getResources().getInteger(R.integer.bif_show_delay);
        hideBifDelay = getResources().getInteger(R.integer.bif_hide_delay);
        thumbnailImage = (ImageView) findViewById(R.id.program_thumbnail_imageview);

        timelineControl.requestFocus();
    }

    /**
     * Clearing the source also stops any running preview animation and hides the preview at once.
     */
    public void setBifSource(BifThumbnailParser bifThumbnailParser) {
        this.bifSource = bifThumbnailParser;
        if (bifThumbnailParser == null && bifPreview != null) {
            ViewCompat.animate(bifPreview).cancel();
            bifPreview.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Centers the preview on the thumb, then keeps it inside the timeline's inner bounds. For
     * example, thumb center 500, offset 0 and width 200 give 400; innerLeft 420 raises that to
     * 420, and innerRight 1000 caps it at 800, so the result stays 420. When both limits apply,
     * the right limit wins.
     */
    private float getBifXAlignedToThumb() {
        float thumbOnScreenCenter = timelineControl.getThumbOnScreenCenter();
        float bifVisibleX = (float) (thumbOnScreenCenter - bifThumbOffset - bifPreview.getWidth() * 0.5d);
        float bifPosition = Math.max(timelineControl.getInnerLeft(), bifVisibleX);
        return Math.min(timelineControl.getInnerRight() - bifPreview.getWidth(), bifPosition);
    }

    public void setOnListener(PlayerControlsListener playerControlsListener) {
        this.listener = playerControlsListener;
    }

    public void setLiveEdge(int liveEdge) {
        this.liveEdgeOffset = liveEdge;
    }

    public void setUpdateInterval(int update) {
        this.updateInterval = update;
    }

    public void setHasStartOver(boolean hasStartOver) {
        this.hasStartOver = hasStartOver;
    }

    public View getBottomBar() {
        return timelineControl;
    }

    public View getTopBar() {
        return topBar;
    }

    public LinearLayout getActionsView() {
        return actionsLayout;
    }

    public ImageButton getAudioTrackBtn() {
        return audioTrackButton;
    }

    public final void setSeekEnabled(boolean enabled) {
        if (this.timelineControl != null) {
            this.timelineControl.setSeekEnabled(enabled);
        }
    }

    /**
     * Fades the pause backdrop over 500 ms and leaves its visibility unchanged.
     */
    public void setBackgroundPause(boolean enable) {
        if (enable) {
            backgroundPauseView.animate().alpha(1f).setDuration(500);
        } else {
            backgroundPauseView.animate().alpha(0f).setDuration(500);
        }
    }

    public boolean getHasStartOver() {
        return hasStartOver;
    }

    public final void setLiveButtonEnabled(boolean enabled) {
        setButtonEnabled(liveButton, enabled);
    }

    public final void setTitle(String title, String subtitle, int status) {
        /**
         * To ignore "zzzz" invalid title text
         */
        String titleText = (!TextUtils.isEmpty(title) && title.toLowerCase().contains("zzzz")) ? "" : title;
        titleView.setText(titleText);
        // Resolved against the theme created in initView.
        int color = ResourcesCompat.getColor(getResources(), R.color.canal_default_green, theme);

        // Statuses 2 to 5 append a colored suffix string after two spaces; any other status shows
        // the subtitle unchanged.
        switch (status) {
            case 2:
                subtitleView.setText(SpanUtils.spanTwoPartsValueWithColor(subtitle + "  ", getResources().getString(R.string.live_rebroadcast), color));
                break;
            case 3:
                subtitleView.setText(SpanUtils.spanTwoPartsValueWithColor(subtitle + "  ", getResources().getString(R.string.live_challenger_view), color));
                break;
            case 4:
                subtitleView.setText(SpanUtils.spanTwoPartsValueWithColor(subtitle + "  ", getResources().getString(R.string.spectator_view), color));
                break;
            case 5:
                subtitleView.setText(SpanUtils.spanTwoPartsValueWithColor(subtitle + "  ", getResources().getString(R.string.live_betting_view), color));
                break;
            default:
                subtitleView.setText(subtitle);
                break;
        }
    }

    /**
     * @param channelId      channel id for thumbnail url
     * @param startTimeMilli program Start time in ms
     * @param endTimeMilli   program end time in ms
     * @param title          program title
     * @param programTime    program subtitle text
     * @param status         to define suffix text
     */
    public final void setProgramData(int channelId, long startTimeMilli, long endTimeMilli, String title, String programTime, int status) {
        // Storing program data always switches the view to live mode.
        if (currentIndex != channelId) {
            currentIndex = channelId;
        }
        liveMode = true;
        this.programStart = startTimeMilli;
        this.programEnd = endTimeMilli;
        setTitle(title, programTime, status);
        TvTimelineControlView timelineControlView = this.timelineControl;
        // Milliseconds since the program start, shown as secondary progress; a program that began
        // 20 min ago gives 1200000.
        int liveNowProgress = getLiveNowProgress();
        TvSeekBarView seekBarView = timelineControlView.seekBarView;
        // The bar's max becomes the program length in milliseconds. When isPositive rejects the
        // length, the bar is reset.
        int duration = (int) (endTimeMilli - startTimeMilli);
        if (TvSeekBarView.isPositive(duration)) {
            seekBarView.setMax(duration);
            seekBarView.setSecondaryProgress(liveNowProgress);
        } else {
            seekBarView.resetProgress();
        }
        timelineControlView.setEnableStartAndEndIndicatorAlpha(false);
        timelineControlView.startIndicator.setTimestamp(startTimeMilli);
        timelineControlView.startIndicator.setVisibility(View.VISIBLE);
        timelineControlView.endIndicator.setTimestamp(endTimeMilli);
        // The thumbnail URL is a resource prefix plus the channel id and ".PNG", resized to
        // 221x167 when ImageUrlResizer accepts it.
        String imageUrl = getResources().getString(R.string.player_live_screen_thumb_url) + channelId + ".PNG";
        if (ImageUrlResizer.isResizable(imageUrl)) {
            imageUrl = ImageUrlResizer.resizeImageUrl(imageUrl, getContext(), "221x167", false);
        }
        // Without a title the default image is shown and no image request is made.
        if (!TextUtils.isEmpty(title)) {
            RequestCreator request = Picasso.with(getContext()).load(imageUrl);
            request.noFade();
            request.fit().into(thumbnailImage, null);
        } else {
            thumbnailImage.setImageResource(R.drawable.canal_default_list_image);
        }
    }

    public final void setLiveButtonsVisible(boolean visible) {
        forwardButton.setVisibility(visible ? VISIBLE : GONE);
        liveButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * An unset timestamp means now, and the live-edge offset is subtracted either way. For
     * example, 30 min after programStart with a 30000 ms offset gives progress 1770000, and the
     * current indicator shows programStart plus 29 min 30 s.
     */
    public void setLiveProgressTimestamp(long timestamp) {
        TvTimelineControlView timelineControlView = this.timelineControl;
        long programStart = this.programStart;
        long offset = this.liveEdgeOffset;
        boolean useNow = TvTimelineControlView.isUnsetTimestamp(timestamp);
        long currentTimeMillis = System.currentTimeMillis();
        if (!useNow) {
            currentTimeMillis = timestamp;
        }
        int progressOffset = (int) ((currentTimeMillis - programStart) - offset);
        timelineControlView.seekBarView.setProgress(progressOffset);
        timelineControlView.currentIndicator.setTimestamp(((long) progressOffset) + programStart);
    }

    /**
     * Turns the bar position into wall-clock time anchored on programEnd. When the bar end equals
     * the program length set in setProgramData, this is programStart plus progress.
     */
    public long getLiveProgressTimestamp() {
        return programEnd - timelineControl.getEnd() + timelineControl.getProgress();
    }

    public long getVodProgressTimestamp() {
        return timelineControl.getProgress();
    }

    private int getLiveEdgeProgress() {
        return (int) ((System.currentTimeMillis() - programStart) - liveEdgeOffset);
    }

    /**
     * Not clamped: it is negative before the program starts and exceeds the length after it ends.
     */
    public int getLiveNowProgress() {
        return (int) (System.currentTimeMillis() - programStart);
    }

    public boolean getIsUserSeeking() {
        return userSeeking;
    }

    /**
     * Player updates are dropped while the user seeks. Each dropped update pushes the flag reset
     * to 100 ms past the last gap between seek events, with a minimum of 200 ms: a 500 ms gap
     * gives 600 ms. The timeline takes the duration before the buffered position.
     */
    public final void updateProgress(int position, int bufferedPosition, int duration) {
        try {
            if (!userSeeking) {
                timelineControl.updateProgress(position, duration, bufferedPosition);
            } else {
                handler.removeCallbacks(resetSeekingRunnable);
                handler.postDelayed(resetSeekingRunnable, (progressDelta > 200) ? progressDelta + 100 : 200);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    public boolean navigationAvailable;
    public boolean navigationAllowed;

    /**
     * Only the previous button follows the navigation state.
     */
    public final void setNavigationEnabled(boolean enabled) {
        setButtonEnabled(previousButton, enabled);
    }

    /**
     * Sets the selected state of the quality button; its visibility is not touched.
     */
    public void setQualityBtn(boolean visible) {
        this.qualityButton.setSelected(visible);
    }

    /**
     * Disabled buttons also leave the focus chain, so the d-pad skips them. Their alpha drops to
     * disabledAlpha, which onClick reads back.
     */
    public final void setButtonEnabled(View v, boolean enabled) {
        if (v != null) {
            v.setEnabled(enabled);
            v.setFocusable(enabled);
            v.setFocusableInTouchMode(enabled);
            v.setAlpha(enabled ? 1.0f : this.disabledAlpha);
        }
    }

    /**
     * Always cancels a pending hide; true starts a new 3.5 s countdown, and false leaves it
     * cancelled.
     */
    public final void scheduleHideControls(boolean controlsVisible) {
        handler.removeCallbacks(hideControlsRunnable);
        if (controlsVisible) {
            handler.postDelayed(hideControlsRunnable, 3500);
        }
    }

    /**
     * Each of these timeline settings is forwarded only when the timeline exists.
     */
    public void setForwardIncrement(int durationMs) {
        if (timelineControl != null) {
            timelineControl.setForwardIncrement(durationMs);
        }
    }

    public void setFastForwardIncrement(int durationMs) {
        if (timelineControl != null) {
            timelineControl.setFastForwardIncrement(durationMs);
        }
    }

    public void setFastForwardThreshold(int threshold) {
        if (timelineControl != null) {
            timelineControl.setFastForwardThreshold(threshold);
        }
    }

    /**
     * onSeekTo receives a wall-clock timestamp in live mode and the bar position in VOD mode.
     */
    public interface PlayerControlsListener {
        public void onPlayPause();

        public void onSeekTo(long progress);

        public void onHideControls();

        public void onStartOver();

        public void onLiveClick();

        public void onPictureInPicture();

        public void onAudioTrackClick();

        public void onFavoriteClick();

        public void onPrevious();

        public void onFastForward();
    }
}
