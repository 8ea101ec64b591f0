/*
 * Each test opens a landing page link, built by TvPages with an anonymous token, in a TvPageHost.
 * It then polls with TvPages.waitFor until the views reach the expected state. The Config
 * qualifiers lay the page out as on a 1920 by 1080 landscape television.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A "landing" page as the TV home shows it for its menu link, on the stand-in backend's data:
 * its rows, a row paging in the rest of its contents, a tile opening its detail page, and a page
 * the backend does not have.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television")
public class LandingPageFragmentTest {

    private Context context;
    private String token;

    /**
     * Each test gets its own anonymous token, which later appears in the detail page URL a tile
     * opens.
     */
    @Before
    public void anonymousSession() {
        context = RuntimeEnvironment.getApplication();
        token = TvPages.anonymousToken(context);
    }

    @Test
    public void showsItsRowsAndARowPagesInTheRestOfItsContents() {
        TvPageHost host = TvPageHost.show(LandingPageFragment.newInstance(
                TvPages.link(context, "landing", "/page/{cms}/accueil", token), false));
        // waitFor keeps polling while rowsOf returns null, that is, until exactly 4 rows are laid
        // out.
        RecyclerView rows = TvPages.waitFor(() -> rowsOf(host, 4));

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row's title is read from its txtTitle view, in layout order.
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        assertEquals(Arrays.asList("Nouveautés", "Films", "Séries", "À découvrir"), titles);

        // "Films" comes with 4 of its 7 contents; binding its last tiles loads the 3 others, shown
        // in place of the loading cell.
        RecyclerView films = rows.getChildAt(1).findViewById(R.id.rowRecycler);
        // Waits until 7 tile titles are laid out: the 4 that came with the page plus the 3 paged
        // in.
        TvPages.waitFor(() -> tileTitles(films).size() == 7 ? films : null);
        TvPages.idle(500);
        assertEquals(Arrays.asList("Le Dernier Phare", "Nuit Blanche à Lyon", "Les Abeilles de Juillet", "Orbite Basse",
                "La Cuisine de Marthe", "Sous la Glace", "Le Bal des Horloges"), tileTitles(films));
    }

    @Test
    public void aTileOpensItsDetailPage() {
        TvPageHost host = TvPageHost.show(LandingPageFragment.newInstance(
                TvPages.link(context, "landing", "/page/{cms}/accueil", token), false));
        RecyclerView rows = TvPages.waitFor(() -> rowsOf(host, 4));
        RecyclerView films = rows.getChildAt(1).findViewById(R.id.rowRecycler);
        TvPages.waitFor(() -> films.getChildCount() > 0 ? films : null);

        // The first "Films" tile is the content whose detail URL ends in film-1001.
        films.getChildAt(0).performClick();

        // host.opened records each page the fragment asks to open, so one click gives exactly one
        // entry.
        assertEquals(1, host.opened.size());
        assertEquals("detailPage", host.opened.get(0).displayTemplate);
        // The URL is the assertion message, so a failure shows the actual URL.
        assertTrue(host.opened.get(0).urlPage, host.opened.get(0).urlPage.endsWith("/detail/" + token + "/film-1001"));
    }

    @Test
    public void aPageTheBackendDoesNotHaveShowsItsError() {
        TvPageHost host = TvPageHost.show(LandingPageFragment.newInstance(
                TvPages.link(context, "landing", "/page/{cms}/inconnue", token), false));
        // The error view is looked up once and then polled until its text is filled.
        TextView error = host.findViewById(R.id.errorView);

        TvPages.waitFor(() -> error.getText().length() > 0 ? error : null);
        assertEquals("The page inconnue does not exist", error.getText().toString());
        // No rows are laid out when the page is missing.
        assertEquals(0, ((RecyclerView) host.findViewById(R.id.pageRecyclerView)).getChildCount());
    }

    /** The titles of a row's tiles laid out, in order. */
    private static List<String> tileTitles(RecyclerView row) {
        // Children without a tile_title view, such as the loading cell, are skipped.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView title = row.getChildAt(i).findViewById(R.id.tile_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Returns null until the page holds exactly count rows, which is what tells waitFor to keep
     * polling.
     */
    private static RecyclerView rowsOf(TvPageHost host, int count) {
        RecyclerView rows = host.findViewById(R.id.pageRecyclerView);
        return rows.getChildCount() == count ? rows : null;
    }
}
