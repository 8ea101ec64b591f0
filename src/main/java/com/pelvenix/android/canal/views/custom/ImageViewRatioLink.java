/*
 * Image view that measures its height as 195/260 of the width, a 3:4 ratio, taken from the width
 * spec; the height spec is ignored.
 */
package com.pelvenix.android.canal.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewRatioLink extends ImageView {
    public ImageViewRatioLink(Context pContext) {
        super(pContext);
    }

    public ImageViewRatioLink(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public ImageViewRatioLink(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
    }

    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        int lWidth = MeasureSpec.getSize(pWidthMeasureSpec);
        // A width of 1080 gives 210600 / 260 = 810.
        setMeasuredDimension(lWidth, (lWidth * 195) / 260);
    }
}
