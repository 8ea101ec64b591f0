/*
 * Wraps a single TvButtonView centred in a frame and forwards click listeners and text to it.
 */
package com.pelvenix.android.tv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class TvListButtonView extends FrameLayout {

    private TvButtonView button;

    public TvListButtonView(Context context) {
        super(context);
        init(context);
    }

    public TvListButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TvListButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes to the inner button, so the clicked view it receives is the button,
        // not this frame.
        this.button.setOnClickListener(l);
    }

    public void setText(String text) {
        this.button.setText(text);
    }

    private void init(Context context) {
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Margins are raw pixels, 40 above and 20 below, and are not scaled by screen density.
        params.setMargins(0, 40, 0, 20);
        this.button = new TvButtonView(context);
        addView(button, params);
    }
}
