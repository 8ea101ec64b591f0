package com.pelvenix.android.canal.views.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the home carousel. Its height follows its width: the wide banner ratio in regular mode,
 * the taller one of the compact images (narrow screens) in compact mode.
 */
public class ViewPagerCarrousel extends ViewPager {

    private static final float REGULAR_RATIO = 3.8788f;
    private static final float COMPACT_RATIO = 2.2615f;

    private float ratio = REGULAR_RATIO;

    public ViewPagerCarrousel(Context context) {
        super(context);
    }

    public ViewPagerCarrousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCompactMode() {
        setRatio(COMPACT_RATIO);
    }

    public void setRegularMode() {
        setRatio(REGULAR_RATIO);
    }

    private void setRatio(float ratio) {
        if (this.ratio != ratio) {
            this.ratio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY));
    }
}
