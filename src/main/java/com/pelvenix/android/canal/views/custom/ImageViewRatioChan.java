/*
 * Image view that measures its height as 218/288 of the width from the width spec, whatever height
 * the parent asks for.
 */
package com.pelvenix.android.canal.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewRatioChan extends ImageView {
    public ImageViewRatioChan(Context pContext) {
        super(pContext);
    }

    public ImageViewRatioChan(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public ImageViewRatioChan(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
    }

    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        int lWidth = MeasureSpec.getSize(pWidthMeasureSpec);
        // Integer division truncates: a width of 288 gives 218, and a width of 1080 gives 235440 /
        // 288 = 817.
        setMeasuredDimension(lWidth, (lWidth * 218) / 288);
    }
}
