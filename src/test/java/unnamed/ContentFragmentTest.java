package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A "contentGrid" page (the menu's Films) on the stand-in backend: 4 contents a page, the grid
 * loads the next pages as its last cards are bound, up to the 7 films.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television")
public class ContentFragmentTest {

    @Test
    public void gridShowsAllThePagesOfItsList() {
        Context context = RuntimeEnvironment.getApplication();
        String token = TvPages.anonymousToken(context);
        TvPageHost host = TvPageHost.show(ContentFragment.newInstance2(
                TvPages.link(context, "contentGrid", "/page/{cms}/films", token), false));
        RecyclerView grid = host.findViewById(R.id.pageRecyclerView);

        TvPages.waitFor(() -> titlesOf(grid).size() == 7 ? grid : null);
        assertEquals(Arrays.asList("Le Dernier Phare", "Nuit Blanche à Lyon", "Les Abeilles de Juillet", "Orbite Basse",
                "La Cuisine de Marthe", "Sous la Glace", "Le Bal des Horloges"), titlesOf(grid));
    }

    /** The titles of the grid's cards laid out, in order. */
    private static List<String> titlesOf(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.tile_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
