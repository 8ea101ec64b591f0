package com.pelvenix.android.canal.views.custom;

import android.content.Context;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Horizontal row of cards that, when snapping is on, settles on the nearest card after a fling.
 * The decoration width is the margin kept before the first and after the last card.
 */
public class HorizontalSnappingRecyclerView extends RecyclerView {

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private boolean snapEnabled;

    public HorizontalSnappingRecyclerView(Context context) {
        super(context);
    }

    public HorizontalSnappingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalSnappingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSnapEnabled(boolean enabled) {
        if (enabled != snapEnabled) {
            snapEnabled = enabled;
            snapHelper.attachToRecyclerView(enabled ? this : null);
        }
    }

    public void setDecorationWidth(int width) {
        setPadding(width, getPaddingTop(), width, getPaddingBottom());
        setClipToPadding(false);
    }
}
