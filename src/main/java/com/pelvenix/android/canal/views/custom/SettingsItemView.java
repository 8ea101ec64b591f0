/*
 * Inflates the row's layout, then fills the title, subtitle, action title and switch visibility
 * from XML attributes, using the same setters callers use later. The row and the switch report to
 * a single listener set by setListener. While no listener is set, events are dropped.
 */
package com.pelvenix.android.canal.views.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

/**
 * Row of the phone's account and settings screens: a title, an optional subtitle, an action title
 * on its right and an optional switch. A click on the row is reported as onClick; a change of the
 * switch (by the user or through setSwitchChecked) is reported as onSwitchChanged.
 */
public class SettingsItemView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public interface Listener {
        void onClick(View view);

        void onSwitchChanged(View view, boolean isChecked);
    }

    private TextView titleView;
    private TextView subtitleView;
    private TextView actionView;
    private SwitchCompat switchView;
    private Listener listener;

    public SettingsItemView(Context context) {
        super(context);
        init(context, null);
    }

    public SettingsItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingsItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_settings_item, this, true);
        titleView = (TextView) findViewById(R.id.settings_item_title);
        subtitleView = (TextView) findViewById(R.id.settings_item_subtitle);
        actionView = (TextView) findViewById(R.id.settings_item_action);
        switchView = (SwitchCompat) findViewById(R.id.settings_item_switch);
        // Attributes arrive only through the two- and three-argument constructors. A row created
        // from code keeps the layout's texts and switch visibility until the setters are called.
        if (attrs != null) {
            TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView);
            setTitle(styles.getString(R.styleable.SettingsItemView_label));
            setSubtitle(styles.getString(R.styleable.SettingsItemView_sublabel));
            setActionTitle(styles.getString(R.styleable.SettingsItemView_summary));
            // The switch is shown only when switchable is true. It defaults to false, so an XML
            // row without that attribute has no switch.
            switchView.setVisibility(styles.getBoolean(R.styleable.SettingsItemView_switchable, false) ? VISIBLE : GONE);
            styles.recycle();
        }
        setOnClickListener(this);
        // Because the listener is attached to the switch itself, setSwitchChecked reports
        // onSwitchChanged just as a user toggle does. A call with the current state reports
        // nothing, since the checked state does not change.
        switchView.setOnCheckedChangeListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Null or empty hides the subtitle.
     */
    public void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    /**
     * Null or empty hides the action title.
     */
    public void setActionTitle(CharSequence actionTitle) {
        actionView.setText(actionTitle);
        actionView.setVisibility(TextUtils.isEmpty(actionTitle) ? GONE : VISIBLE);
    }

    public void setSwitchChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean getSwitchIsChecked() {
        return switchView.isChecked();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The row is passed, not the child that was tapped.
            listener.onClick(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
            // buttonView is the switch, but the row is passed instead, so the listener gets the
            // same view here as in onClick.
            listener.onSwitchChanged(this, isChecked);
        }
    }
}
