/*
 * A focusable settings row with a title, an optional subtitle and an optional switch, filled from
 * XML attributes or the setters. A click goes to the single ItemListener. When the switch is
 * visible, the row flips it and reports the new state through onSwitchToggled; otherwise it calls
 * onClick. With no listener set, a click does nothing, not even flipping the switch.
 */
package com.pelvenix.android.tv.ui;

import com.pelvenix.android.canal.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TvSettingsItemView extends FrameLayout {

    public interface ItemListener {

        void onSwitchToggled(View itemView, boolean checked);

        void onClick(View itemView);
    }

    private TextView titleView;

    private TextView subtitleView;

    private SwitchCompat switchView;

    private ItemListener listener;

    public TvSettingsItemView(@NonNull Context context) {
        super(context);
        this.initView(context, null);
    }

    public TvSettingsItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs);
    }

    public TvSettingsItemView(@NonNull Context context, @Nullable AttributeSet attrs,
                              @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context, attrs);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * Null or empty text hides the subtitle and leaves its old text in place; any other text is
     * set and shown.
     */
    public void setSubtitle(@Nullable String subtitle) {
        if (!TextUtils.isEmpty(subtitle)) {
            this.subtitleView.setText(subtitle);
            this.subtitleView.setVisibility(VISIBLE);
        } else {
            this.subtitleView.setVisibility(GONE);
        }
    }

    public void setSwitchable(boolean showSwitch) {
        this.switchView.setVisibility(showSwitch ? VISIBLE : GONE);
    }

    /**
     * Sets the state without notifying the listener, which only clicks do.
     */
    public void setSwitchChecked(boolean checked) {
        this.switchView.setChecked(checked);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {

        LayoutInflater.from(context).inflate(R.layout.impl_tv_ui_settings_item, this);

        this.titleView = this.findViewById(R.id.tv_settings_item_title);
        this.subtitleView = this.findViewById(R.id.tv_settings_item_subtitle);
        this.switchView = this.findViewById(R.id.tv_settings_item_switch);

        // Attributes are read at indexes 0, 1 and 3 for title, subtitle and switchable. Without
        // attrs, as with the one-argument constructor, the row keeps whatever the inflated layout
        // defines. The array is recycled before the setters run because the values have already
        // been read.
        if (attrs != null) {
            TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView);

            String title = styles.getString(0);
            String subtitle = styles.getString(1);
            boolean switchable = styles.getBoolean(3, false);

            styles.recycle();

            this.setTitle(title);
            this.setSubtitle(subtitle);
            this.setSwitchable(switchable);
        }

        this.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (TvSettingsItemView.this.listener != null) {
                    // The switch is flipped before isChecked is read, so the listener gets the new
                    // state: an unchecked switch reports true.
                    if (TvSettingsItemView.this.switchView.getVisibility() == VISIBLE) {
                        TvSettingsItemView.this.switchView.setChecked(
                                !TvSettingsItemView.this.switchView.isChecked());
                        TvSettingsItemView.this.listener.onSwitchToggled(v,
                                TvSettingsItemView.this.switchView.isChecked());
                    } else {
                        TvSettingsItemView.this.listener.onClick(v);
                    }
                }
            }
        });

        this.setBackgroundResource(R.drawable.tv_item_selector);
        // The row is also focusable in touch mode, so it can hold focus and show the selector
        // background.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }
}
