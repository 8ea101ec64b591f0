/*
 * Button variant of TvTabView that keeps the parent's setup and only swaps in a background
 * selector and a text color state list. Both follow the view's state.
 */
package com.pelvenix.android.tv.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import com.pelvenix.android.canal.R;

public class TvButtonView extends TvTabView {

    public TvButtonView(Context context) {
        super(context);
    }

    public TvButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TvButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(Context context) {
        // Calling the parent first lets these two settings replace any background or text color it
        // applied.
        super.initView(context);
        setBackgroundResource(R.drawable.tv_button_selector);
        setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.tv_button_text_selector, null));
    }
}
