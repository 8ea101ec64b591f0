/*
 * Starts the TV app from its splash as a signed-out user with the backend's first zone stored,
 * then clicks each of the seven tiles on the home's link row in order. For each click it records
 * either the started activity's class or, when it is TvPageActivity, the fragment that page shows
 * in contentFragment, and compares the list with the expected order. It then focuses the menu's
 * Live TV entry and waits for a LiveChannelGridFragment in the panel. links and
 * startFromTheLauncher carry the setup; the test relies on the splash starting the home and on row
 * 3 being the link row.
 */
package com.pelvenix.android.tv.activities;

import static unnamed.TvPages.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import com.pelvenix.android.canal.R;

import fr.evrenex.cansso.sdkandroid.PassManager;

import stubs.backend.BackendServer;
import unnamed.ApiServices;
import unnamed.ChannelGridFragment;
import unnamed.GeozoneManager;
import unnamed.IabPackFragment;
import unnamed.LiveChannelGridFragment;
import unnamed.PageSlidesFragment;
import unnamed.ScreenUtils;
import unnamed.StubFragment;
import unnamed.TextBrutFragment;
import unnamed.WebviewFragment;

/**
 * The TV pages a user reaches after a start from the launcher (TvSplashActivity): the home's links
 * to the slides, promo, text, catalogue and web pages, a season and (signed out) the pack page, and
 * the menu's live TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television")
public class TvHomeLinksTest {

    /**
     * The expected list is compared element by element, so both which pages open and in which tile
     * order are checked.
     */
    @Test
    public void theHomeLinksOpenTheirPagesAndTheMenuItsLiveTv() throws Exception {
        TvMainActivity home = startFromTheLauncher();

        RecyclerView links = links(home);
        List<Class<?>> opened = new ArrayList<>();
        // Each tile is scrolled to first, since a view holder off screen is null and
        // findViewHolderForAdapterPosition would not find it.
        for (int i = 0; i < 7; i++) {
            int tile = i;
            links.scrollToPosition(tile);
            waitFor(() -> links.findViewHolderForAdapterPosition(tile)).itemView.performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the intent its own click started.
            Intent page = waitFor(() -> Shadows.shadowOf(home).getNextStartedActivity());
            // Tiles that start another activity directly, such as the season page, are recorded by
            // that activity's class.
            if (!TvPageActivity.class.getName().equals(page.getComponent().getClassName())) {
                opened.add(Class.forName(page.getComponent().getClassName()));
                continue;
            }
            TvPageActivity screen = Robolectric.buildActivity(TvPageActivity.class, page).setup().get();
            opened.add(screen.getSupportFragmentManager().findFragmentById(R.id.contentFragment).getClass());
        }
        assertEquals(Arrays.asList(PageSlidesFragment.class, StubFragment.class, TextBrutFragment.class,
                ChannelGridFragment.class, WebviewFragment.class, TvDetailSeasonActivity.class, IabPackFragment.class), opened);

        Fragment main = home.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMain);
        RecyclerView menu = main.getView().findViewById(R.id.categoryRecyclerView);
        View liveTv = null;
        // Searches the visible menu items for the one labelled Live TV; the last match is kept,
        // and liveTv stays null if none is visible.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if ("Live TV".equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                liveTv = menu.getChildAt(i);
            }
        }
        // The panel switches on focus, not on click, so requestFocus alone must bring in the live
        // channel grid.
        liveTv.requestFocus();
        waitFor(() -> main.getChildFragmentManager().findFragmentById(R.id.panel) instanceof LiveChannelGridFragment
                ? true : null);
    }

    /** The home's row of links, once its seven tiles are in. */
    public static RecyclerView links(TvMainActivity home) {
        RecyclerView rows = waitFor(() -> (RecyclerView) home.findViewById(R.id.pageRecyclerView));
        // Brings row 3 into view so its view holder exists.
        rows.scrollToPosition(3);
        return waitFor(() -> {
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(3);
            RecyclerView tiles = row != null ? (RecyclerView) row.itemView.findViewById(R.id.rowRecycler) : null;
            // Returns the inner tile list only once its adapter holds all seven links, so callers
            // never see a half-filled row.
            return tiles != null && tiles.getAdapter().getItemCount() == 7 ? tiles : null;
        });
    }

    /** Starts the splash with the zone the user chose, as a new anonymous user, and shows the home it opens. */
    public static TvMainActivity startFromTheLauncher() {
        // Same environment as the other TV tests, plus clearing the SDK profile so the splash
        // starts as a new anonymous user.
        BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        ScreenUtils.init(context);
        PassManager.setAuthResponse(context, null);
        PassManager.clearProfile();
        GeozoneManager.setZone(context, ApiServices.getStaticService(context)
                .getGeozone(context.getString(R.string.geolocation_key)).toBlocking().first().zones.get(0));
        // The splash is built without an intent; the intent it starts next is used unchanged to
        // build TvMainActivity.
        TvSplashActivity splash = Robolectric.buildActivity(TvSplashActivity.class).setup().get();
        Intent next = waitFor(() -> Shadows.shadowOf(splash).getNextStartedActivity());
        return Robolectric.buildActivity(TvMainActivity.class, next).setup().get();
    }
}
