/*
 * Shows one purchasable TV option as a focusable card. A click toggles the card between added and
 * not added, and its channel pager pages itself while the card has focus. init wires the views,
 * italic typefaces, background, state list animator and the focus and click listeners. Gaining
 * focus posts slideRunnable, which advances the pager and reposts itself every slideIntervalMs
 * until focus is lost or the view is detached. onClick flips the local selected flag, reports it
 * through selectionListener, then restyles the label and background to match.
 */
package com.pelvenix.android.tv.inapp.ui;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.views.custom.IabOptionView;

import unnamed.BillingManager;
import unnamed.ChannelFilter;
import unnamed.ChannelGridPagerAdapter;
import unnamed.DisplaySettings;
import unnamed.SpanUtils;

/**
 * View class to present an iab option preview.
 */
public class TvIabOptionView extends IabOptionView {

    /**
     * Delay between automatic pager steps: 2 * 1000 = 2000 ms, used both for the first post on
     * focus and for each repost.
     */
    private final int slideIntervalMs = 2 * 1000;

    private TextView labelText;
    private Drawable selectedIcon, unselectedIcon;
    private int selectedTextColor, unselectedTextColor;
    private View stateBackground;
    private View loadingView;
    /**
     * Toggled on each click of the card; it starts false, so the first click reports true and
     * shows the already-added label.
     */
    private boolean selected = false;

    public TvIabOptionView(Context context) {
        super(context);
    }

    public TvIabOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvIabOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TvIabOptionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * super.init runs first; this method then combines titleView, subtitleView and channelsPager
     * from the superclass with views it looks up itself in the layout.
     */
    @Override
    protected final void init(Context context) {
        super.init(context);

        // initiate views
        labelText = (TextView) findViewById(R.id.labelText);
        loadingView = findViewById(R.id.loadingView);

        // set typeface
        titleView.setTypeface(SpanUtils.typefaceItalic);
        subtitleView.setTypeface(SpanUtils.typefaceItalic);

        // special ui
        stateBackground = findViewById(R.id.stateBackground);
        setBackgroundResource(R.drawable.tv_apps_background);
        // State list animators exist only from API 21, so older devices keep the static background
        // without the focus animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), R.animator.tv_special_item_state_list_anim));
        }

        // set listeners
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus starts the slideshow after one full interval rather than immediately;
                // losing focus rewinds the pager to its first page and drops every pending post on
                // this view's handler, which ends the loop.
                if (hasFocus) {
                    handler.postDelayed(slideRunnable, slideIntervalMs);
                } else {
                    channelsPager.setCurrentItem(0);
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });
        setOnClickListener(this);

        // only the view itself takes focus, not the pager
        setFocusable(true);
        channelsPager.setFocusable(false);
        channelsPager.setFocusableInTouchMode(false);

        // initialize colors and icons
        selectedTextColor = ContextCompat.getColor(context, R.color.canal_orange);
        unselectedTextColor = ContextCompat.getColor(context, R.color.tv_white);
        selectedIcon = ContextCompat.getDrawable(context, R.drawable.ic_shopping_added_white_24dp);
        unselectedIcon = ContextCompat.getDrawable(context, R.drawable.ic_add_white_24dp);
    }

    /**
     * Private to this view, so removeCallbacksAndMessages(null) cancels only this card's slide
     * posts; it binds to the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();
    /**
     * Moves to the next page, wrapping from the last to the first: with 3 pages, item 1 goes to 2
     * and item 2 goes back to 0. With no adapter or a single page it changes nothing but still
     * reposts itself, so the loop ends only when its callbacks are removed.
     */
    private Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            if (channelsPager.getAdapter() != null) {
                int adapterSize = channelsPager.getAdapter().getCount();
                int currentItem = channelsPager.getCurrentItem();

                if (adapterSize > 1) {
                    channelsPager.setCurrentItem(currentItem == adapterSize - 1 ? 0 : currentItem + 1);
                }
            }

            // loop
            handler.postDelayed(slideRunnable, slideIntervalMs);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Cancels a pending slide, since the self-reposting runnable would otherwise keep running
        // after the card leaves the window.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the card itself toggle selection; super.onClick still runs for every view
        // passed in.
        if (v == this) {
            selected = !selected;

            // handle selection
            if (selectionListener != null) {
                selectionListener.onOptionChecked(selected, option);
            }
            setSelected(selected);

            // update ui
            if (selected) {
                labelText.setText(R.string.already_added);
                labelText.setTextColor(selectedTextColor);
                labelText.setCompoundDrawablesWithIntrinsicBounds(selectedIcon, null, null, null);
            } else {
                labelText.setText(R.string.add);
                labelText.setTextColor(unselectedTextColor);
                labelText.setCompoundDrawablesWithIntrinsicBounds(unselectedIcon, null, null, null);
            }
            stateBackground.setBackgroundResource(selected ? R.drawable.black_with_border_focused : R.drawable.black_with_border_selected);
        }
        super.onClick(v);
    }

    /**
     * Replaces the pager adapter only for a non-empty array; null or empty input leaves whatever
     * adapter the pager had, and the slide loop does nothing while that adapter is missing or has
     * a single page.
     */
    @Override
    protected final void setChannels(String[] channels, String type) {
        if (channels != null && channels.length > 0) {
            channelsAdapter = new ChannelGridPagerAdapter(channels, type);
            channelsPager.setAdapter(channelsAdapter);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.iab_option_view;
    }

    @Override
    public final void bind(ChannelFilter tvFilter, String description, DisplaySettings displaySettings, BillingManager billingManager) {
        super.bind(tvFilter, description, displaySettings, billingManager);
        // Re-sets the title to the plain String form of what super.bind put there, which keeps its
        // characters but drops any span styling.
        titleView.setText(titleView.getText().toString());
    }

    /**
     * Shows loadingView in place of the title and subtitle while true, and the reverse while
     * false; calling it twice with the same value changes nothing.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            loadingView.setVisibility(VISIBLE);
            titleView.setVisibility(GONE);
            subtitleView.setVisibility(GONE);
        } else {
            loadingView.setVisibility(GONE);
            titleView.setVisibility(VISIBLE);
            subtitleView.setVisibility(VISIBLE);
        }
    }
}
