package com.pelvenix.android.canal.views.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

import unnamed.BillingManager;
import unnamed.ChannelFilter;
import unnamed.ChannelGridPagerAdapter;
import unnamed.DisplaySettings;

/**
 * Preview of an option (category "SPORT", "CINE_SERIE" or "SYSAVEX") that can be added to the
 * chosen pack: label, extra monthly price from the store SKUs and a pager of channel logos.
 */
public class IabOptionView extends FrameLayout implements View.OnClickListener {

    /**
     * Called when the option is added to (true) or removed from (false) the pack.
     */
    public interface OnOptionListener {
        void onOptionChecked(boolean isChecked, String category);
    }

    protected TextView titleView;
    protected TextView subtitleView;
    protected ViewPager channelsPager;
    protected ChannelGridPagerAdapter channelsAdapter;

    protected OnOptionListener selectionListener;
    /** Category of this option. */
    protected String option;
    private CharSequence priceText;

    public IabOptionView(Context context) {
        super(context);
        init(context);
    }

    public IabOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IabOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IabOptionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        titleView = (TextView) findViewById(R.id.tvpurchase_title);
        subtitleView = (TextView) findViewById(R.id.tvpurchase_subtitle);
        channelsPager = (ViewPager) findViewById(R.id.tvpurchase_channels_pager);
        // A tap adds the option to the pack or removes it (the phone's options screen). The TV
        // subclass sets its own click listener in place of this one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(!isSelected());
                if (selectionListener != null) {
                    selectionListener.onOptionChecked(isSelected(), option);
                }
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.iab_option_view;
    }

    public void setOnListener(OnOptionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Binds the option category to the chosen pack: the subtitle shows what adding it costs per
     * month, the difference between the store prices of the pack with and without it.
     */
    public void bind(ChannelFilter pack, String category, DisplaySettings displaySettings, BillingManager billingManager) {
        option = category;
        titleView.setText(ChannelFilter.getCategoryLabel(category, getContext()));
        priceText = null;
        if (pack != null && billingManager != null) {
            ChannelFilter withOption = new ChannelFilter(pack.mode, pack.fullLabel);
            withOption.selectedCategories.addAll(pack.selectedCategories);
            withOption.addCategory(category);
            String sku = withOption.getLabel(getContext());
            int withMicros = sku != null ? billingManager.getPriceMicros(sku) : -1;
            String baseSku = pack.getLabel(getContext());
            int baseMicros = baseSku != null ? billingManager.getPriceMicros(baseSku) : -1;
            String currency = sku != null ? billingManager.getPriceCurrencyCode(sku) : null;
            if (withMicros >= 0 && baseMicros >= 0 && !TextUtils.isEmpty(currency)) {
                priceText = getContext().getString(R.string.tvpurchase_option_price,
                        (withMicros - baseMicros) / 1000000f, currency);
            }
        }
        subtitleView.setText(priceText);
        if (displaySettings != null && !TextUtils.isEmpty(displaySettings.baseLogoUrl)) {
            String ids = "SPORT".equals(category) ? displaySettings.epgIdPackSport
                    : "CINE_SERIE".equals(category) ? displaySettings.epgIdPackCineSerie
                    : displaySettings.epgIdEssentiel;
            if (!TextUtils.isEmpty(ids)) {
                setChannels(ids.split(","), displaySettings.baseLogoUrl);
            }
        }
    }

    protected void setChannels(String[] channels, String type) {
        channelsAdapter = new ChannelGridPagerAdapter(channels, type);
        channelsPager.setAdapter(channelsAdapter);
    }

    public boolean isOptionSelected() {
        return isSelected();
    }

    /**
     * An option already included in the chosen combination can't be picked on its own.
     */
    public void setPackIsIncluded(boolean included) {
        setEnabled(!included);
        subtitleView.setText(included ? getContext().getString(R.string.tvpurchase_option_included) : priceText);
    }

    /**
     * Click hook, run after the subclass's own handling of a click.
     */
    @Override
    public void onClick(View v) {
    }
}
