/*
 * Shows a subscription pack as a focusable TV card with a self-advancing channel pager and a
 * focus-dependent border. init sets typefaces, background, the Lollipop state list animator and a
 * focus listener that starts or stops slideRunnable and swaps the border drawable. bind lets the
 * superclass fill the card, then retitles it by joining the offer title with its subtitle labels.
 * A click on the card reports both the primary offer and the secondary offer to the listener.
 */
package com.pelvenix.android.tv.inapp.ui;

import android.animation.AnimatorInflater;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.views.custom.IabPackView;

import unnamed.BillingManager;
import unnamed.ChannelGridPagerAdapter;
import unnamed.SpanUtils;
import unnamed.Subtitle;
import unnamed.SubscriptionOffer;

/**
 * View class to present an iab pack preview.
 */
public class TvIabPackView extends IabPackView implements View.OnClickListener {

    /**
     * Delay between automatic pager steps: 2 * 1000 = 2000 ms, used for the first post on focus
     * and each repost.
     */
    private final int slideIntervalMs = 2 * 1000;

    /**
     * The layout view with id stateBackground, whose drawable follows focus.
     */
    private View focusBackground;

    public TvIabPackView(Context context) {
        super(context);
    }

    public TvIabPackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvIabPackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TvIabPackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onClick(View v) {
        // Fires onOfferSelected with offer and then onPackSelected with secondaryOffer, in that
        // order, on each click of the card itself; the superclass onClick is not called here.
        if (v == this) {
            listener.onOfferSelected(offer);
            listener.onPackSelected(secondaryOffer);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting slide loop once the card leaves the window.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public final void bind(SubscriptionOffer subscriptionOffer, BillingManager billingManager, IabPackView.Listener callback) {
        super.bind(subscriptionOffer, billingManager, callback);

        // build title content
        String type = subscriptionOffer.title;
        if (subscriptionOffer.subtitles != null) {
            for (Subtitle subtitle : subscriptionOffer.subtitles) {
                type += " & " + subtitle.label;
            }
        }
        setPackTitle(type);
    }

    @Override
    protected final void init(Context context) {
        super.init(context);

        // initiate views
        focusBackground = findViewById(R.id.stateBackground);

        // set typeface
        titleView.setTypeface(SpanUtils.typefaceItalic);
        subtitleView.setTypeface(SpanUtils.typefaceItalic);

        // special ui
        setBackgroundResource(R.drawable.tv_app_background);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), R.animator.tv_special_item_state_list_anim));
        }

        // set listeners
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus starts the slideshow after one interval; losing focus rewinds to the first
                // page and clears every pending post on this view's handler.
                if (hasFocus) {
                    handler.postDelayed(slideRunnable, slideIntervalMs);
                } else {
                    channelsPager.setCurrentItem(0);
                    handler.removeCallbacksAndMessages(null);
                }
                // On every focus change, focused cards show black_with_border_focused and
                // unfocused ones show black_with_border_selected.
                focusBackground.setBackgroundResource(hasFocus ? R.drawable.black_with_border_focused : R.drawable.black_with_border_selected);
            }
        });
        setOnClickListener(this);

        // only the view itself takes focus, not the pager
        setFocusable(true);
        channelsPager.setFocusable(false);
        channelsPager.setFocusableInTouchMode(false);
    }

    @Override
    protected final void setChannels(String[] channels, String type) {
        // Null or empty input keeps the previous adapter, if any, in place.
        if (channels != null && channels.length > 0) {
            channelsAdapter = new ChannelGridPagerAdapter(channels, type);
            channelsPager.setAdapter(channelsAdapter);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.iab_pack_view;
    }

    /**
     * Overrides the superclass hook to return true for every instance.
     */
    @Override
    protected final boolean isTvLayout() {
        return true;
    }

    /**
     * Private to this view, so clearing all its callbacks cancels only this card's slide loop.
     */
    private Handler handler = new Handler();
    /**
     * Advances one page with wraparound (last page back to 0) when there are at least two pages,
     * then always reposts itself.
     */
    private Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            // handle tv channels images slide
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
}
