/*
 * Sizes a carousel image from its width alone. setCompactMode or setRegularMode picks one of two
 * width-to-height ratios, and onMeasure divides the width by the one picked.
 */
package com.pelvenix.android.canal.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image of a single-slide carousel (promo) row. Its height follows its width, with the same
 * regular and compact ratios as {@link ViewPagerCarrousel}.
 */
public class ImageViewUniqueCarrousel extends ImageView {

    private static final float REGULAR_RATIO = 3.8788f;
    private static final float COMPACT_RATIO = 2.2615f;

    /**
     * Starts in regular mode until setCompactMode is called. Both ratios are width over height.
     */
    private float ratio = REGULAR_RATIO;

    public ImageViewUniqueCarrousel(Context context) {
        super(context);
    }

    public ImageViewUniqueCarrousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewUniqueCarrousel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        // The height spec is ignored. Example: width 1080 in regular mode gives 1080 / 3.8788 ≈
        // 278.4, truncated to 278; in compact mode 1080 / 2.2615 ≈ 477.6 gives 477.
        setMeasuredDimension(width, (int) (width / ratio));
    }
}
