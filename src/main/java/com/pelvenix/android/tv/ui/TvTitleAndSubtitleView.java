package com.pelvenix.android.tv.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title over a subtitle, used as a list header (favourite channels). Callers fill titleView and
 * subtitleView.
 */
public class TvTitleAndSubtitleView extends LinearLayout {

    public TextView titleView;
    public TextView subtitleView;

    public TvTitleAndSubtitleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(28);
        subtitleView = new TextView(context);
        subtitleView.setTextSize(18);
        addView(titleView);
        addView(subtitleView);
    }
}
