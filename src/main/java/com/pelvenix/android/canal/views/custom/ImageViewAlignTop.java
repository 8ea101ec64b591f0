/*
 * Scales the drawable with an image matrix so it covers the padded area, centred horizontally and
 * pinned to the top. Only overflow on the right, left or bottom is cropped. Every constructor
 * switches to the MATRIX scale type, which makes the view use the matrix that alignImageToTop
 * sets.
 */
package com.pelvenix.android.canal.views.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ImageViewAlignTop extends ImageViewRatio {
    public ImageViewAlignTop(Context pContext) {
        super(pContext);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewAlignTop(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewAlignTop(Context pContext, AttributeSet pAttrs, int pDefStyle) {
        super(pContext, pAttrs, pDefStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight, int pBottom) {
        super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);
        alignImageToTop();
    }

    @Override
    protected boolean setFrame(int pLeft, int pTop, int pRight, int pBottom) {
        // This runs before the new frame is applied, so it still sees the previous size. The call
        // from onLayout repeats the work with the new size.
        alignImageToTop();
        return super.setFrame(pLeft, pTop, pRight, pBottom);
    }

    private void alignImageToTop() {
        Drawable lDrawable = getDrawable();

        if (lDrawable != null) {
            Matrix lMatrix = getImageMatrix();

            int lWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int lHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            int lImageWidth = lDrawable.getIntrinsicWidth();
            int lImageHeight = lDrawable.getIntrinsicHeight();
            float lScale;

            // Picks the larger scale so the image covers the area. For a 100x100 area and a
            // 400x200 image, 40000 > 20000, so the scale is 0.5, giving 200x100. For a 300x100
            // area and a 200x200 image, the scale is 1.5, giving 300x300 with the bottom cropped.
            if (lImageWidth * lHeight > lImageHeight * lWidth) {
                lScale = (float) lHeight / (float) lImageHeight;
            } else {
                lScale = (float) lWidth / (float) lImageWidth;
            }

            lMatrix.setScale(lScale, lScale);

            if (lImageWidth * lScale > lWidth) {
                // Shifts left by half the horizontal overflow; the 200-wide case above moves -50.
                // No vertical shift is applied, which keeps the top edge aligned.
                lMatrix.postTranslate(-((lScale * lImageWidth - lWidth) / 2), 0);
            }

            setImageMatrix(lMatrix);
        }
    }
}
