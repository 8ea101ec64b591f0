/*
 * Starts the live service as LiveTvFragmentTest does, downloads channel 101's programmes from
 * BackendServer, parses them with RecordParser and picks the one on air now. It opens
 * ProgramTabsFragment with a listener that records started programmes, checks the two tabs and the
 * EPG button, then taps the first row of the pager's first page. The tap must start the on-air
 * programme, not live. The activity is destroyed at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvenix.android.canal.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendServer;

/**
 * The programme tabs under the phone player ("Revoir" / "À suivre") for a live channel with start-over.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramTabsFragmentTest {

    @Test
    public void aStartOverChannelGetsTheReplayTabWhosePickStartsTheProgramme() throws Exception {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = screen.get();
        // TabLayout must be inflated with an AppCompat theme.
        activity.setTheme(R.style.Theme_AppCompat);
        LiveTvFragmentTest.startLiveService(activity);
        String base = BackendServer.start().baseUrl();

        byte[] answer = new HttpClient().sendSync(activity, false, base + "/programs/101", null, null, 1);
        // The channel object is read from INFPRGS, then CHLS, then CH; optString gives "" for a
        // missing attribute.
        JSONObject channel = new JSONObject(new String(answer)).getJSONObject("INFPRGS").getJSONObject("CHLS").getJSONObject("CH");
        ArrayList<ChannelModel.Program> programs = new ArrayList<>(new RecordParser(101, channel.optString("@NM"),
                channel.optString("@TP"), channel.optString("@DATA")).getPrograms());
        ChannelModel.Program onAir = null;
        long now = System.currentTimeMillis();
        // If several programmes contain now, the last one is kept; if none does, onAir stays null.
        for (ChannelModel.Program program : programs) {
            if (program.getStartTime() <= now && now < program.getEndTime()) {
                onAir = program;
            }
        }

        final List<ChannelModel.Program> started = new ArrayList<>();
        ProgramTabsFragment fragment = ProgramTabsFragment.newInstance(101, programs, onAir, false);
        fragment.listener = new ProgramTabsFragment.ProgramTabsListener() {
            @Override
            public void onProgramStarted(ChannelModel.Program program, boolean isDirect) {
                // Asserting here makes a wrong flag throw from the click below.
                assertFalse(isDirect);
                started.add(program);
            }

            @Override
            public void onProgramSelected(ChannelModel.Program program) {
            }

            @Override
            public void onLiveSelected() {
            }

            @Override
            public void onReplay() {
            }

            @Override
            public void onReplayButtonClicked() {
            }
        };
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Lets posted work run before the tabs and pager are read.
        TvPages.idle(100);

        TabLayout tabs = (TabLayout) fragment.getView().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Revoir", tabs.getTabAt(0).getText().toString());
        assertEquals("À suivre", tabs.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.epg_button).getVisibility());

        ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.view_pager);
        // Page 0 of the pager is taken to be the "Revoir" list.
        final RecyclerView replays = (RecyclerView) pager.getChildAt(0);
        // Waits until the replay list has laid out at least one row.
        TvPages.waitFor(() -> replays.getChildCount() > 0 ? replays : null);
        replays.getChildAt(0).performClick();
        assertEquals(1, started.size());
        // assertSame: the fragment hands back the very programme it was given as on air.
        assertSame(onAir, started.get(0));
        // Its window goes with it: an image arriving after the test lays out no list in the next one.
        screen.pause().stop().destroy();
    }
}
