/*
 * An indeterminate progress bar that appears only after a delay and fades out when hidden.
 * setShown(true) clears pending work on the handler and schedules showRunnable two seconds later,
 * so loads shorter than that never show it. setShown(false) cancels that schedule and fades alpha
 * to zero, and hideListener sets GONE when the fade ends. The view starts transparent and asks to
 * be shown as soon as it is built, and detaching drops any pending show.
 */
package com.pelvenix.android.tv.ui;

import com.pelvenix.android.canal.R;
import android.animation.Animator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class TvProgressBarView extends ProgressBar {
    private final Handler handler = new Handler();

    private final Runnable showRunnable = new Runnable() {
        @Override
        public final void run() {
            TvProgressBarView.this.setVisibility(View.VISIBLE);
            // Clears the listener left by a hide, since the animator keeps its last listener and
            // would otherwise set GONE when this fade-in ends.
            TvProgressBarView.this.animate().alpha(1.0F).setListener(null);
        }
    };

    private Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {
        @Override
        public final void onAnimationStart(Animator animation) {

        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            TvProgressBarView.this.setVisibility(GONE);
        }

        @Override
        public final void onAnimationCancel(Animator animation) {

        }

        @Override
        public final void onAnimationRepeat(Animator animation) {

        }
    };

    public TvProgressBarView(Context context) {
        super(context);
        this.initView(context);
    }

    public TvProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public TvProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TvProgressBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initView(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        this.handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public final void setShown(boolean shown) {
        if (shown) {
            this.handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this.showRunnable, 2000L);
        } else {
            this.handler.removeCallbacksAndMessages(null);
            // For example, calling setShown(true) and then setShown(false) 1.5 s later removes the
            // show before it runs. The view fades from alpha 0 to 0 and ends GONE without ever
            // being seen.
            animate().alpha(0.0F).setListener(this.hideListener);
        }
    }

    private void initView(Context context) {
        // Starting at alpha 0 lets the delayed show fade in from nothing.
        this.setAlpha(0.0F);
        this.setIndeterminate(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setIndeterminateTintList(ContextCompat.getColorStateList(context,
                    R.color.tv_progress_tint));
            this.setIndeterminateTintMode(PorterDuff.Mode.SRC_IN);
        }
        this.setShown(true);
    }
}
