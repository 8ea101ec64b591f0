/*
 * Player controls for on-demand playback: the inherited controls with the previous, forward and
 * live buttons hidden.
 */
package com.pelvenix.android.tv.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

public class TvPlayerVodControlsView extends TvPlayerControlsView {

    public TvPlayerVodControlsView(Context context) {
        super(context);
    }

    public TvPlayerVodControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvPlayerVodControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TvPlayerVodControlsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs the inherited setup first, then hides the three buttons with GONE, so they neither
     * show, take focus nor take layout space.
     */
    @Override
    protected final void initView(Context context) {
        super.initView(context);
        previousButton.setVisibility(GONE);
        forwardButton.setVisibility(GONE);
        liveButton.setVisibility(GONE);
    }

}
