/*
 * Shows the SDK's OAuth2 web-view login with the action bar hidden, and wraps each visible period
 * in a tracking start and end.
 */
package com.pelvenix.android.tv.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.evrenex.cansso.sdkandroid.oauth2wv.OAuth2WebViewActivity;
import fr.evrenex.cansso.sdkandroid.protocol.Partner;

import unnamed.OmnitureTracker;

/**
 * Activity to handle free OAuth login
 */
public class TvLoginFreeActivity extends OAuth2WebViewActivity {

    /**
     * Puts the Partner under the "partner" key; nothing in this class reads that extra itself.
     */
    public static Intent createIntent(Context context, Partner partner) {
        Intent intent = new Intent(context, TvLoginFreeActivity.class);
        intent.putExtra("partner", partner);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking starts in onResume and ends in onPause, so each time the screen is in the
        // foreground is tracked as one period.
        OmnitureTracker.trackActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        OmnitureTracker.endTracking();
    }
}
