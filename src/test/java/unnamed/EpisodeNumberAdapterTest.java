/*
 * Checks the season picker's adapter in a horizontal list of three seasons with season 2
 * preselected. A click on the tile of the season already selected is ignored. A click on another
 * season reports that item to the listener and moves the selection there. The main looper is idled
 * after attaching the adapter and after the click, so layout and rebinding are done before the
 * child views are inspected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The season picker of a show's detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeNumberAdapterTest {

    /**
     * Builds an item with only its season number set, which is all the picker reads here.
     */
    private static ContentItem season(int number) {
        ContentItem item = new ContentItem();
        item.seasonNumber = number;
        return item;
    }

    @Test
    public void pickingAnotherSeasonSelectsItAndTheShownSeasonIgnoresClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        activity.setContentView(list);
        final List<ContentItem> picked = new ArrayList<>();
        EpisodeNumberAdapter adapter = new EpisodeNumberAdapter(activity);
        // The items and the selected number are set before setAdapter, so the first layout already
        // binds season 2 as selected.
        adapter.items = Arrays.asList(season(1), season(2), season(3));
        adapter.selectedNumber = 2;
        adapter.listener = new HorizontalRowViewHolder.ItemClickListener() {
            @Override
            public void onItemClick(ContentItem contentItem) {
                picked.add(contentItem);
            }
        };
        list.setAdapter(adapter);
        // Idling the main looper lets the RecyclerView lay out its children. The test then reads
        // them by index, child 0 to 2 for seasons 1 to 3.
        shadowOf(Looper.getMainLooper()).idle();

        // Each tile is a TextView labelled "Saison " followed by the number, so child 2 reads
        // "Saison 3".
        assertEquals("Saison 3", ((TextView) list.getChildAt(2)).getText().toString());
        assertTrue(list.getChildAt(1).isSelected());
        // Season 2 is the shown season, so this click must not reach the listener.
        list.getChildAt(1).performClick();
        assertTrue(picked.isEmpty());

        list.getChildAt(2).performClick();
        // Idle again so the rebind caused by the new selection is done before isSelected is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picked.size());
        assertSame(adapter.items.get(2), picked.get(0));
        assertEquals(3, adapter.selectedNumber);
        assertTrue(list.getChildAt(2).isSelected());
        assertFalse(list.getChildAt(1).isSelected());

        // Tile 2 is now the selected season, so a second click on it is ignored and the count
        // stays 1.
        list.getChildAt(2).performClick();
        assertEquals(1, picked.size());
    }
}
