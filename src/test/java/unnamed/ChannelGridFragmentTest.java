package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.tv.receivers.DrawerReceiver;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A "gabaritList" page on the stand-in backend: its rubrics as tabs over the grid of the first
 * one (paged in full), another rubric's grid once chosen, a card opening its detail page; the
 * grid following the home's drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television")
public class ChannelGridFragmentTest {

    private Context context;
    private String token;

    @Before
    public void anonymousSession() {
        context = RuntimeEnvironment.getApplication();
        token = TvPages.anonymousToken(context);
    }

    @Test
    public void showsTheRubricsOverTheGridOfTheChosenOne() {
        ChannelGridFragment page = ChannelGridFragment.newInstance(
                TvPages.link(context, "gabaritList", "/tv/{cms}/catalogue", token), false);
        TvPageHost host = TvPageHost.show(page);
        RecyclerView grid = host.findViewById(R.id.tv_categories_rubriques);
        ItemAdapter adapter = (ItemAdapter) grid.getAdapter();

        TvPages.waitFor(() -> adapter.items.size() == 7 ? adapter : null);
        TvPages.waitFor(() -> grid.getChildCount() > 1 ? grid : null);
        assertEquals(Arrays.asList("Films", "Séries"), TvPages.texts(grid.getChildAt(0)));
        assertEquals("Le Dernier Phare", ((ContentItem) adapter.items.get(0)).title);

        page.onHeaderSelected(null, adapter.headers.get(1), 1);
        TvPages.waitFor(() -> adapter.items.size() == 2 ? adapter : null);
        assertEquals("Port-Royal", ((ContentItem) adapter.items.get(0)).title);

        TvPages.waitFor(() -> grid.getChildCount() == 3 ? grid : null);
        grid.getChildAt(1).performClick();
        assertEquals("detailShow", host.opened.get(0).displayTemplate);
        assertTrue(host.opened.get(0).urlPage, host.opened.get(0).urlPage.endsWith("/detail/" + token + "/serie-2001"));
    }

    @Test
    public void gridFollowsTheDrawer() {
        TvPageHost host = TvPageHost.show(ChannelGridFragment.newInstance(
                TvPages.link(context, "gabaritList", "/tv/{cms}/catalogue", token), false));
        RecyclerView grid = host.findViewById(R.id.tv_categories_rubriques);
        ItemAdapter adapter = (ItemAdapter) grid.getAdapter();
        // The page is in and laid out before the test ends, so no late answer lays out this grid
        // inside the next test.
        TvPages.waitFor(() -> adapter.items.size() == 7 ? adapter : null);
        TvPages.waitFor(() -> grid.getChildCount() > 1 ? grid : null);

        DrawerReceiver.sendDrawerOpened(host);
        TvPages.idle(0);
        assertTrue(adapter.loadingEnabled);

        DrawerReceiver.sendDrawerClosed(host);
        TvPages.idle(0);
        assertFalse(adapter.loadingEnabled);
    }
}
