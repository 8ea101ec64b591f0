/*
 * Lets the user add or remove optional channel categories on top of the pack stored in the shared
 * BillingServiceConnection before the price screen. Each option view is bound to the same pack,
 * offer and billing manager, and checking it adds or removes a category on that pack through
 * onOptionChecked, which also updates the next button label and one view's loading state. Leaving
 * with Back clears the chosen categories.
 */
package com.pelvenix.android.tv.inapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.views.custom.IabOptionView;
import com.pelvenix.android.tv.activities.BaseActivity;
import com.pelvenix.android.tv.inapp.ui.TvIabOptionView;

import unnamed.AppLink;
import unnamed.BillingManager;
import unnamed.BillingServiceConnection;
import unnamed.ChannelFilter;
import unnamed.DisplaySettings;
import unnamed.Navigator;
import unnamed.PassUrlBuilder;

public class TvIabOptionsChoiceActivity extends BaseActivity implements View.OnClickListener, IabOptionView.OnOptionListener {
    private BillingServiceConnection manager;
    private TextView nextButton;
    private TvIabOptionView sysaVexOptionView;

    /**
     * To call the options choice activity
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, TvIabOptionsChoiceActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_iab_tv_options);
        manager = BillingServiceConnection.getInstance();

        // This code percolate the channel pack and the google product specs to all items
        ChannelFilter channelPack = manager.chosenPack;
        DisplaySettings offer = manager.offer;
        BillingManager inAppBilling = manager.inAppBilling;

        IabOptionView sportOptionView = (IabOptionView)findViewById(R.id.iab_option_view1);
        // Each option view is optional in the layout, so a missing one is just skipped.
        if(sportOptionView != null) {
            sportOptionView.bind(channelPack, "SPORT", offer, inAppBilling);
            sportOptionView.setOnListener(this);
        }

        IabOptionView cineSerieOptionView = (IabOptionView)findViewById(R.id.iab_option_view2);
        if(cineSerieOptionView != null) {
            cineSerieOptionView.bind(channelPack, "CINE_SERIE", offer, inAppBilling);
            cineSerieOptionView.setOnListener(this);
        }

        sysaVexOptionView = (TvIabOptionView)findViewById(R.id.iab_option_view3);
        if(sysaVexOptionView != null) {
            sysaVexOptionView.bind(channelPack, "SYSAVEX", offer, inAppBilling);
            sysaVexOptionView.setOnListener(this);
        }

        nextButton = (TextView) findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);
        // Focus starts on the next button so a remote can continue without touching the options.
        nextButton.requestFocus();

        findViewById(R.id.modalities_link).setOnClickListener(this);
    }

    /**
     * clic on the option view
     */
    @Override
    public final void onOptionChecked(boolean isCheck, String category) {
        // Mutates the shared pack directly, so the choice is visible wherever that instance is
        // read.
        if (isCheck) {
            manager.chosenPack.addCategory(category);
        } else {
            manager.chosenPack.removeCategory(category);
        }

        // Update the next button label
        if (manager.chosenPack != null && manager.chosenPack.hasCategories()) {
            nextButton.setText(R.string.iab_options_button_validate_pack);
        } else {
            nextButton.setText(R.string.iab_options_button_validate_offer);
        }

        // Update the loading status of the sysaVexOptionView
        ChannelFilter chosenPack = manager.chosenPack;
        // Loading shows only with more than two categories, SPORT and CINE_SERIE among them:
        // {SPORT, CINE_SERIE, SYSAVEX} gives true, while {SPORT, CINE_SERIE} gives false.
        sysaVexOptionView.setLoading(chosenPack != null && chosenPack.selectedCategories.size() > 2
                && chosenPack.selectedCategories.contains("SPORT") && chosenPack.selectedCategories.contains("CINE_SERIE"));
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.next_button:
                startActivity(TvIabTotalPriceActivity.createIntent(this));
                break;
            case R.id.modalities_link:
                // The link does nothing without an offer; otherwise the modalities URL, with its
                // {cmsToken} placeholder filled by the session id, opens in the "textBrut"
                // template.
                if(manager.offer != null) {
                    AppLink appLink = new AppLink();
                    appLink.displayTemplate = "textBrut";
                    appLink.urlPage = manager.offer.modalitiesUrl.replace("{cmsToken}", PassUrlBuilder.getSessionId(this));
                    Navigator.startActivityDestination(this, appLink);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing the shared selection means the pack carries no options when this screen is left
        // by Back.
        manager.chosenPack.selectedCategories.clear();
        super.onBackPressed();
    }
}
