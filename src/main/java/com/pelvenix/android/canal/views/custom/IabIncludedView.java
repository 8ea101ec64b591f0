package com.pelvenix.android.canal.views.custom;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvenix.android.canal.R;
import com.squareup.picasso.Picasso;

/**
 * Tile of what a subscription includes (subscription page's feature tiles): a logo above its label.
 */
public class IabIncludedView extends LinearLayout {

    private ImageView logoView;
    private TextView titleView;

    public IabIncludedView(Context context) {
        super(context);
        init(context);
    }

    public IabIncludedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_iab_included, this, true);
        logoView = (ImageView) findViewById(R.id.iab_included_logo);
        titleView = (TextView) findViewById(R.id.iab_included_title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * An empty URL leaves the logo empty.
     */
    public void setLogo(String url) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getContext()).load(url).into(logoView);
        }
    }
}
