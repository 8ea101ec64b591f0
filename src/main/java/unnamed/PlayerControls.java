package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvenix.android.canal.application.App;
import com.pelvenix.android.canal.cast.CastService;
import com.pelvenix.android.canal.fragments.player.ExoplayerFragment;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Binds the player overlay views and forwards their clicks to the listener. Seek bar progress is
 * kept as ms offsets from startTime, with max equal to endTime - startTime.
 */
public final class PlayerControls
        implements SeekBar.OnSeekBarChangeListener
{

    public final  Activity                activity;

    private final Resources.Theme         theme;
    private final Resources               resources;
    public final  SimpleDateFormat        timeFormat           = new SimpleDateFormat("HH:mm", Locale.FRANCE);
    private final SimpleDateFormat        durationFormat       = new SimpleDateFormat("H-mm:ss", Locale.FRANCE);
    public final  PlayerControlsListener  listener;
    public final  int                     progressIntervalMs;
    private final View                    contentButton;
    public final  View                    topBar,
            bottomBar,
            centerBar;
    public final  SeekBar                 seekBar;
    /**
     * tracking is true only between the start and stop of a touch. nearLive is recomputed on each
     * seekable progress change.
     */
    public        boolean                 tracking,
            ignoreProgress,
            progressLocked,
            playing,
            seekable,
            nearLive;
    public        long                    startTime;
    public        long                    endTime;
    private final ImageView               seekThumb;
    public final  ImageView               thumbnailView;
    private       int                     startProgress,
            showAnimMs,
            hideAnimMs;
    public final  View                    leftPanel,
            centerPanel,
            footerPanel,
            timePanel;
    public final  LinearLayout            progressContainer;
    private final TextView                compactTitle,
            compactSubtitle;
    public final  TextView                titleView,
            subtitleView,
            startTimeText,
            endTimeText;
    private final ImageButton             closeButton,
            playPauseButton;
    public final  ImageButton             prevButton,
            nextButton,
            skipBackButton,
            skipForwardButton,
            episodesButton;
    private final Toolbar                 toolbar;
    private       boolean                 episodeEnabled;
    private       Handler                 handler;
    private       BifThumbnailParser      thumbnailProvider;
    private       Runnable                showThumbRunnable    = new Runnable()
    {
        @Override
        public void run()
        {
            ScrollHelper.fadeIn(seekThumb, showAnimMs, 0);
        }
    };
    private final ImageButton             castButton;

    public PlayerControls(final Activity activity, View root, PlayerControlsListener listener, boolean playing)
    {
        this.activity = activity;
        this.listener = listener;

        this.progressIntervalMs = 1 * 1000;
        this.playing            = playing;
        this.resources          = activity.getResources();

        this.theme = activity.getTheme();
        this.durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        handler = new Handler();
        contentButton = root.findViewById(R.id.player_content);
        if (contentButton != null)
        {
            contentButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (PlayerControls.this.listener != null)
                    {
                        PlayerControls.this.listener.onContentClick();
                    }
                }
            });

            contentButton.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    String message = activity.getString(R.string.click_to_resize_video);
                    ToastHelper2.showTextToast(activity, message, Toast.LENGTH_SHORT);
                    // Returning false leaves the long press unconsumed, so the normal click also
                    // fires after the toast.
                    return false;
                }
            });
        }
        topBar = root.findViewById(R.id.top_bar);

        bottomBar = root.findViewById(R.id.bottom_bar);
        centerBar = root.findViewById(R.id.center_bar);

        seekBar = (SeekBar) root.findViewById(R.id.seek_bar);
        if (seekBar != null)
        {
            // SRC_IN tints the whole thumb white, keeping only its shape.
            seekBar.getThumb().setColorFilter(ResourcesCompat.getColor(resources, android.R.color.white, theme), PorterDuff.Mode.SRC_IN);
            seekBar.setOnSeekBarChangeListener(this);
        }
        seekThumb = (ImageView) root.findViewById(R.id.seek_bar_thumb);
        seekThumb.setX(getThumbX());

        showAnimMs = resources.getInteger(R.integer.show_anim_ms);
        hideAnimMs = resources.getInteger(R.integer.hide_anim_ms);

        leftPanel = root.findViewById(R.id.left_panel);
        centerPanel = root.findViewById(R.id.center_panel);
        footerPanel = root.findViewById(R.id.footer_panel);
        timePanel = root.findViewById(R.id.time_panel);

        progressContainer = (LinearLayout) root.findViewById(R.id.progress_container);

        compactTitle = (TextView) root.findViewById(R.id.compact_title);
        if (compactTitle != null)
        {
            compactTitle.setTypeface(SpanUtils.typefaceRegular);
        }

        titleView = (TextView) root.findViewById(R.id.player_title_text);
        if (titleView != null)
        {
            titleView.setTypeface(SpanUtils.typefaceRegular);
        }

        compactSubtitle = (TextView) root.findViewById(R.id.compact_titleb);
        if (compactSubtitle != null)
        {
            compactSubtitle.setTypeface(SpanUtils.typefaceRegular);
        }

        subtitleView = (TextView) root.findViewById(R.id.player_titleb_text);
        if (subtitleView != null)
        {
            subtitleView.setTypeface(SpanUtils.typefaceRegular);
        }

        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    // Every menu item is reported as handled, so no other menu handler runs.
                    return true;
                }
            });
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (PlayerControls.this.listener != null)
                    {
                        PlayerControls.this.listener.onNavigationClick();
                    }
                }
            });
        }

        startTimeText = (TextView) root.findViewById(R.id.player_start_time);
        if (startTimeText != null)
        {
            startTimeText.setTypeface(SpanUtils.typefaceRegular);
        }

        endTimeText = (TextView) root.findViewById(R.id.player_end_time);
        if (endTimeText != null)
        {
            endTimeText.setTypeface(SpanUtils.typefaceRegular);
        }

        closeButton = (ImageButton) root.findViewById(R.id.player_close_button);
        if (closeButton != null)
        {
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (PlayerControls.this.listener != null)
                    {
                        PlayerControls.this.listener.onCloseClick();
                    }
                }
            });
        }

        playPauseButton = (ImageButton) root.findViewById(R.id.play_pause);
        if (playPauseButton != null)
        {
            playPauseButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (PlayerControls.this.listener != null)
                    {
                        PlayerControls.this.listener.onPlayPauseClick();
                    }
                }
            });
        }

        prevButton = (ImageButton) root.findViewById(R.id.player_previous_button);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Button alpha doubles as the enabled flag: a click acts only at full alpha
                    // (1.0), and at 0.5 it shows a warning instead. Any new alpha value below 1.0
                    // therefore blocks the action.
                    if (prevButton.getAlpha() >= 1.0f)
                    {
                        if (PlayerControls.this.listener != null)
                        {
                            PlayerControls.this.listener.onPreviousClick();
                        }
                    }
                    else
                    {
                        String message = resources.getString(R.string.warning_live_replay);
                        ToastHelper2.showTextToast(activity, message, Toast.LENGTH_SHORT);
                    }
                }
            });
        }

        nextButton = (ImageButton) root.findViewById(R.id.player_forward_button);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (nextButton.getAlpha() >= 1.0f)
                    {
                        if (PlayerControls.this.listener != null)
                        {
                            PlayerControls.this.listener.onForwardClick();
                        }
                    }
                    else
                    {
                        String message = resources.getString(R.string.warning_live_replay);
                        ToastHelper2.showTextToast(activity, message, Toast.LENGTH_SHORT);
                    }
                }
            });
        }

        skipBackButton = (ImageButton) root.findViewById(R.id.player_skip_back_button);
        if (skipBackButton != null)
        {
            skipBackButton.setAlpha(0.5f);
            skipBackButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (skipBackButton.getAlpha() >= 1.0f)
                    {
                        if (PlayerControls.this.listener != null)
                        {
                            PlayerControls.this.listener.onRewindClick();
                        }
                    }
                    else
                    {
                        // For non-seekable media the dimmed button does nothing at all.
                        if (seekable)
                        {
                            String message = resources.getString(R.string.warning_live_replay);
                            ToastHelper2.showTextToast(activity, message, Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }

        ImageButton replayBtn = (ImageButton) root.findViewById(R.id.player_replay_button);
        if (replayBtn != null)
        {
            replayBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (PlayerControls.this.listener != null)
                    {
                        PlayerControls.this.listener.onReplay(PlayerControls.this.startTime);
                    }
                }
            });
        }

        skipForwardButton = (ImageButton) root.findViewById(R.id.player_skip_forward_button);
        if (skipForwardButton != null)
        {
            skipForwardButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Both the enabled check and the listener check must pass, and no warning is
                    // shown.
                    if (skipForwardButton.getAlpha() >= 1.0f && PlayerControls.this.listener != null)
                    {
                        PlayerControls.this.listener.onNextClick();
                    }
                }
            });
        }

        episodesButton = (ImageButton) root.findViewById(R.id.player_skip_button);
        if (episodesButton != null)
        {
            View.OnClickListener clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (PlayerControls.this.listener != null)
                    {
                        PlayerControls.this.listener.onSkipClick();
                    }
                }
            };

            View.OnLongClickListener longClickListener = new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View view)
                {
                    ToastHelper2.showTextToast(activity, activity.getString(R.string.click_to_skip_episodes), Toast.LENGTH_SHORT);
                    return true;
                }
            };

            episodesButton.setOnClickListener(clickListener);
            episodesButton.setOnLongClickListener(longClickListener);
        }

        ImageButton fullscreenBtn = (ImageButton) root.findViewById(R.id.fullscreen_button);
        if (fullscreenBtn != null)
        {
            fullscreenBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (PlayerControls.this.listener != null)
                    {
                        PlayerControls.this.listener.onFullscreenClick();
                    }
                }
            });
        }

        castButton = (ImageButton) root.findViewById(R.id.cast);
        if (castButton != null)
        {
            View.OnClickListener castClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (PlayerControls.this.listener != null)
                    {
                        PlayerControls.this.listener.onCastClick();
                    }
                }
            };
            // On API 26 and above the cast button is made visible at construction.
            // setCastButtonVisible hides it below 26 in all cases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                castButton.setVisibility(View.VISIBLE);
            }
            castButton.setOnClickListener(castClickListener);
        }
        thumbnailView = (ImageView) root.findViewById(R.id.media_thumbnail);
    }

    public final void setCastButtonVisible(boolean visible)
    {
        if (castButton != null)
        {
            // Hidden while a cast session is running, even if visible is true.
            if (!visible || CastService.isCasting || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                castButton.setVisibility(View.GONE);
            }
            else
            {
                castButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void setThumbnailProvider(BifThumbnailParser thumbnailProvider)
    {
        this.thumbnailProvider = thumbnailProvider;
        // Clearing the provider also stops any running animation on the preview, so a pending show
        // animation cannot leave it on screen.
        if (thumbnailProvider == null && seekThumb != null)
        {
            handler.removeCallbacks(showThumbRunnable);
            ViewCompat.animate(seekThumb).cancel();
            seekThumb.setVisibility(View.GONE);
        }
    }

    private float getThumbX()
    {
        // Float arithmetic, so a max of 0 gives NaN or infinity rather than throwing. Example: bar
        // width 1000, thumbnail width 200, progress 30, max 100, offset 16 gives 800 * 30 / 100 +
        // 16 = 256.
        return ((float) seekBar.getMeasuredWidth() - seekThumb.getWidth())
                * seekBar.getProgress()
                / seekBar.getMax()
                + seekBar.getThumbOffset();
    }

    private void showThumbDelayed()
    {
        // Shows the preview thumbnail after 200 ms. onStopTrackingTouch removes this runnable with
        // removeCallbacks.
        handler.postDelayed(showThumbRunnable, 200);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        tracking = true;
        // Baseline for the snap-back rules in onProgressChanged and for the "did it move" check in
        // onStopTrackingTouch.
        startProgress = seekBar.getProgress();
        if (thumbnailProvider != null)
        {
            seekThumb.setX(getThumbX());
            showThumbDelayed();
        }
    }

    /**
     * Progress is an offset in ms from startTime. The seekable branch gates the rewind, previous
     * and next buttons on how close the position is to now. The non-seekable branch drives
     * updateProgress and the preview bitmap.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // While ignoreProgress is set, user drags snap back to the value captured in
        // onStartTrackingTouch, so the bar cannot be moved.
        if (ignoreProgress && fromUser)
        {
            seekBar.setProgress(startProgress);
        }
        else if (seekable)
        {
            if (progress <= 0 && seekBar.getMax() <= 0 && !fromUser)
            {
                setSeekThumbVisible(false);
            }
            else
            {
                setSeekThumbVisible(playing && episodeEnabled);
                // While casting, reaching the end of a non-empty range empties the bar (max 0) and
                // hides the thumb.
                if (progress >= seekBar.getMax() && seekBar.getMax() > 0 && CastService.isCasting)
                {
                    seekBar.setSecondaryProgress(0);
                    seekBar.setProgress(0);
                    seekBar.setMax(0);
                    setSeekThumbVisible(false);
                }
                else if (!playing && fromUser && seekBar.getProgress() <= startProgress)
                {
                    seekBar.setProgress(startProgress);
                }
                else
                {
                    long nowTime     = System.currentTimeMillis();
                    // The position counts as near live when it is no more than two minutes
                    // (120,000 ms) behind the wall clock. Near live turns next off, otherwise next
                    // is turned on. This is only evaluated when progress and max are both
                    // positive.
                    long fudgeTime   = nowTime - 2 * 60 * 1000;
                    long elapsedTime = getCurrentPosition();
                    if (progress > 0 && seekBar.getMax() > 0)
                    {
                        if (elapsedTime >= fudgeTime)
                        {
                            nearLive = true;
                            setNextButtonEnabled(false);
                        }
                        else
                        {
                            nearLive = false;
                            setNextButtonEnabled(true);
                        }
                    }

                    ExoplayerFragment.updateLiveState();

                    // the position must lie within the last eight hours
                    boolean withinWindow = nowTime - 8 * 60 * 60 * 1000 <= elapsedTime - 30 * 1000;

                    // Rewind and previous get full alpha only when the position is in the window,
                    // the range is non-empty, playback is running and the program's episode flag
                    // is on. In every other case they are dimmed.
                    if (withinWindow && progress > 0 && seekBar.getMax() > 0 && playing)
                    {
                        if (episodeEnabled)
                        {
                            skipBackButton.setAlpha(1.0f);
                            prevButton.setAlpha(1.0f);
                        }
                        else
                        {
                            skipBackButton.setAlpha(0.5f);
                            prevButton.setAlpha(0.5f);
                        }
                    }
                    else
                    {
                        skipBackButton.setAlpha(0.5f);
                        prevButton.setAlpha(0.5f);
                    }

                    if (fromUser)
                    {
                        if (listener != null)
                        {
                            listener.onSeekProgress();
                        }
                        if (!CastService.isCasting)
                        {
                            // User drags are clamped to the live edge: now - startTime - live
                            // delay when not casting, now - startTime when casting. The bar cannot
                            // pass what has been broadcast.
                            if (progress >= getLiveOffset())
                            {
                                seekBar.setProgress(getLiveOffset());
                            }
                        }
                        else
                        {
                            if (progress >= getElapsed())
                            {
                                seekBar.setProgress(getElapsed());
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // For non-seekable media the thumb is visible only when the range is non-empty and
            // progress is not ignored. Rewind and previous are always at full alpha here.
            setSeekThumbVisible(this.seekBar.getMax() > 0 && !ignoreProgress);
            skipBackButton.setAlpha(1.0f);
            prevButton.setAlpha(1.0f);

            if (fromUser)
            {
                updateProgress(progress, 0, seekBar.getMax(), true);
                if (fromUser && thumbnailProvider != null)
                {
                    showThumbDelayed();
                    seekThumb.setX(getThumbX());
                    // The preview is looked up by the raw progress offset. A null bitmap leaves
                    // the previous image in place.
                    Bitmap bmp = thumbnailProvider.getThumbnailAt(getProgressPosition());
                    if (bmp != null)
                    {
                        seekThumb.setImageBitmap(bmp);
                    }
                }
                if (listener != null)
                {
                    listener.onSeekProgress();
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        tracking = false;
        // Reports a seek only if the drag ended somewhere other than where it began. Seekable
        // media gets an absolute time from getCurrentPosition; otherwise the raw progress offset
        // is sent.
        if (listener != null && startProgress != seekBar.getProgress())
        {
            if (seekable)
            {
                listener.onSeekTo(getCurrentPosition());
            }
            else
            {
                listener.onSeekTo(seekBar.getProgress());
            }
        }
        // The pending delayed show is removed before hiding. Without this, a show posted within
        // the last 200 ms would bring the thumbnail back after the hide.
        handler.removeCallbacks(showThumbRunnable);
        ScrollHelper.fadeOut(seekThumb, hideAnimMs, 0);
    }

    public final void setOverlayEnabled(boolean enabled)
    {
        if (contentButton != null)
        {
            // The overlay always stays visible. Disabled means non-clickable and drawn at half
            // alpha.
            contentButton.setVisibility(View.VISIBLE);
            contentButton.setEnabled(enabled);
            if (enabled)
            {
                contentButton.setAlpha(1f);
            }
            else
            {
                contentButton.setAlpha(0.5f);
            }
        }
    }

    public final void setSeekEnabled(boolean enabled)
    {
        // Below API 23 the seek bar's enabled state is left unchanged. Previous and next are set
        // on every version.
        if (seekBar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            seekBar.setEnabled(enabled);
        }
        if (nextButton != null)
        {
            nextButton.setEnabled(enabled);
        }
        if (prevButton != null)
        {
            prevButton.setEnabled(enabled);
        }
    }

    public final void hideControls(int duration, boolean fullscreen)
    {
        // Hiding the controls always clears progressLocked.
        progressLocked = false;

        ScrollHelper.fadeOut(titleView, duration, 0);
        ScrollHelper.fadeOut(subtitleView, duration, 0);

        ScrollHelper.fadeOut(footerPanel, duration, 0);
        ScrollHelper.fadeOut(progressContainer, duration, 0);

        ScrollHelper.fadeOut(leftPanel, duration, 0);

        ScrollHelper.fadeOut(timePanel, duration, 0);

        // The centre panel is hidden only in fullscreen.
        if (fullscreen)
        {
            ScrollHelper.fadeOut(centerPanel, duration, 0);
        }
    }

    public final void setPlayingState(boolean isPlaying, ChannelModel.Program program)
    {
        // The episode flag defaults to on when there is no program or no program info. It controls
        // whether rewind and previous can reach full alpha.
        episodeEnabled = true;
        if (program != null && program.startOver != null)
        {
            episodeEnabled = program.startOver.isAvailable();
        }

        this.playing = isPlaying;
        if (closeButton != null)
        {
            if (!isPlaying)
            {
                closeButton.setImageResource(R.drawable.ic_button_close);
            }
            else
            {
                closeButton.setImageResource(R.drawable.ic_action_sound_on);
            }
        }

        // Every new state starts with previous, next and rewind dimmed, so they are disabled until
        // onProgressChanged enables them.
        if (prevButton != null)
        {
            prevButton.setAlpha(0.5f);
        }

        if (nextButton != null)
        {
            nextButton.setAlpha(0.5f);
        }

        if (skipBackButton != null)
        {
            skipBackButton.setAlpha(0.5f);
        }
    }

    public final void setSeekThumbVisible(boolean visible)
    {
        if (this.seekBar != null)
        {
            // The cast requires the seek bar's parent to be a FrameLayout. Any other parent throws
            // ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) seekBar.getLayoutParams();

            if (!visible)
            {
                // A null thumb removes the drag handle. Each state uses its own bottom padding
                // dimension.
                seekBar.setThumb(null);
                layoutParams.setMargins(resources.getDimensionPixelSize(R.dimen.bottom_bar_padding),
                        0,
                        resources.getDimensionPixelSize(R.dimen.bottom_bar_padding),
                        resources.getDimensionPixelSize(R.dimen.progress_bar_padding));
            }
            else
            {

                seekBar.setThumb(ResourcesCompat.getDrawable(resources, R.drawable.ic_thumb, theme));
                seekBar.getThumb().mutate().setAlpha(0);
                seekBar.getThumb().mutate().setAlpha(255);

                seekBar.setVisibility(View.GONE);
                seekBar.setVisibility(View.INVISIBLE);
                seekBar.setVisibility(View.VISIBLE);

                layoutParams.setMargins(resources.getDimensionPixelSize(R.dimen.bottom_bar_padding),
                        0,
                        resources.getDimensionPixelSize(R.dimen.bottom_bar_padding),
                        resources.getDimensionPixelSize(R.dimen.progress_bar_default_padding));

                seekThumb.setX(getThumbX());
            }
        }
    }

    public final void setNextButtonEnabled(boolean enabled)
    {
        if (enabled)
        {
            nextButton.setAlpha(1f);
        }
        else
        {
            nextButton.setAlpha(0.5f);
        }
        nextButton.setEnabled(enabled);
    }

    public final void clearDisplay()
    {
        compactTitle.setText("");
        // A single space is not empty to TextUtils.isEmpty, so applyLayout in landscape still
        // moves it into compactTitle.
        titleView.setText(" ");
        thumbnailView.setImageResource(R.drawable.ic_generic_logo);
    }

    public final void setTitles(String title, String titleb, int program, boolean fullscreen)
    {
        if (!TextUtils.isEmpty(title))
        {
            // A title containing this marker is shown with no text, whatever its case.
            if (title.toLowerCase().contains("zzzz"))
            {
                title = null;
            }
        }
        if (title == null)
        {
            title = "";
        }

        // Program codes 2 to 5 append a coloured label after two spaces. Any other value shows the
        // plain title.
        switch (program)
        {
            default:
            {
                titleView.setText(title);
                compactTitle.setText(title);
                break;
            }
            case 2:
            {
                titleView.setText(SpanUtils.spanTwoPartsValueWithColor(title + "  ",
                        resources.getString(R.string.menu_recorded),
                        ResourcesCompat.getColor(resources, R.color.canal_primary_red, theme)));
                compactTitle.setText(SpanUtils.spanTwoPartsValueWithColor(title + "  ",
                        resources.getString(R.string.menu_recorded),
                        ResourcesCompat.getColor(resources, R.color.canal_primary_red, theme)));
                break;
            }
            case 3:
            {
                titleView.setText(SpanUtils.spanTwoPartsValueWithColor(title + "  ",
                        resources.getString(R.string.menu_replays),
                        ResourcesCompat.getColor(resources, R.color.canal_primary_red, theme)));
                compactTitle.setText(SpanUtils.spanTwoPartsValueWithColor(title + "  ",
                        resources.getString(R.string.menu_replays),
                        ResourcesCompat.getColor(resources, R.color.canal_primary_red, theme)));
                break;
            }
            case 4:
            {
                titleView.setText(SpanUtils.spanTwoPartsValueWithColor(title + "  ",
                        resources.getString(R.string.menu_catchup),
                        ResourcesCompat.getColor(resources, R.color.canal_primary_red, theme)));
                compactTitle.setText(SpanUtils.spanTwoPartsValueWithColor(title + "  ",
                        resources.getString(R.string.menu_catchup),
                        ResourcesCompat.getColor(resources, R.color.canal_primary_red, theme)));
                break;
            }
            case 5:
            {
                titleView.setText(SpanUtils.spanTwoPartsValueWithColor(title + "  ",
                        resources.getString(R.string.menu_station_replays),
                        ResourcesCompat.getColor(resources, R.color.canal_primary_red, theme)));
                compactTitle.setText(SpanUtils.spanTwoPartsValueWithColor(title + "  ",
                        resources.getString(R.string.menu_station_replays),
                        ResourcesCompat.getColor(resources, R.color.canal_primary_red, theme)));
                break;
            }
        }

        compactSubtitle.setText(titleb);
        subtitleView.setText(titleb);

        applyLayout(fullscreen);
    }

    public final void applyLayout(boolean fullscreen)
    {
        // The same rule holds for the thumbnail view: its parent must be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbnailView.getLayoutParams();

        // Landscape and multi-window use the compact title pair; portrait uses the full pair. Text
        // is moved, not copied, so only one pair holds it at a time. Nothing moves when the source
        // title is empty, and the subtitle always follows the title.
        if (ScreenUtils.isLandscape(activity) || ScreenUtils.isInMultiWindow(activity))
        {
            if (!TextUtils.isEmpty(titleView.getText()))
            {
                compactTitle.setText(titleView.getText());
                compactSubtitle.setText(subtitleView.getText());

                titleView.setText("");
                subtitleView.setText("");
            }

            // With screenSizeClass 1 in fullscreen, the thumbnail is centred with no margins and
            // the compact titles are hidden.
            if (ScreenUtils.screenSizeClass == 1 && fullscreen)
            {
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.setMargins(0, 0, 0, 0);
            }
            else
            {
                layoutParams.gravity = Gravity.START;
                layoutParams.setMargins(resources.getDimensionPixelSize(R.dimen.player_title_leftmargin),
                        resources.getDimensionPixelSize(R.dimen.player_title_topmargin),
                        0,
                        0);
            }

            if (fullscreen && ScreenUtils.screenSizeClass == 1)
            {
                compactTitle.setVisibility(View.GONE);
                compactSubtitle.setVisibility(View.GONE);
            }
            else
            {
                ScrollHelper.fadeIn(compactTitle, 150, 100);
                ScrollHelper.fadeIn(compactSubtitle, 150, 100);
            }

            if (fullscreen)
            {
                toolbar.setNavigationIcon(R.drawable.ic_generic_logo);
            }
            else
            {
                toolbar.setNavigationIcon(R.drawable.ic_button_back);
            }

            ScrollHelper.fadeIn(thumbnailView, 200, 0);
        }
        else
        {
            if (!TextUtils.isEmpty(compactTitle.getText()))
            {
                titleView.setText(compactTitle.getText());
                subtitleView.setText(compactSubtitle.getText());

                compactTitle.setText("");
                compactSubtitle.setText("");
            }

            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(0,
                    resources.getDimensionPixelSize(R.dimen.player_title_topmargin),
                    0,
                    0);

            if (fullscreen)
            {
                thumbnailView.setVisibility(View.GONE);
                toolbar.setNavigationIcon(R.drawable.ic_generic_logo);
            }
            else
            {
                thumbnailView.setVisibility(View.VISIBLE);
                toolbar.setNavigationIcon(R.drawable.ic_button_back);
            }
        }
    }

    public final void showPlayIcon()
    {
        if (playPauseButton != null)
        {
            playPauseButton.setImageResource(R.drawable.ic_action_play);
        }
    }

    public final void showPauseIcon()
    {
        if (playPauseButton != null)
        {
            playPauseButton.setImageResource(R.drawable.ic_action_pause);
        }
    }

    public final void setForwardEnabled(boolean enabled)
    {
        if (skipForwardButton != null)
        {
            if (enabled)
            {
                skipForwardButton.setAlpha(1f);
            }
            else
            {
                skipForwardButton.setAlpha(0.5f);
            }
            skipForwardButton.setEnabled(enabled);
        }
    }

    public final void bindSeekableMedia(int id, long startTime, long endTime, String title, String titleb, int program, boolean fullscreen)
    {
        this.seekable = true;
        this.ignoreProgress = false;

        showControlsBar();

        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        centerBar.setVisibility(View.VISIBLE);

        this.startTime = startTime;
        this.endTime = endTime;

        setTitles(title, titleb, program, fullscreen);

        // The cast to int limits the range to 2,147,483,647 ms, about 24.8 days. A non-positive
        // duration empties the bar. The secondary progress marks how much of the range has elapsed
        // up to now.
        int duration = (int) (this.endTime - this.startTime);
        if (duration > 0)
        {
            seekBar.setMax(duration);
            seekBar.setSecondaryProgress(getElapsedSinceStart());
        }
        else
        {
            seekBar.setMax(0);
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
        }

        if (startTime > 0)
        {
            // "HH:mm" in the default time zone with ':' replaced by 'h'. Example: 20:45 shows as
            // "20h45". A non-positive time leaves the label empty.
            startTimeText.setText(timeFormat.format(startTime).replace(":", "h"));
        }
        else
        {
            startTimeText.setText("");
        }

        if (endTime > 0)
        {
            endTimeText.setText(timeFormat.format(endTime).replace(":", "h"));
        }
        else
        {
            endTimeText.setText("");
        }

        skipBackButton.setAlpha(0.5f);

        // The thumbnail loads only when there is an end time and a title. Otherwise the generic
        // logo is shown and previous, next and forward are disabled.
        if (endTime > 0 && !TextUtils.isEmpty(title))
        {
            String imageUrl = CacheManager.getInstance(activity).cache.getLogoById(id);
            if (ImageUrlResizer.isResizable(imageUrl))
            {
                imageUrl = ImageUrlResizer.resizeImageUrl(imageUrl, activity, "160x121", true);
            }

            if (FeatureFlags.resizeAllImages)
            {
                imageUrl = ImageUrlResizer.resizeImageUrl(imageUrl, activity, "160x121", true);
            }

            if (!TextUtils.isEmpty(title))
            {
                Picasso.with(activity)
                        .load(imageUrl)
                        .resize((int) (160f / App.scaleFactor),
                                (int) (121f / App.scaleFactor))
                        .centerCrop()
                        .into(thumbnailView, null);
            }
            else
            {
                thumbnailView.setImageResource(R.drawable.ic_generic_logo);
            }
        }
        else
        {
            thumbnailView.setImageResource(R.drawable.ic_generic_logo);

            prevButton.setAlpha(0.5f);
            setNextButtonEnabled(false);
            setForwardEnabled(false);
        }
    }

    public final void bindStaticMedia(int id, long startTime, long endTime, String title, String titleb, int program, boolean fullscreen)
    {
        this.seekable = true;
        this.ignoreProgress = false;

        showControlsBar();

        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        centerBar.setVisibility(View.VISIBLE);

        this.startTime = startTime;
        this.endTime = endTime;

        setTitles(title, titleb, program, fullscreen);

        // This binds a seekable state with an empty bar. With max 0, onProgressChanged hides the
        // thumb for non-user updates.
        setSeekThumbVisible(false);

        this.seekBar.setMax(0);
        this.seekBar.setProgress(0);
        this.seekBar.setSecondaryProgress(0);
        this.startTimeText.setText("");
        this.endTimeText.setText("");

        skipBackButton.setAlpha(0.5f);

        if (endTime > 0 && !TextUtils.isEmpty(title))
        {

            String imageUrl = CacheManager.getInstance(activity).cache.getLogoById(id);
            if (ImageUrlResizer.isResizable(imageUrl))
            {
                imageUrl = ImageUrlResizer.resizeImageUrl(imageUrl, activity, "160x121", true);
            }
            if (!TextUtils.isEmpty(title))
            {
                Picasso.with(activity)
                        .load(imageUrl)
                        .resize((int) (160f / App.scaleFactor),
                                (int) (121f / App.scaleFactor))
                        .centerCrop()
                        .into(thumbnailView, null);
            }
            else
            {
                thumbnailView.setImageResource(R.drawable.ic_generic_logo);
            }
        }
        else
        {
            thumbnailView.setImageResource(R.drawable.ic_generic_logo);

            prevButton.setAlpha(0.5f);
            setNextButtonEnabled(false);
            setForwardEnabled(false);
        }
    }

    public final void bindCastMedia(int id, long startTime, long endTime, String title, String titleb, int program, boolean fullscreen)
    {
        this.seekable = true;
        this.ignoreProgress = false;

        // Unlike the other bind methods, this resets all four buttons itself instead of calling
        // showControlsBar.
        prevButton.setAlpha(0.5f);
        skipBackButton.setAlpha(0.5f);
        skipForwardButton.setAlpha(0.5f);
        nextButton.setAlpha(0.5f);

        nextButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        skipForwardButton.setVisibility(View.VISIBLE);
        skipBackButton.setVisibility(View.VISIBLE);

        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        centerBar.setVisibility(View.VISIBLE);

        setCastButtonVisible(true);

        this.startTime = startTime;
        this.endTime = endTime;

        setTitles(title, titleb, program, fullscreen);

        int duration = (int) (this.endTime - this.startTime);
        if (duration > 0)
        {
            seekBar.setMax(duration);
            seekBar.setSecondaryProgress(getElapsedSinceStart());
        }
        else
        {
            seekBar.setMax(0);
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
        }

        if (startTime > 0)
        {
            startTimeText.setText(timeFormat.format(startTime).replace(":", "h"));
        }
        else
        {
            startTimeText.setText("");
        }

        if (endTime > 0)
        {
            endTimeText.setText(timeFormat.format(endTime).replace(":", "h"));
        }
        else
        {
            endTimeText.setText("");
        }

        skipBackButton.setAlpha(0.5f);

        if (endTime > 0 && !TextUtils.isEmpty(title))
        {
            String imageUrl = CacheManager.getInstance(activity).cache.getLogoById(id);
            if (ImageUrlResizer.isResizable(imageUrl))
            {
                imageUrl = ImageUrlResizer.resizeImageUrl(imageUrl, activity, "160x121", true);
            }

            if (!TextUtils.isEmpty(title))
            {
                Picasso.with(activity)
                        .load(imageUrl)
                        .resize((int) (160f / App.scaleFactor),
                                (int) (121f / App.scaleFactor))
                        .centerCrop()
                        .into(thumbnailView, null);
            }
            else
            {
                thumbnailView.setImageResource(R.drawable.ic_generic_logo);
            }
        }
        else
        {
            thumbnailView.setImageResource(R.drawable.ic_generic_logo);

            prevButton.setAlpha(0.5f);
            setNextButtonEnabled(false);
            setForwardEnabled(false);
        }
    }

    public final void showAllControls()
    {
        nextButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        skipForwardButton.setVisibility(View.VISIBLE);
        skipBackButton.setVisibility(View.VISIBLE);

        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        centerBar.setVisibility(View.VISIBLE);

        setCastButtonVisible(true);
    }

    public final void bindLiveStream(String title, String titleb, String imageUrl, int program, boolean fullscreen)
    {
        // Not seekable, so onProgressChanged takes the branch that uses updateProgress and preview
        // bitmaps. Next is hidden and the bottom and centre bars are removed.
        this.seekable = false;
        this.ignoreProgress = false;

        prevButton.setAlpha(0.5f);
        skipBackButton.setAlpha(0.5f);
        skipForwardButton.setAlpha(0.5f);
        nextButton.setAlpha(0.5f);

        nextButton.setVisibility(View.GONE);
        prevButton.setVisibility(View.VISIBLE);
        skipForwardButton.setVisibility(View.VISIBLE);
        skipBackButton.setVisibility(View.VISIBLE);

        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        centerBar.setVisibility(View.GONE);

        setTitles(title, titleb, program, fullscreen);

        this.seekBar.setMax(0);
        this.seekBar.setProgress(0);
        this.seekBar.setSecondaryProgress(0);
        this.startTimeText.setText("");
        this.endTimeText.setText("");

        skipBackButton.setAlpha(0.5f);

        if (ImageUrlResizer.isResizable(imageUrl))
        {
            // Fills the URL's resolution placeholder with 160x90, which is 16:9, matching the load
            // size below.
            imageUrl = imageUrl.replace("{resolutionXY}", "160x90");
        }

        if (FeatureFlags.resizeAllImages)
        {
            imageUrl = ImageUrlResizer.resizeImageUrl(imageUrl, activity, "160x90", false);
        }

        if (!TextUtils.isEmpty(imageUrl))
        {
            Picasso.with(activity)
                    .load(imageUrl)
                    .resize((int) (160f / App.scaleFactor),
                            (int) (90f / App.scaleFactor))
                    .centerCrop()
                    .into(thumbnailView, null);
        }
        else
        {
            thumbnailView.setImageResource(R.drawable.ic_generic_logo);
        }
    }

    public final void hideAllControls()
    {
        // Buttons are dimmed before being hidden, so they come back disabled when shown again.
        prevButton.setAlpha(0.5f);
        skipBackButton.setAlpha(0.5f);
        skipForwardButton.setAlpha(0.5f);
        nextButton.setAlpha(0.5f);

        setCastButtonVisible(true);

        nextButton.setVisibility(View.GONE);
        prevButton.setVisibility(View.GONE);
        skipForwardButton.setVisibility(View.GONE);
        skipBackButton.setVisibility(View.GONE);
    }

    public final void showControlsBar()
    {
        // Resets all four buttons to dimmed while making them visible.
        prevButton.setAlpha(0.5f);
        skipBackButton.setAlpha(0.5f);
        skipForwardButton.setAlpha(0.5f);
        nextButton.setAlpha(0.5f);

        nextButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        skipForwardButton.setVisibility(View.VISIBLE);
        skipBackButton.setVisibility(View.VISIBLE);

        setCastButtonVisible(true);
    }

    public final void setTopBarVisible(boolean visible)
    {
        if (visible)
        {
            topBar.setVisibility(View.VISIBLE);
        }
        else
        {
            topBar.setVisibility(View.GONE);
        }
    }

    public final void hideInfoPanel()
    {
        centerBar.setVisibility(View.GONE);
    }

    public final void setPosition(long position)
    {
        // A non-positive position means "now".
        if (position <= 0)
        {
            position = System.currentTimeMillis();
        }

        if (!CastService.isCasting)
        {
            // Progress is the ms offset from startTime. Example: start 1,000,000, position
            // 1,090,000 gives 90,000. While casting, the live delay is also subtracted.
            seekBar.setProgress((int) (position - this.startTime));
        }
        else
        {
            seekBar.setProgress((int) (position - this.startTime - ExoplayerFragment.getLiveDelay(activity)));
        }
    }

    /**
     * Converts progress back to an absolute time in ms. When max equals endTime - startTime, this
     * is startTime + progress. Example: start 1,000,000, end 1,600,000, max 600,000, progress
     * 120,000 gives 1,120,000.
     */
    public final long getCurrentPosition()
    {
        return this.endTime - seekBar.getMax() + seekBar.getProgress();
    }

    public final long getProgressPosition()
    {
        return seekBar.getProgress();
    }

    /**
     * The live edge as an offset from startTime. Example: now 5,000,000, start 2,000,000, delay
     * 30,000 gives 2,970,000.
     */
    private int getLiveOffset()
    {
        return (int) (System.currentTimeMillis() - this.startTime - ExoplayerFragment.getLiveDelay(activity));
    }

    private int getElapsed()
    {
        return (int) (System.currentTimeMillis() - this.startTime);
    }

    public final int getElapsedSinceStart()
    {
        return (int) (System.currentTimeMillis() - this.startTime);
    }

    public final void updateProgress(final int currentPosition, int bufferPercent, final int duration, boolean force)
    {
        try
        {
            // When both values are non-positive there is nothing to show: the bar, the time labels
            // and the thumb are cleared.
            if (duration <= 0 && currentPosition <= 0)
            {
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                seekBar.setMax(0);
                startTimeText.setText("");
                endTimeText.setText("");

                setSeekThumbVisible(false);
            }
            else
            {
                // The bar is only moved when no drag is in progress (unless forced) and the
                // position lies within a positive duration. This keeps playback updates from
                // fighting the user's thumb.
                if ((!tracking || force) && duration > 0 && currentPosition <= duration)
                {
                    startTimeText.setText("");

                    seekBar.setMax(duration);
                    seekBar.setProgress(currentPosition);
                    endTimeText.setText(formatDuration(duration - currentPosition));
                    if (duration > 0)
                    {
                        float step = (float) bufferPercent / 100;
                        // Buffered amount in ms, rounded up. Example: 45 percent of 600,000 gives
                        // 270,000.
                        seekBar.setSecondaryProgress((int) Math.ceil(step * (float) duration));
                    }
                }
                // Once playback reaches the end and no drag is in progress, the bar goes back to
                // 0.
                if (seekBar.getProgress() >= seekBar.getMax() && !tracking)
                {
                    seekBar.setProgress(0);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * With the short format, zero parts are left out. Example: 3,725,000 ms gives "1h2m5s". Hours
     * wrap at 24, and anything under one second gives an empty string.
     */
    private String formatDuration(long duration)
    {
        String value = "";

        if (FeatureFlags.shortDurationFormat)
        {
            long seconds = (duration / 1000) % 60;
            long minutes = (duration / (1000 * 60)) % 60;
            long hours   = (duration / (1000 * 60 * 60)) % 24;

            if (hours > 0)
            {
                value += hours + "h";
            }

            if (minutes > 0)
            {
                value += minutes + "m";
            }

            if (seconds > 0)
            {
                value += seconds + "s";
            }
        }
        else
        {
            try
            {
                value = durationFormat.format(duration).replace("-", "h").replace(":", "m").replace("00m", "").replaceFirst("^0h", "") + "s";
            }
            catch (Exception e)
            {
            }
        }

        // A zero-second result is returned as null, not as text.
        if (!TextUtils.isEmpty(value) && (value.equals("00s") || value.equals("0s")))
        {
            value = null;
        }

        return value;
    }

    public final int getThumbnailWidth()
    {
        int largestWidth  = ScreenUtils.getLargestWidthPx(activity);
        int smallestWidth = ScreenUtils.getSmallestWidthPx(activity);

        // Integer arithmetic throughout. Example: largest 1920 and smallest 1080 give a player
        // height of 607, a difference of 1313, then 1313 / 4 = 328 and 328 / 2 = 164.
        int playerHeight = smallestWidth * 9 / 16;
        int heightDiff   = largestWidth - playerHeight;

        return heightDiff / 4 / 2;
    }

    public interface PlayerControlsListener
    {
        void onContentClick();

        void onNavigationClick();

        void onCloseClick();

        void onNextClick();

        void onPlayPauseClick();

        /**
         * Receives the bound startTime.
         */
        void onReplay(long startTime);

        void onSeekProgress();

        /**
         * Receives an absolute time in ms for seekable media and a progress offset otherwise.
         */
        void onSeekTo(long position);

        void onFullscreenClick();

        void onSkipClick();

        void onCastClick();

        void onPreviousClick();

        void onForwardClick();

        void onRewindClick();
    }
}
