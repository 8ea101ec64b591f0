/*
 * Shows the order summary for the pack chosen earlier and stored in the BillingServiceConnection
 * singleton: title, category list and monthly price split into whole units and cents with a
 * currency symbol. The validate button opens the payment activity for that pack, and the terms
 * link opens the offer's legal terms page with the session id filled in.
 */
package com.pelvenix.android.tv.inapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.tv.activities.BaseActivity;

import unnamed.AppLink;
import unnamed.BillingManager;
import unnamed.BillingServiceConnection;
import unnamed.ChannelFilter;
import unnamed.Navigator;
import unnamed.OmnitureTracker;
import unnamed.PassUrlBuilder;

public class TvIabTotalPriceActivity extends BaseActivity implements View.OnClickListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, TvIabTotalPriceActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_iab_totalprice);
        BillingServiceConnection serviceConnection = BillingServiceConnection.getInstance();
        // The chosen pack must already be set on the singleton before this activity starts.
        ChannelFilter chosenPack = serviceConnection.chosenPack;

        final TextView titleTextView = (TextView) findViewById(R.id.tv_iab_total_price_title);
        titleTextView.setText(chosenPack.getTitle(this));

        final TextView description = ((TextView) findViewById(R.id.tv_iab_total_price_description));
        if (!chosenPack.hasCategories()) {
            description.setVisibility(View.GONE);
        } else {
            // Category lines are built in a fixed order: SPORT, CINE_SERIE, SYSAVEX.
            String categories = "";
            if (chosenPack.hasSport()) {
                categories = joinWithNewline(categories, ChannelFilter.getCategoryLabel("SPORT", this));
            }
            if (chosenPack.hasCineSerie()) {
                categories = joinWithNewline(categories, ChannelFilter.getCategoryLabel("CINE_SERIE", this));
            }
            if (chosenPack.hasSysaVex()) {
                categories = joinWithNewline(categories, ChannelFilter.getCategoryLabel("SYSAVEX", this));
            }
            description.setText(categories);
        }

        TextView textEuro = (TextView) findViewById(R.id.tv_iab_total_price_euro);
        TextView textCent = (TextView) findViewById(R.id.view_tv_iab_total_price_cent);
        // The pack label serves as the SKU for the price lookups and tracking.
        String sku = chosenPack.getLabel(TvIabTotalPriceActivity.this);
        int priceMicros = serviceConnection.inAppBilling.getPriceMicros(sku);
        String currency = serviceConnection.inAppBilling.getPriceCurrencyCode(sku);
        // A negative price or an empty currency shows "Err" and blanks the cents field.
        if (priceMicros >= 0 && !TextUtils.isEmpty(currency)) {
            // Splits micros into units and cents: 12990000 gives euro 12 and cent (12990000 -
            // 12000000) / 10000 = 99.
            int euro = priceMicros / 1000000;
            int cent = (priceMicros - euro * 1000000) / 10000;
            String io = currency;
            // Only three codes get a symbol; any other code is shown as is, for example "12CHF".
            switch (io.toLowerCase()) {
                case "eur":
                    io = "€";
                    break;
                case "usd":
                    io = "$";
                    break;
                case "gbp":
                    io = "£";
                    break;
            }

            if (textEuro != null) {
                textEuro.setText(euro + io);
            }
            if (textCent != null) {
                // With cents the month label follows on a second line; without them the trailing
                // newline keeps the text on two lines.
                if (cent > 0) {
                    textCent.setText(cent + "\n" + "/" + getString(R.string.tv_iab_month_label) + "*");
                } else {
                    textCent.setText("/" + getString(R.string.tv_iab_month_label) + "*\n");
                }
            }
        } else {
            if (textEuro != null) {
                textEuro.setText("Err");
            }
            if (textCent != null) {
                textCent.setText(null);
            }
        }

        OmnitureTracker.trackCartSummary(this, BillingManager.getSkuLabel(this, sku), sku);

        findViewById(R.id.tv_iab_total_price_terms_link).setOnClickListener(this);
        findViewById(R.id.button_tv_iab_full_offer_validate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_tv_iab_full_offer_validate:
                startActivity(TvIabDoPaymentActivity.createValidateCgaIntent(this,
                        BillingServiceConnection.getInstance().chosenPack.getLabel(TvIabTotalPriceActivity.this)));
                break;

            case R.id.tv_iab_total_price_terms_link:
                // Without a loaded offer there is no terms URL, so the click does nothing.
                if (BillingServiceConnection.getInstance().offer == null) {
                    break;
                }
                AppLink appLink = new AppLink();
                appLink.displayTemplate = "textBrut";
                // The {cmsToken} placeholder in the terms URL is replaced with the current session
                // id.
                appLink.urlPage = BillingServiceConnection.getInstance().offer.legalTermsUrl
                        .replace("{cmsToken}", PassUrlBuilder.getSessionId(this));
                Navigator.startActivityDestination(this, appLink);
                break;
        }
    }

    /**
     * Appends a line after a newline unless text is empty: "" and "Sport" give "Sport", then
     * "Sport" and "Cinema" give "Sport\nCinema".
     */
    private static String joinWithNewline(String text, String line) {
        return !TextUtils.isEmpty(text) ? text + "\n" + line : line;
    }
}
