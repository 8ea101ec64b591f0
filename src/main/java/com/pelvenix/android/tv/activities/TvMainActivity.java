/*
 * Home screen of the TV app, hosting TvMainFragment from the layout. onCreate takes the AuthInfo
 * from the intent, hands it to the browse fragment as its data source and preselects the forced
 * start page. handleIntent opens a content item passed as an extra, both at creation and for
 * intents delivered later. Back presses first pop the fragment's child back stack, then open the
 * drawer, and only then leave. The "TV app running" preference is true between onCreate and
 * onDestroy, and PersoService is opened and closed on the same pair.
 */
package com.pelvenix.android.tv.activities;

import com.pelvenix.android.canal.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.pelvenix.android.canal.perso.PersoService;
import com.pelvenix.android.tv.fragments.TvMainFragment;

import java.util.List;

import unnamed.AppLink;
import unnamed.AppPreferences;
import unnamed.AuthInfo;
import unnamed.ContentItem;
import unnamed.ItemClickListener;
import unnamed.Navigator;
import unnamed.PageRowFragment;

/**
 * Home TV activity
 */
public class TvMainActivity extends BaseActivity implements ItemClickListener {

    /**
     * Adds "extra_cms_item" to the same auth extra used by createIntent; handleIntent turns it
     * into navigation once the home screen is built.
     */
    public static Intent createIntentWithCmsItem(Context context, AuthInfo authInfo, ContentItem cmsItem) {
        Intent intent = new Intent(context, TvMainActivity.class);
        intent.putExtra("extra_authenticate", authInfo);
        intent.putExtra("extra_cms_item", cmsItem);
        return intent;
    }

    public static Intent createIntent(Context context, AuthInfo authInfo) {
        Intent intent = new Intent(context, TvMainActivity.class);
        intent.putExtra("extra_authenticate", authInfo);
        return intent;
    }

    private TvMainFragment mainFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_main);

        AppPreferences.setTvAppRunning(this, true);

        // Precondition: the intent must come from one of the factories, because the bundle and the
        // AuthInfo are used without null checks.
        Bundle bundle = getIntent().getExtras();
        AuthInfo authenticateModel = bundle.getParcelable("extra_authenticate");

        // The fragment is declared in the layout, so it exists as soon as setContentView returns.
        mainFragment = (TvMainFragment) getSupportFragmentManager().findFragmentById(R.id.frameLayoutMain);

        // select the start page of the menu tree when one is forced
        PageRowFragment pageRowFragment = mainFragment.browseFragment;
        pageRowFragment.dataSource = authenticateModel;
        // The first item flagged as start page wins. With flags [false, true, true],
        // selectedPosition becomes 1; with no flagged item, selectedPosition is left unchanged.
        if (authenticateModel.hasForceBootOnStartPage()) {
            List<ContentItem> contentItems = authenticateModel.arborescence;
            for (int i = 0; i < contentItems.size(); i++) {
                if (contentItems.get(i).startPage) {
                    pageRowFragment.selectedPosition = i;
                    break;
                }
            }
        }

        AppPreferences.markAppNotFirstLaunch(this);
        handleIntent(getIntent());

        PersoService.open(this);
    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreate: PersoService is closed and both preference flags are reset before the
        // activity is torn down.
        PersoService.close(this);

        AppPreferences.setPlayerLevel3(this, false);
        AppPreferences.setTvAppRunning(this, false);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back presses are handled in order. With 2 child back-stack entries, one is popped. With
        // none and the drawer closed, focus moves to the browse view and the drawer opens. Only
        // with the drawer already open does the default back behaviour leave the activity.
        boolean handled = true;
        TvMainFragment fragment = mainFragment;
        if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            fragment.getChildFragmentManager().popBackStack();
        } else if (!fragment.isDrawerOpen()) {
            fragment.browseFragment.getView().requestFocus();
            fragment.setDrawerOpen(true);
        } else {
            handled = false;
        }
        if (!handled) {
            super.onBackPressed();
        }
    }


    @Override
    public final void onItemSelected(AppLink onClick) {
        // Selections are shown inside the main fragment, while the content item from handleIntent
        // starts a separate activity.
        Navigator.startFragmentDestination(mainFragment, onClick);
    }

    /**
     * Acts only when the "extra_cms_item" value is non-null. onNewIntent passes the new intent
     * straight in without setIntent, so getIntent still returns the one that created the activity.
     */
    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("extra_cms_item")) {
                ContentItem cmsItem = extras.getParcelable("extra_cms_item");
                if (cmsItem != null) {
                    Navigator.startActivityDestination(this, cmsItem.onClick);
                }
            }
        }
    }
}
