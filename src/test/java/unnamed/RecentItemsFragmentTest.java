/*
 * Tests RecentItemsFragment on a real programme guide, fetched from the backend's
 * /programs/<epgId> and decoded with RecordParser as the app does. show() attaches the fragment
 * with its "next" flag, its programme list and a listener that records picks in selected. Each
 * test derives the expected rows from the clock and the guide, then checks filteredItems, the
 * adapter count and the RecyclerView's rows. The "previous" tab is told which programme is on air;
 * the "next" tab is not.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/**
 * A channel's programme list of the player's tabs ("Revoir" / "À suivre"), on the stand-in backend's
 * programme guide.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentItemsFragmentTest {

    /**
     * Each pick reported by the fragment's listener, in order.
     */
    private final List<ChannelModel.Program> selected = new ArrayList<>();

    /**
     * items and listener are set directly before commitNow, because commitNow runs the fragment's
     * lifecycle synchronously and the fragment reads them while building its list.
     */
    private RecentItemsFragment show(FragmentActivity activity, boolean isNext, List<ChannelModel.Program> programs) {
        RecentItemsFragment fragment = new RecentItemsFragment();
        Bundle args = new Bundle();
        args.putBoolean("argument_is_next", isNext);
        fragment.setArguments(args);
        fragment.items = programs;
        fragment.listener = new RecentItemsFragment.RecentItemsListener() {
            @Override
            public void onItemSelected(ChannelModel.Program action) {
                selected.add(action);
            }

            @Override
            public void onItemRemoved(ChannelModel.Program action) {
            }
        };
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The channel's programme guide, read as MultiPlayerManager reads it. */
    private static List<ChannelModel.Program> guide(FragmentActivity activity, int epgId) throws Exception {
        // The guide JSON nests the channel under INFPRGS, then CHLS, then CH; its @NM, @TP and
        // @DATA go to the four-argument RecordParser.
        String url = BackendServer.start().baseUrl() + "/programs/" + epgId;
        byte[] answer = new HttpClient().sendSync(activity, false, url, null, null, 1);
        JSONObject channel = new JSONObject(new String(answer)).getJSONObject("INFPRGS").getJSONObject("CHLS").getJSONObject("CH");
        return new RecordParser(epgId, channel.optString("@NM"), channel.optString("@TP"), channel.optString("@DATA")).getPrograms();
    }

    @Test
    public void listsTheChannelsLastHoursNewestFirstAndStartsThePickedProgramme() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<ChannelModel.Program> programs = guide(activity, 101);
        // Sampled once, so the on-air choice and every later bound use the same instant.
        long now = System.currentTimeMillis();
        ChannelModel.Program onAir = null;
        // Keeps the last programme whose start is at or before now and whose end is after now. If
        // none matches, onAir stays null.
        for (ChannelModel.Program program : programs) {
            if (program.getStartTime() <= now && now < program.getEndTime()) {
                onAir = program;
            }
        }

        RecentItemsFragment fragment = show(activity, false, programs);
        // The filtering and row binding run on the main looper, hence the idle before reading
        // filteredItems.
        fragment.showRecentItems(onAir);
        shadowOf(Looper.getMainLooper()).idle();

        List<ChannelModel.Program> shown = fragment.filteredItems;
        assertSame(onAir, shown.get(0));
        // Every row must have started within the last 8 hours (8 * 3600 * 1000 = 28,800,000 ms),
        // and each strictly before the row above it, so the newest comes first and no two starts
        // are equal.
        for (int i = 0; i < shown.size(); i++) {
            long start = shown.get(i).getStartTime();
            assertTrue(start <= now && start >= now - 8 * 3600 * 1000L);
            assertTrue(i == 0 || start < shown.get(i - 1).getStartTime());
        }
        RecyclerView list = (RecyclerView) fragment.getView();
        assertEquals(shown.size(), list.getAdapter().getItemCount());
        // The on-air row comes first and is selected, and its title text ends with a line break
        // followed by the programme title.
        assertTrue(list.getChildAt(0).isSelected());
        assertTrue(((TextView) list.getChildAt(0).findViewById(android.support.v4.R.id.title)).getText().toString()
                .endsWith("\n" + onAir.getTitle()));

        // A click must reach the listener exactly once, with the very object that was listed.
        list.getChildAt(0).performClick();
        assertEquals(1, selected.size());
        assertSame(onAir, selected.get(0));
    }

    @Test
    public void theNextTabListsOnlyProgrammesStillToCome() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<ChannelModel.Program> programs = guide(activity, 101);
        long now = System.currentTimeMillis();
        // Counts only programmes starting strictly after now, so one already on air is not counted
        // as upcoming.
        int upcoming = 0;
        for (ChannelModel.Program program : programs) {
            upcoming += program.getStartTime() > now ? 1 : 0;
        }

        RecentItemsFragment fragment = show(activity, true, programs);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(upcoming, fragment.adapter.getItemCount());
        for (ChannelModel.Program program : fragment.filteredItems) {
            assertTrue(program.getStartTime() > now);
        }
        RecyclerView list = (RecyclerView) fragment.getView();
        // No programme is passed in for this tab, so no row is selected.
        assertFalse(list.getChildAt(0).isSelected());
    }
}
