/*
 * Wraps the inflated timeline layout and forwards most calls to its seek bar. setup must be called
 * after construction to look up the child views. Until then the fields are null, and methods that
 * use them throw a NullPointerException, except requestFocus. updateProgress drives the VOD
 * display and updateLiveProgress the live one, each by setting the seek bar's progress and the
 * time label at the thumb.
 */
package com.pelvenix.android.tv.ui;

import com.pelvenix.android.canal.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * Player timeline: a TvSeekBarView between a start and an end time, with the time at the thumb
 * (currentIndicator) and a live marker. VOD shows durations, live shows clock times.
 */
public class TvTimelineControlView extends FrameLayout {

    public TvSeekBarView seekBarView;
    public TvTimeView startIndicator;
    public TvTimeView endIndicator;
    public TvTimeView currentIndicator;
    public View liveIndicatorView;

    public TvTimelineControlView(Context context) {
        super(context);
        // Inflating with this view as the root attaches the layout's views as children of the
        // frame.
        LayoutInflater.from(context).inflate(R.layout.tv_timeline_control_view, this);
    }

    public TvTimelineControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tv_timeline_control_view, this);
    }

    public TvTimelineControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.tv_timeline_control_view, this);
    }

    /**
     * A timestamp of zero or less is unset (means "now" for the live position).
     */
    public static boolean isUnsetTimestamp(long timestamp) {
        return timestamp <= 0;
    }

    public void setup() {
        seekBarView = (TvSeekBarView) findViewById(R.id.timeline_seek_bar);
        startIndicator = (TvTimeView) findViewById(R.id.timeline_start_time);
        endIndicator = (TvTimeView) findViewById(R.id.timeline_end_time);
        currentIndicator = (TvTimeView) findViewById(R.id.timeline_current_time);
        liveIndicatorView = findViewById(R.id.timeline_live_indicator);
    }

    public SeekBar getSeekBar() {
        return seekBarView;
    }

    public void setOnSeekBarClickListener(View.OnClickListener listener) {
        seekBarView.setOnClickListener(listener);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBarView.setOnSeekBarChangeListener(listener);
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // Hands focus to the seek bar so key presses act on the timeline.
        return seekBarView != null ? seekBarView.requestFocus(direction, previouslyFocusedRect) : super.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * VOD: position, duration and buffered position in ms; the indicators show elapsed and total.
     */
    public void updateProgress(int position, int duration, int bufferedPosition) {
        // The maximum is replaced only when isPositive accepts the duration; otherwise the
        // previous maximum stays.
        if (TvSeekBarView.isPositive(duration)) {
            seekBarView.setMax(duration);
        }
        seekBarView.setProgress(position);
        seekBarView.setSecondaryProgress(bufferedPosition);
        currentIndicator.setDurationMs(position);
        // INVISIBLE hides the start time but, unlike GONE, keeps its space in the layout.
        startIndicator.setVisibility(View.INVISIBLE);
        endIndicator.setDurationMs(duration);
    }

    /**
     * Live: progress in ms from programStart; the thumb indicator shows the clock time.
     */
    public void updateLiveProgress(long programStart, int progress) {
        seekBarView.setProgress(progress);
        // Example: programStart 1,000,000 and progress 90,000 put the thumb label at 1,090,000,
        // which is 90 seconds into the programme.
        currentIndicator.setTimestamp(programStart + progress);
    }

    public void reset() {
        // All three time labels are emptied; the live marker is left as it is.
        seekBarView.resetProgress();
        currentIndicator.setText("");
        startIndicator.setText("");
        endIndicator.setText("");
    }

    public int getEnd() {
        return seekBarView.getMax();
    }

    public int getProgress() {
        return seekBarView.getProgress();
    }

    /**
     * X of the thumb centre on screen.
     */
    public float getThumbOnScreenCenter() {
        int[] location = new int[2];
        seekBarView.getLocationOnScreen(location);
        int max = seekBarView.getMax();
        // The fraction of the bar covered by progress, or 0 when the maximum is 0 so there is no
        // division by zero. Example: progress 30 of 120, a 400 px inner width, 20 px of left
        // padding and the bar at screen x 100 give 100 + 20 + 0.25 × 400 = 220.
        float ratio = max > 0 ? seekBarView.getProgress() / (float) max : 0f;
        return location[0] + seekBarView.getPaddingLeft() + ratio * getInnerWidth();
    }

    public float getInnerLeft() {
        // Unlike getThumbOnScreenCenter, this value and getInnerRight are in the seek bar's parent
        // coordinates, through getX, rather than on-screen coordinates.
        return seekBarView.getX() + seekBarView.getPaddingLeft();
    }

    public float getInnerRight() {
        return seekBarView.getX() + seekBarView.getWidth() - seekBarView.getPaddingRight();
    }

    private int getInnerWidth() {
        return seekBarView.getWidth() - seekBarView.getPaddingLeft() - seekBarView.getPaddingRight();
    }

    public void setSeekEnabled(boolean enabled) {
        // Removing focusability as well stops the D-pad from landing on a disabled bar.
        seekBarView.setEnabled(enabled);
        seekBarView.setFocusable(enabled);
    }

    public void setEnableStartAndEndIndicatorAlpha(boolean enabled) {
        // When disabled, the start and end times are drawn at half opacity instead of being
        // hidden.
        float alpha = enabled ? 1f : 0.5f;
        startIndicator.setAlpha(alpha);
        endIndicator.setAlpha(alpha);
    }

    public void setForwardIncrement(int durationMs) {
        seekBarView.setForwardIncrement(durationMs);
    }

    public void setFastForwardIncrement(int durationMs) {
        seekBarView.setFastForwardIncrement(durationMs);
    }

    public void setFastForwardThreshold(int threshold) {
        seekBarView.setFastForwardThreshold(threshold);
    }
}
