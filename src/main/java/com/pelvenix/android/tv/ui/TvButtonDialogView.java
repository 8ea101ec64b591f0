/*
 * Compound dialog button that inflates a layout holding a clickable button, a title and a
 * subtitle. Click, focus and enabled changes are forwarded to that inner button. Listeners still
 * receive this view, so callers see the view they registered on.
 */
package com.pelvenix.android.tv.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.R;

public class TvButtonDialogView extends FrameLayout {

    private View buttonView;

    public TvButtonDialogView(Context context) {
        super(context);
        init(context, null);
    }

    public TvButtonDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TvButtonDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TvButtonDialogView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(TvButtonDialogView.this);
            }
        });
    }

    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener listener) {
        buttonView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                listener.onFocusChange(TvButtonDialogView.this, hasFocus);
            }
        });
    }


    /**
     * Only the inner button is enabled or disabled, and this frame's own enabled state is left
     * unchanged.
     */
    @Override
    public void setEnabled(boolean enabled) {
        buttonView.setEnabled(enabled);
    }

    /**
     * All four constructors end here. With null attrs, as when built in code, the title and
     * subtitle keep whatever the layout defines.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.tv_view_button_dialog, this);

        this.buttonView = findViewById(R.id.tv_button_dialog_button);

        TextView textTitle = (TextView) findViewById(R.id.tv_button_dialog_title);
        TextView textSubtitle = (TextView) findViewById(R.id.tv_button_dialog_subtitle);

        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TvButtonDialogView);
            TypedArray androidAttributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            // The standard android:text attribute takes precedence, and the first attribute of
            // R.styleable.TvButtonDialogView is the fallback title.
            String title = androidAttributes.getText(0) != null ? androidAttributes.getText(0).toString() : attributes.getString(0);
            String subtitle = attributes.getString(1);
            textTitle.setText(title);
            textSubtitle.setText(subtitle);
            // Without a subtitle, its view is removed and the title gets vertical padding split
            // from 10sp. For example, 30px at a scaled density of 3 gives 15px above and below.
            // Left and right padding become 0.
            if (TextUtils.isEmpty(subtitle)) {
                textSubtitle.setVisibility(GONE);
                int marginSubtitle = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()
                );
                textTitle.setPadding(0, marginSubtitle / 2, 0, marginSubtitle / 2);
            }
            // Both typed arrays are recycled, as required for arrays obtained from
            // obtainStyledAttributes.
            attributes.recycle();
            androidAttributes.recycle();
        }

    }
}
