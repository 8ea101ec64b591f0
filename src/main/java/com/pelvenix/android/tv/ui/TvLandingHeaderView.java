/*
 * Header for the landing screen that inflates a layout and exposes its logo and title views as
 * public fields for callers to fill. It also sets the title typeface.
 */
package com.pelvenix.android.tv.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.android.canal.R;
import unnamed.SpanUtils;

public class TvLandingHeaderView extends FrameLayout {

    /**
     * Assigned during construction, so they are set once any constructor returns, provided the
     * layout has these ids.
     */
    public ImageView logoView;
    public TextView titleView;

    public TvLandingHeaderView(Context context) {
        super(context);
        init(context);
    }

    public TvLandingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TvLandingHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TvLandingHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tv_view_landing_header, this);
        logoView = (ImageView) findViewById(R.id.landing_header_logo);
        titleView = (TextView) findViewById(R.id.landing_header_title);
        titleView.setTypeface(SpanUtils.typefaceMedium);
        // The view's own layout params fill the parent in both directions. An addView call without
        // params keeps them, while one with params replaces them.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }
}
