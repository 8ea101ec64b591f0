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
import unnamed.SubscriptionOffer;

/**
 * Preview of an in-app pack: title, subtitle, price and a pager of channel logos. It is bound
 * either to a pack of the journey (bindPack: a ChannelFilter of purchase mode 0 or 1) or to an
 * offer of the product list (bind: a SubscriptionOffer); a click reports both to the listener.
 */
public class IabPackView extends FrameLayout implements View.OnClickListener {

    /**
     * Pack and offer picks. Each screen acts on one of them.
     */
    public interface Listener {
        void onPackSelected(ChannelFilter filter);

        void onOfferSelected(SubscriptionOffer offer);
    }

    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView priceView;
    protected ViewPager channelsPager;
    protected ChannelGridPagerAdapter channelsAdapter;

    protected Listener listener;
    /** Offer bound by bind, null for a pack of the journey. */
    protected SubscriptionOffer offer;
    /** Pack bound by bindPack, null for an offer of the product list. */
    protected ChannelFilter secondaryOffer;

    public IabPackView(Context context) {
        super(context);
        init(context);
    }

    public IabPackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IabPackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IabPackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        titleView = (TextView) findViewById(R.id.tvpurchase_title);
        subtitleView = (TextView) findViewById(R.id.tvpurchase_subtitle);
        priceView = (TextView) findViewById(R.id.tvpurchase_price);
        channelsPager = (ViewPager) findViewById(R.id.tvpurchase_channels_pager);
        setOnClickListener(this);
    }

    protected int getLayoutId() {
        return R.layout.tvpurchase_iab_pack_view;
    }

    protected boolean isTvLayout() {
        return false;
    }

    public void setOnListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Binds pack number index of the journey: 0 is the CANAL pack, 1 the channel pack. The logos
     * come from the page's epg ids and logo URL template, the price from the store SKU.
     */
    public void bindPack(int index, DisplaySettings displaySettings, BillingManager billingManager) {
        // The TV restores the store's product_ch_ SKUs (BillingServiceConnection.restorePurchases), the phone the plain ones.
        secondaryOffer = new ChannelFilter(index, isTvLayout());
        titleView.setText(secondaryOffer.getTitle(getContext()));
        subtitleView.setText(secondaryOffer.getSubtitle(getContext()));
        setPrice(billingManager, secondaryOffer.getLabel(getContext()));
        if (displaySettings != null && !TextUtils.isEmpty(displaySettings.baseLogoUrl)) {
            String ids = index == 0 ? displaySettings.epgIdPackCanal : displaySettings.epgIdServiceCplus;
            if (!TextUtils.isEmpty(ids)) {
                setChannels(ids.split(","), displaySettings.baseLogoUrl);
            }
        }
    }

    public void bind(SubscriptionOffer subscriptionOffer, BillingManager billingManager, Listener callback) {
        offer = subscriptionOffer;
        listener = callback;
        titleView.setText(subscriptionOffer.title);
        subtitleView.setText(subscriptionOffer.description);
        setPrice(billingManager, subscriptionOffer.inAppProductId);
        if (subscriptionOffer.channels != null && !subscriptionOffer.channels.isEmpty()) {
            channelsAdapter = new ChannelGridPagerAdapter(subscriptionOffer.channels);
            channelsPager.setAdapter(channelsAdapter);
        }
    }

    protected void setChannels(String[] channels, String type) {
        channelsAdapter = new ChannelGridPagerAdapter(channels, type);
        channelsPager.setAdapter(channelsAdapter);
    }

    protected void setPackTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Shows the store's monthly price of the SKU; nothing when the store has none.
     */
    private void setPrice(BillingManager billingManager, String sku) {
        if (priceView == null) {
            return;
        }
        int priceMicros = billingManager != null && sku != null ? billingManager.getPriceMicros(sku) : -1;
        String currency = billingManager != null && sku != null ? billingManager.getPriceCurrencyCode(sku) : null;
        if (priceMicros >= 0 && !TextUtils.isEmpty(currency)) {
            priceView.setText(getContext().getString(R.string.tvpurchase_price_per_month,
                    priceMicros / 1000000f, currency));
            priceView.setVisibility(VISIBLE);
        } else {
            priceView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onPackSelected(secondaryOffer);
            listener.onOfferSelected(offer);
        }
    }
}
