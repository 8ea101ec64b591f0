package com.pelvenix.android.canal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import unnamed.AppLink;
import unnamed.ContentItem;
import unnamed.DetailPageHeaderHolder;
import unnamed.Episode2;
import unnamed.GridSectionAdapter;
import unnamed.ItemRouter;
import unnamed.TvPages;

/**
 * The phone detail page of a show on the stand-in backend, opened by ItemRouter's detail
 * templates and shown by DetailAdapter: the show's seasons row opens a season's page
 * (GridSectionAdapter), whose episode cards play in the phone player; a page the backend does not
 * have shows its message.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailShowActivityTest {

    /** The detail page the activity started, once its page is loaded. */
    private static DetailShowActivity next(FragmentActivity from) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(DetailShowActivity.class.getName(), started.getComponent().getClassName());
        DetailShowActivity page = Robolectric.buildActivity(DetailShowActivity.class, started).setup().get();
        TvPages.waitFor(() -> page.detailPage);
        return page;
    }

    /** The adapter position of the first row whose object passes the test, once the rows below the page came. */
    private static int waitForRow(DetailShowActivity page, Class<?> type, String title) {
        return TvPages.waitFor(() -> {
            for (int i = 0; i < page.adapter.getItemCount(); i++) {
                Object row = page.adapter.getItemAt(i);
                if (type.isInstance(row) && (row instanceof ContentItem ? ((ContentItem) row).title : ((Episode2) row).title).equals(title)) {
                    return i;
                }
            }
            return null;
        });
    }

    /** Scrolls the row into the list and clicks it (found again while the page's rows change). */
    private static void click(DetailShowActivity page, Class<?> type, String title) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.detail_content);
        TvPages.waitFor(() -> {
            int position = waitForRow(page, type, title);
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position);
        }).itemView.performClick();
    }

    @Test
    public void aShowsSeasonOpensItsPageWhoseEpisodePlays() throws Exception {
        String base = BackendServer.start().baseUrl();
        String token = TvPages.anonymousToken(RuntimeEnvironment.getApplication());
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContentItem item = new ContentItem();
        item.onClick = new AppLink();
        item.onClick.displayTemplate = "detailShow";
        item.onClick.urlPage = base + "/detail/" + token + "/serie-2001";
        ItemRouter.getInstance().route(home, item, false);
        DetailShowActivity show = next(home);
        RecyclerView list = (RecyclerView) show.findViewById(R.id.detail_content);
        DetailPageHeaderHolder header = (DetailPageHeaderHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Port-Royal", header.header.titleText.getText().toString());

        // The rows under the show begin with its seasons; the first opens the season's page.
        click(show, ContentItem.class, "Saison 1");
        DetailShowActivity season = next(show);
        assertTrue(season.adapter instanceof GridSectionAdapter);

        // Its first episode's card plays it from its medias page.
        click(season, Episode2.class, "Épisode 1");
        Intent play = shadowOf(season).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(base + "/medias/" + token + "/serie-2001-s01e01",
                play.getStringExtra(PlayerActivity.EXTRA_VOD_URL_MEDIAS));
        assertEquals(0L, play.getLongExtra(PlayerActivity.EXTRA_VOD_START_TIME, -1));
    }

    @Test
    public void aContentTheBackendDoesNotHaveShowsItsError() throws Exception {
        String base = BackendServer.start().baseUrl();
        AppLink link = new AppLink();
        link.urlPage = base + "/detail/" + TvPages.anonymousToken(RuntimeEnvironment.getApplication()) + "/film-9999";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailShowActivity.class);
        intent.putExtra("extra_on_click", link);
        DetailShowActivity page = Robolectric.buildActivity(DetailShowActivity.class, intent).setup().get();
        TextView error = (TextView) page.findViewById(R.id.detail_error);
        TvPages.waitFor(() -> error.getVisibility() == View.VISIBLE ? error : null);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.detail_content).getVisibility());
        // The backend's message for the missing content.
        assertEquals("The content film-9999 does not exist", error.getText().toString());
    }
}
