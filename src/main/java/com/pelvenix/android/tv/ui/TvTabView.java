/*
 * A tab label built on CheckedTextView: focusable, upper-case, with 14 sp text, selector drawables
 * for background and text color, and padding taken from a dimension resource. Disabling a tab also
 * makes it unfocusable.
 */
package com.pelvenix.android.tv.ui;

import com.pelvenix.android.canal.R;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class TvTabView extends CheckedTextView {
    public TvTabView(Context context) {
        super(context);
        this.initView(context);
    }

    public TvTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public TvTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    @RequiresApi(api = 21)
    public TvTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initView(context);
    }


    /**
     * Focus follows the enabled state, so D-pad navigation passes over disabled tabs.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.setFocusable(enabled);
    }

    protected void initView(Context context) {
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setAllCaps(true);
        Resources resources = this.getResources();
        this.setBackgroundResource(R.drawable.tv_tab_selector);
        this.setTextColor(ContextCompat.getColorStateList(context, R.color.tv_tab_selector));
        this.setTextSize(14.0F);
        int padding = resources.getDimensionPixelSize(R.dimen.tv_tab_padding);
        // The side padding is the full dimension, the top a third and the bottom a half, rounded
        // down by integer division: 30 px gives 30, 10, 30, 15.
        this.setPadding(padding, padding / 3, padding, padding / 2);
        // Wrap-content RecyclerView parameters in both directions.
        this.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
    }
}
