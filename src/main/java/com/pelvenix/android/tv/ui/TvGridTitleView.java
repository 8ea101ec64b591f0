/*
 * Non-focusable white grid title whose text size and bottom padding come from dimension resources,
 * applied by every constructor.
 */
package com.pelvenix.android.tv.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;
import com.pelvenix.android.canal.R;

public class TvGridTitleView extends TextView {

    public TvGridTitleView(Context context) {
        super(context);
        init(context);
    }

    public TvGridTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TvGridTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TvGridTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.setTextColor(Color.WHITE);
        // Bottom padding is R.dimen.row_edge_width in pixels, and the other sides are set to 0,
        // which replaces any padding set in XML.
        this.setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.row_edge_width));
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels; the default sp unit
        // would scale the size a second time.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.grid_title_text_size));
        // Both focus flags are cleared, so neither key navigation nor touch can give the title
        // focus.
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }
}
