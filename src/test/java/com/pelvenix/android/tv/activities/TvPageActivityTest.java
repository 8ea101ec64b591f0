/*
 * Opens TvPageActivity from AppLinks that TvPages builds for an anonymous session, and checks what
 * the screen shows or starts. Each test gets a fresh token in @Before. The same token is passed
 * into every link and checked again in the detail URL that a tile click produces. A landing page
 * must route a tile click to the detail screen. A template with no page of its own must fill the
 * content frame with the placeholder fragment.
 */
package com.pelvenix.android.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.pelvenix.android.canal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import unnamed.AppLink;
import unnamed.PlaceholderFragment;
import unnamed.TvPages;

/**
 * A page opened in its own screen (TvPageActivity) from the link a menu or page gives: a tile of
 * a landing page opens the detail screen, a template without a page gets the placeholder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television")
public class TvPageActivityTest {

    private Context context;
    private String token;

    @Before
    public void anonymousSession() {
        context = RuntimeEnvironment.getApplication();
        // A new anonymous token per test, reused both for building links and for checking the URLs
        // they lead to.
        token = TvPages.anonymousToken(context);
    }

    @Test
    public void aTileOfALandingPageOpensTheDetailScreen() {
        TvPageActivity page = open("landing", "/page/{cms}/accueil");
        RecyclerView rows = page.findViewById(R.id.pageRecyclerView);
        // The rows load after setup(), so the test waits until exactly four are laid out before
        // indexing them.
        TvPages.waitFor(() -> rows.getChildCount() == 4 ? rows : null);
        // Row index 2 is the third row, whose inner list holds the series tile; its tiles load on
        // their own, hence the second wait.
        RecyclerView series = rows.getChildAt(2).findViewById(R.id.rowRecycler);
        TvPages.waitFor(() -> series.getChildCount() > 0 ? series : null);

        series.getChildAt(0).performClick();

        Intent detail = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(TvDetailShowActivity.class.getName(), detail.getComponent().getClassName());
        AppLink link = detail.getParcelableExtra("extra_on_click");
        // The URL is the failure message. The session token stands in the segment where the given
        // path had "{cms}".
        assertTrue(link.urlPage, link.urlPage.endsWith("/detail/" + token + "/serie-2001"));
    }

    @Test
    public void aTemplateWithoutPageGetsThePlaceholder() {
        TvPageActivity page = open("detailPage", "/detail/{cms}/film-1001");

        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.contentFragment) instanceof PlaceholderFragment);
    }

    private TvPageActivity open(String template, String path) {
        AppLink link = TvPages.link(context, template, path, token);
        // setup() takes the activity through create, start and resume, so the page is already
        // requested when open returns.
        return Robolectric.buildActivity(TvPageActivity.class, TvPageActivity.createIntent(context, link)).setup().get();
    }
}
