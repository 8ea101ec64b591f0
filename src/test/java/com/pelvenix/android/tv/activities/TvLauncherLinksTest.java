/*
 * Checks that each home-screen launcher link resolves, through the app's intent filters, to the
 * activity meant to open it. Before any link is built or resolved, the backend server is started
 * and its first start configuration is stored both in preferences and in ConfigHolder. The page
 * link is built from a hand-made content item, the same way a preview card gets it. Its
 * intermediate activity is then run, and must forward the content's AppLink to the detail page and
 * finish.
 */
package com.pelvenix.android.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.tv.TvContract;
import android.net.Uri;

import com.pelvenix.android.canal.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.backend.BackendServer;
import unnamed.ApiServices;
import unnamed.AppLink;
import unnamed.AppPreferences;
import unnamed.ConfigHolder;
import unnamed.ContentItem;
import unnamed.StartConfig;
import unnamed.TvLauncherHelper;

/**
 * The links the home screen opens: the channel's (start the app), a live or on-demand program's
 * (the player) and a page's, whose invisible step opens the page the content links to.
 */
@RunWith(RobolectricTestRunner.class)
public class TvLauncherLinksTest {

    @Test
    public void eachLauncherLinkOpensItsScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // The server must be up before the start configuration below is requested from it.
        BackendServer.start();
        // The start URL is a template whose "{device}" slot is filled with "androidtv"; only the
        // first returned configuration is used.
        ArrayList<StartConfig> starts = ApiServices.getCanalService(context)
                .getStart(context.getString(R.string.url_start).replace("{device}", "androidtv")).toBlocking().first();
        AppPreferences.setStart(context, starts.get(0));
        ConfigHolder.config = starts.get(0);

        // The live link carries a numeric channel id (12) and the on-demand link a content id
        // (film-1001), yet both open the same player activity.
        assertEquals(TvSplashActivity.class.getName(), resolve(context, "tvlauncher://launcher.example/startapp"));
        assertEquals(TvPlayerActivity.class.getName(), resolve(context, "tvlauncher://launcher.example/playvideolive/12"));
        assertEquals(TvPlayerActivity.class.getName(), resolve(context, "tvlauncher://launcher.example/playvideovod/film-1001"));

        ContentItem item = new ContentItem();
        item.contentId = "serie-2001";
        item.type = "serie";
        item.title = "Les Falaises";
        item.imageUrl = "http://localhost:8089/images/500x282/serie-2001.png";
        item.onClick = new AppLink();
        item.onClick.displayTemplate = "detailPage";
        item.onClick.urlPage = "http://localhost:8089/detail/cms/serie-2001";
        // Preview program id 1 is arbitrary; the card's intent-URI column is the exact link the
        // launcher would fire, so the test resolves that string rather than one written by hand.
        String pageLink = TvLauncherHelper.buildVodPreviewProgram(context, 1, item).toContentValues()
                .getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI);
        assertEquals(TvLauncherPageVodActivity.class.getName(), resolve(context, pageLink));

        // Only create() runs, so the forward to the detail page must already be started during
        // onCreate.
        TvLauncherPageVodActivity step = Robolectric.buildActivity(TvLauncherPageVodActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(pageLink))).create().get();
        Intent opened = Shadows.shadowOf(step).getNextStartedActivity();
        assertEquals(TvDetailPageActivity.class.getName(), opened.getComponent().getClassName());
        // The detail page gets back the same urlPage the item was built with, so the link carries
        // the AppLink through the round trip.
        assertEquals(item.onClick.urlPage, ((AppLink) opened.getParcelableExtra("extra_on_click")).urlPage);
        assertTrue(step.isFinishing());
    }

    /**
     * Returns the class name of the activity the link resolves to, or null when nothing matches,
     * so assertEquals then fails with null. Adding CATEGORY_BROWSABLE limits matches to filters
     * that declare that category, as for links opened from outside the app.
     */
    private static String resolve(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo.name;
    }
}
