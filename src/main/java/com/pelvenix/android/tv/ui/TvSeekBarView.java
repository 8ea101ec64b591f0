/*
 * A seek bar for D-pad control whose arrow step grows while a key is held and whose thumb swaps
 * between enabled and disabled drawables. The step, fast step and hold threshold fall back to
 * 10000, 60000 and 3 while unset or set to zero. onKeyDown switches to the fast step once the
 * key's repeat count passes the threshold, and onKeyUp and setMax restore the normal step. When
 * disabled, the progress drawable keeps full opacity unless disabledAlphaOverride is turned off.
 */
package com.pelvenix.android.tv.ui;

import com.pelvenix.android.canal.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

public class TvSeekBarView extends SeekBar {

    protected boolean disabledAlphaOverride;

    private int forwardIncrement;

    private int fastForwardIncrement;

    private int fastForwardThreshold;

    private Drawable thumbEnabled;

    private Drawable thumbDisabled;

    public TvSeekBarView(Context context) {
        super(context);
        initDrawables();
    }

    public TvSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public TvSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }

    private void initDrawables() {
        this.disabledAlphaOverride = true;
        this.thumbEnabled = ResourcesCompat.getDrawable(this.getResources(),
                R.drawable.tv_button_round_thumb_enabled, null);
        this.thumbDisabled = ResourcesCompat.getDrawable(this.getResources(),
                R.drawable.tv_button_round_thumb_disabled, null);
    }

    public void setDisabledAlphaOverride(boolean overrideAlpha) {
        this.disabledAlphaOverride = overrideAlpha;
    }

    public int getForwardIncrement() {
        return this.forwardIncrement
                == 0 ?
                10000 :
                this.forwardIncrement;
    }

    public void setForwardIncrement(int forwardIncrement) {
        this.forwardIncrement = forwardIncrement;
    }

    public int getFastForwardIncrement() {
        return this.fastForwardIncrement
                == 0 ?
                60000 :
                this.fastForwardIncrement;
    }

    public void setFastForwardIncrement(int fastForwardIncrement) {
        this.fastForwardIncrement = fastForwardIncrement;
    }

    public int getFastForwardThreshold() {
        return this.fastForwardThreshold
                == 0 ?
                3 :
                this.fastForwardThreshold;
    }

    public void setFastForwardThreshold(int fastForwardThreshold) {
        this.fastForwardThreshold = fastForwardThreshold;
    }

    public final void resetProgress() {
        this.setMax(0);
        this.setProgress(0);
        this.setSecondaryProgress(0);
    }

    /**
     * The base setMax can recompute the key step from the new max, so the chosen step is applied
     * again afterwards.
     */
    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        this.setKeyProgressIncrement(this.getForwardIncrement());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the defaults, key events with repeat counts 0 to 3 step by 10000 each, and from
        // repeat 4 onward by 60000. The step is set before super.onKeyDown applies it.
        if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
            if (event.getRepeatCount() > this.getFastForwardThreshold()) {
                this.setKeyProgressIncrement(this.getFastForwardIncrement());
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release, not just the arrows, restores the normal step.
        this.setKeyProgressIncrement(this.getForwardIncrement());
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Runs after the base update, which dims the progress drawable of a disabled seek bar, and
        // sets it back to full alpha.
        if (this.disabledAlphaOverride) {
            Drawable progress = this.getProgressDrawable();
            if (!this.isEnabled()) {
                progress.setAlpha(255);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        Drawable thumbNew;
        if (enabled) {
            thumbNew = this.thumbEnabled;
        } else {
            thumbNew = this.thumbDisabled;
        }

        // The bounds are set to the drawable's intrinsic size before it becomes the thumb. Layout
        // and redraw follow because the two thumbs may differ in size, and the same drawable is
        // never set twice.
        if (this.getThumb() != thumbNew) {
            thumbNew.setBounds(
                    0,
                    0,
                    thumbNew.getIntrinsicWidth(),
                    thumbNew.getIntrinsicHeight()
            );

            this.setThumb(thumbNew);
            this.requestLayout();
            this.invalidate();
        }

    }

    static boolean isPositive(int result) {
        return result > 0;
    }
}
