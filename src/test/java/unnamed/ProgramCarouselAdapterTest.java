/*
 * Shows two channel rows under Robolectric, one whose schedule BackendServer serves and one it
 * does not. HttpClient answers on worker threads, so await alternates main-looper idling with
 * sleeps until the first row's spinner is gone and the second row's empty message is visible. The
 * test then checks the first row's parsed schedule in pageCache, its inner list and click
 * forwarding, and the second row's empty message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.backend.BackendServer;

/**
 * The programme guide's channel rows: each row loads its channel's schedule from the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
// A screen tall enough to lay out both rows, also when the first row's schedule comes before they are read.
@Config(qualifiers = "h1000dp")
public class ProgramCarouselAdapterTest {

    /**
     * Each channel's schedule URL ends with its epgId; start() also gives the server's baseUrl.
     */
    private static Channel3 channel(int epgId) {
        Channel3 channel = new Channel3();
        channel.epgId = epgId;
        channel.name = "Chaîne " + epgId;
        channel.scheduleUrl = BackendServer.start().baseUrl() + "/schedule/" + epgId;
        return channel;
    }

    /** Runs the main looper until the rows' answers (HttpClient's worker threads) have been shown. */
    private static void await(View loaded, TextView empty) throws InterruptedException {
        // A ten-second deadline; the loop ends on it without failing, leaving the assertions to
        // report a row that never loaded.
        long end = System.currentTimeMillis() + 10000;
        while ((loaded.getVisibility() != View.GONE || empty.getVisibility() != View.VISIBLE) && System.currentTimeMillis() < end) {
            // Runs callbacks posted by the workers, and the sleep gives those threads time to
            // answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aRowShowsItsChannelsScheduleAndAnUnknownChannelItsEmptyMessage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rows = new RecyclerView(activity);
        rows.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(rows);
        final List<ContentItem> clicked = new ArrayList<>();
        ProgramCarouselAdapter adapter = new ProgramCarouselAdapter(new ProgramCarouselAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ContentItem contentItem) {
                clicked.add(contentItem);
            }
        });
        adapter.programs.add(channel(101));
        adapter.programs.add(channel(999));
        rows.setAdapter(adapter);
        // One idle lays out both rows, so getChildAt(1) below finds the second row.
        shadowOf(Looper.getMainLooper()).idle();
        TextView empty = (TextView) rows.getChildAt(1).findViewById(R.id.timeline_empty);
        View unknownSpinner = rows.getChildAt(1).findViewById(R.id.card_spinner);
        // Passing the first row's spinner and the second row's empty view makes the wait cover
        // both rows.
        await(rows.getChildAt(0).findViewById(R.id.card_spinner), empty);

        // Index 0 of pageCache holds the first row's page.
        List<ContentItem> schedule = adapter.pageCache.get(0).items;
        assertEquals(6, schedule.size());
        assertEquals("Le Journal", schedule.get(0).title);
        assertEquals(0, schedule.get(0).version);
        assertEquals(7, schedule.get(5).version);
        RecyclerView programs = (RecyclerView) rows.getChildAt(0).findViewById(R.id.timeline_programs);
        assertEquals(6, programs.getAdapter().getItemCount());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.card_spinner).getVisibility());
        programs.getLayoutManager().findViewByPosition(0).performClick();
        // assertSame: the listener gets the very object held in the page cache.
        assertSame(schedule.get(0), clicked.get(0));

        // A channel with no schedule gets the empty message and no spinner.
        assertEquals(activity.getString(R.string.list_empty_content), empty.getText().toString());
        assertEquals(View.GONE, unknownSpinner.getVisibility());
    }
}
