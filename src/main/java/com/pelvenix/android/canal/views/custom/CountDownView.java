/*
 * Draws a circular countdown: a filled disc, a full ring and an arc over them, with a text view
 * from an inflated layout showing the whole seconds left. startCountdown drives a linear
 * ValueAnimator from the duration in milliseconds down to zero. Each frame updates sweepAngle and
 * the text and calls invalidate, so onDraw redraws the arc inside the bounds computed in
 * onSizeChanged. Every constructor calls initViews, so the paints and bounds exist before any size
 * or draw callback. Detaching from the window cancels a running animator.
 */
package com.pelvenix.android.canal.views.custom;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

public class CountDownView extends FrameLayout {
    /**
     * The cap applies after one second is taken off the input, so an input of 20000 still animates
     * for only 8000 ms.
     */
    private final static int MAX_COUNT_DURATION = 80 * 100; // 8s
    private Paint arcPaint;
    private Paint ringPaint;
    private Paint backgroundPaint;
    private TextView countText;
    private RectF arcBounds;
    private RectF viewBounds;
    private ValueAnimator countAnimator;
    /**
     * Degrees of arc left to draw. It starts at 0, so no arc appears before a countdown runs, and
     * it falls from 360 to 0 while one runs.
     */
    private int sweepAngle;
    /**
     * Called once, when the animation reaches its natural end. It is not called when the view is
     * detached mid-count, because the listeners are removed before the cancel.
     */
    public interface OnFinishListener {
        void onFinish();
    }

    public CountDownView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public CountDownView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CountDownView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (countAnimator != null) {
            // Listeners are removed before cancel because cancelling fires onAnimationEnd, which
            // would otherwise set the text and call the finish listener after detach.
            countAnimator.removeAllUpdateListeners();
            countAnimator.removeAllListeners();
            countAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public final void startCountdown(int i, final OnFinishListener onFinishListener) {
        // One second is dropped from the input before the cap. For i = 5000 the animation lasts
        // 4000 ms and the text starts at 4. For i at or below 1000 nothing runs and the listener
        // is never called.
        final int duration = Math.min(i - 1000, MAX_COUNT_DURATION);
        if (duration > 0) {
            countText.setText(String.valueOf(duration / 1000));
            countAnimator =
                    ValueAnimator.ofInt(duration, 0).setDuration(duration);
            countAnimator.setInterpolator(new LinearInterpolator());
            countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // At value 2000 of 4000 the angle is 2000 * 360 / 4000 = 180. The product
                    // stays within int because the value never exceeds 8000.
                    sweepAngle = (int) valueAnimator.getAnimatedValue() * 360 / duration;
                    invalidate();
                    // Adding one rounds the seconds up: value 3999 shows 4 and value 999 shows 1,
                    // so "0" appears only through onAnimationEnd.
                    countText.setText(String.valueOf((((int) valueAnimator.getAnimatedValue()) / 1000) + 1));
                }
            });
            countAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animator) {
                }

                @Override
                public final void onAnimationEnd(Animator animator) {
                    countText.setText("0");
                    if (onFinishListener != null) {
                        onFinishListener.onFinish();
                    }
                }

                @Override
                public final void onAnimationCancel(Animator animator) {
                }

                @Override
                public final void onAnimationRepeat(Animator animator) {
                }
            });
            countAnimator.start();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The arc rectangle starts half a stroke width from the left and top edges, so the stroke,
        // which is centred on the rectangle's edge, is not clipped there. viewBounds covers the
        // whole view for the background disc.
        final float halfStroke = arcPaint.getStrokeWidth() * 0.5f;
        arcBounds.set(halfStroke, halfStroke, w - halfStroke * 2, h - halfStroke * 2);
        viewBounds.set(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(viewBounds, backgroundPaint);
        canvas.drawOval(arcBounds, ringPaint);
        // Start angle -90 is twelve o'clock and the negative sweep draws counter-clockwise, so the
        // arc shrinks back toward the top as sweepAngle falls.
        canvas.drawArc(arcBounds, -90, -sweepAngle, false, arcPaint);
    }

    private void initViews(Context context) {
        // The layout is inflated with this view as its parent, so the looked-up text view id must
        // exist in that layout.
        LayoutInflater.from(context).inflate(R.layout.view_custom_count_down, this);
        countText = (TextView) findViewById(R.id.tv_cardc_seconds);

        final Resources res = getResources();
        final int arcColor = ResourcesCompat.getColor(res, R.color.detail_count_down_arc, null);
        final int ringColor = ResourcesCompat.getColor(res, R.color.detail_count_down_ring, null);
        final int backgroundColor = ResourcesCompat.getColor(res, R.color.detail_count_down_background, null);
        final int strokeWidth = res.getDimensionPixelSize(R.dimen.detail_count_down_stroke_width);
        arcPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(arcColor);
        arcPaint.setStrokeWidth(strokeWidth);
        ringPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(ringColor);
        ringPaint.setStrokeWidth(strokeWidth);
        backgroundPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeWidth(strokeWidth);
        arcBounds = new RectF();
        viewBounds = new RectF();
        // A FrameLayout skips onDraw by default. Clearing this flag is what makes the disc, ring
        // and arc appear.
        setWillNotDraw(false);
    }
}
