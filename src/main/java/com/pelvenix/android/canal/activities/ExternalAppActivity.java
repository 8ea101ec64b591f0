/*
 * Shows one external application from an AppLink passed as a parcelable extra: createIntent packs
 * the link, and onCreate unpacks it and fills the title, logo and showcase web page, hiding the
 * logo or the page when its URL is empty. The button hands the link's appId to AppLauncher.
 * onResume relabels the button each time the screen returns, so the label follows whether the
 * package now has a launch intent.
 */
package com.pelvenix.android.canal.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenix.android.canal.R;
import com.squareup.picasso.Picasso;

import unnamed.AppLauncher;
import unnamed.AppLink;

/**
 * The page of an "externalapp" link: the application's name, logo and showcase page (URLVitrine),
 * with a button that opens the application, or its store page when it is not installed.
 */
public class ExternalAppActivity extends AppCompatActivity {

    private static final String EXTRA_APP_LINK = "extra_app_link";

    AppLink appLink;

    public static Intent createIntent(Context context, AppLink appLink) {
        Intent intent = new Intent(context, ExternalAppActivity.class);
        intent.putExtra(EXTRA_APP_LINK, appLink);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_app);
        // Null when the intent lacks this extra, for example one not built by createIntent; the
        // return stops the rest of onCreate from reading a null link.
        appLink = getIntent().getParcelableExtra(EXTRA_APP_LINK);
        if (appLink == null) {
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_button_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.external_app_title)).setText(appLink.displayName);
        ImageView logoView = (ImageView) findViewById(R.id.external_app_logo);
        // A null or empty logo URL removes the view from the layout instead of leaving a blank
        // image.
        if (!TextUtils.isEmpty(appLink.displayLogo)) {
            Picasso.with(this).load(appLink.displayLogo).into(logoView);
        } else {
            logoView.setVisibility(View.GONE);
        }

        WebView showcaseView = (WebView) findViewById(R.id.external_app_showcase);
        if (!TextUtils.isEmpty(appLink.urlVitrine)) {
            showcaseView.loadUrl(appLink.urlVitrine);
        } else {
            showcaseView.setVisibility(View.GONE);
        }

        Button openButton = (Button) findViewById(R.id.external_app_button);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // appLink is read when the button is clicked, and it is set only once, in
                // onCreate.
                AppLauncher.openAppOrStore(ExternalAppActivity.this, appLink.appId);
            }
        });
    }

    @Override
    protected void onResume() {
        // An empty appId counts as not installed, so the button offers installation. A package
        // with no launch intent also counts as not installed.
        super.onResume();
        // The application may have been installed from the store page in the meantime.
        boolean installed = !TextUtils.isEmpty(appLink.appId)
                && getPackageManager().getLaunchIntentForPackage(appLink.appId) != null;
        ((Button) findViewById(R.id.external_app_button))
                .setText(installed ? R.string.external_app_open : R.string.external_app_install);
    }
}
