/*
 * Handles a launcher intent for a VOD page: it reads an AppLink through TvLauncherHelper, passes
 * it to Navigator, and closes at once, with transitions turned off on both open and close, so that
 * only the destination is shown.
 */
package com.pelvenix.android.tv.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import unnamed.AppLink;
import unnamed.Navigator;
import unnamed.TvLauncherHelper;

public class TvLauncherPageVodActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // disable animation
        overridePendingTransition(0, 0);

        super.onCreate(savedInstanceState);

        // Get App Link
        AppLink appLink = TvLauncherHelper.getVodPage(getIntent());
        // When no link can be read, the activity just closes.
        if (appLink != null) {
            Navigator.startActivityDestination(this, appLink);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();

        // disable animation
        overridePendingTransition(0, 0);
    }
}
