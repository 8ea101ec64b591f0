/*
 * Keeps an image at a fixed shape derived from its width. The ratio set by setHeightRatio drives
 * onMeasure, and a changed ratio requests a new layout so the height follows.
 */
package com.pelvenix.android.canal.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image whose height is its width times a ratio (setHeightRatio), e.g. 0.5625 for 16:9. Without a
 * ratio it measures as a plain image.
 */
public class ImageViewRatio extends ImageView {

    private float heightRatio;

    public ImageViewRatio(Context context) {
        super(context);
    }

    public ImageViewRatio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewRatio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeightRatio(float heightRatio) {
        // Only a changed ratio requests a layout. A ratio of 0 or less makes onMeasure fall back
        // to the plain ImageView measurement.
        if (this.heightRatio != heightRatio) {
            this.heightRatio = heightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height spec is ignored. Example: width 400 with ratio 0.5625 gives a height of
            // 225, and the cast truncates any fraction.
            setMeasuredDimension(width, (int) (width * heightRatio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
