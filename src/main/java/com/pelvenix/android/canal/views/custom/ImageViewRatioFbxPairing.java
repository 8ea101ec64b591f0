/*
 * Image view that measures its height as 147/240 of the width from the width spec and ignores the
 * height spec.
 */
package com.pelvenix.android.canal.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewRatioFbxPairing extends ImageView {
    public ImageViewRatioFbxPairing(Context pContext) {
        super(pContext);
    }

    public ImageViewRatioFbxPairing(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public ImageViewRatioFbxPairing(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
    }

    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        int lWidth = MeasureSpec.getSize(pWidthMeasureSpec);
        // A width of 480 gives 70560 / 240 = 294; a fractional height is truncated by the integer
        // division.
        setMeasuredDimension(lWidth, (lWidth * 147) / 240);
    }
}
