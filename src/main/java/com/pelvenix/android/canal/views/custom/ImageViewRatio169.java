/*
 * Image view whose measured height is always 9/16 of the width given by the width spec; the height
 * spec is ignored.
 */
package com.pelvenix.android.canal.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewRatio169 extends ImageView {
    public ImageViewRatio169(Context context) {
        super(context);
    }

    public ImageViewRatio169(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewRatio169(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        int lWidth = MeasureSpec.getSize(pWidthMeasureSpec);
        // Integer division rounds down: a width of 1080 gives 9720 / 16 = 607.
        setMeasuredDimension(lWidth, (lWidth * 9) / 16);
    }

}
