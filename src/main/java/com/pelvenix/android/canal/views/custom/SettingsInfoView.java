/*
 * Inflates its layout into itself and fills the label once from the label attribute of the
 * SettingsItemView styleable. The value is left to setValue. The row's own click handler passes
 * the row, not the tapped child, to the listener.
 */
package com.pelvenix.android.canal.views.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

/**
 * Read-only row of the phone's account and settings screens: a label and its value. A click on
 * the row is reported to the listener.
 */
public class SettingsInfoView extends FrameLayout implements View.OnClickListener {

    public interface Listener {
        void onClick(View view);
    }

    private TextView titleView;
    private TextView valueView;
    private Listener listener;

    public SettingsInfoView(Context context) {
        super(context);
        init(context, null);
    }

    public SettingsInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingsInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_settings_info, this, true);
        titleView = (TextView) findViewById(R.id.settings_info_title);
        valueView = (TextView) findViewById(R.id.settings_info_value);
        // Without XML attributes, as with the one-argument constructor, the label keeps whatever
        // the layout gives it.
        if (attrs != null) {
            TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView);
            titleView.setText(styles.getString(R.styleable.SettingsItemView_label));
            // The typed array is returned to the system once the label is read and must not be
            // used after this.
            styles.recycle();
        }
        setOnClickListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setValue(CharSequence value) {
        valueView.setText(value);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The row itself is passed, so one listener shared by several rows can tell them apart
            // by the view.
            listener.onClick(this);
        }
    }
}
