/*
 * Checks that LoadMoreAdapter and ProgramPagerAdapter make the same change notifications when a
 * next page arrives. Each adapter gets 4 items plus a loading cell, then an observer, then 3 more
 * items with no loading cell. Both event lists and both final counts are compared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A row's next page takes the place of its loading cell: the cell, last after the items, is the
 * one removed, and the new items are inserted there (LoadMoreAdapter for text rows,
 * ProgramPagerAdapter for tile rows).
 */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreAdapterTest {

    @Test
    public void nextPageReplacesTheLoadingCell() {
        LoadMoreAdapter texts = new LoadMoreAdapter();
        // true adds a loading cell after the 4 items, giving 5 rows; the observer is added after
        // this so these notifications are not recorded.
        texts.appendItems(contents(4), true);
        List<String> textEvents = record(texts);
        texts.appendItems(contents(3), false);

        ProgramPagerAdapter tiles = new ProgramPagerAdapter();
        tiles.appendItems(contents(4), true);
        List<String> tileEvents = record(tiles);
        tiles.appendItems(contents(3), false);

        // "4+1" means position 4, count 1: the loading cell after items 0 to 3; "4+3" inserts the
        // new items at positions 4 to 6.
        assertEquals(Arrays.asList("removed 4+1", "inserted 4+3"), textEvents);
        assertEquals(Arrays.asList("removed 4+1", "inserted 4+3"), tileEvents);
        // 4 + 3 = 7, with no loading cell because the last append passed false.
        assertEquals(7, texts.getItemCount());
        assertEquals(7, tiles.getItemCount());
    }

    private static List<ContentItem> contents(int count) {
        List<ContentItem> contents = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            contents.add(new ContentItem());
        }
        return contents;
    }

    /**
     * Only removals and insertions are recorded; any other notification leaves no event.
     */
    private static List<String> record(RecyclerView.Adapter adapter) {
        final List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("removed " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("inserted " + positionStart + "+" + itemCount);
            }
        });
        return events;
    }
}
