/*
 * Replays the app's start sequence under Robolectric against BackendServer, then checks the live
 * tab and a reload after failure. startLiveService loads the start config, the API configuration
 * and a geozone, fills a fresh ChannelManager from the live service's init answer and waits for
 * its guide. The first test attaches LiveTvFragment with a recording PlayerControl and matches
 * rows, on-air programmes and the click callback by position. The second test points the shared
 * config's liveServiceUrl at a failing path, waits for onError, puts the URL back and expects
 * channels on the next load.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/**
 * The "live" tab of the phone: what each channel of the live service shows now.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTvFragmentTest {

    /**
     * What the start screens leave the app with (start config, profile configuration, zone), as they
     * load it; then the live service's channels and their programme guide in the channel manager.
     */
    static ChannelManager startLiveService(Activity activity) {
        // Started before any of the blocking requests below is sent.
        BackendServer.start();
        // A fresh manager: an earlier test's init task, cut off with its looper, would leave the
        // shared one "loading" for good.
        CacheManager.instance = null;
        // Reset so a configuration set by an earlier test does not carry over into this one.
        ConfigHolder.config = null;
        // toBlocking().first() waits for the first emitted list, and only its first start config
        // is used.
        StartConfig start = ApiServices.getCanalService(activity)
                .getStart(activity.getString(R.string.url_start).replace("{device}", "android")).toBlocking().first().get(0);
        AppPreferences.setStart(activity, start);
        // The resizer's config is where liveServiceUrl is read from below, and it is the object
        // the second test edits.
        ImageUrlResizer.getConfig(activity).copyFrom(start);
        // Set from the loader's callback and read by the polling lambda, which returns null until
        // then so waitFor keeps waiting.
        final AtomicBoolean done = new AtomicBoolean();
        ApiConfigLoader.loadConfiguration(activity, "android", new ApiConfigLoader.ConfigCallback() {
            @Override
            public void onComplete() {
                done.set(true);
            }
        });
        TvPages.waitFor(() -> done.get() ? done : null);
        // Only the first zone of the answer is chosen.
        GeozoneManager.setZone(activity, ApiServices.getStaticService(activity)
                .getGeozone(activity.getString(R.string.url_settings)).toBlocking().first().zones.get(0));
        // Taken after the instance reset above, so this is a new manager; clearCache still empties
        // whatever it already holds.
        final ChannelManager channels = CacheManager.getInstance(activity).cache;
        channels.clearCache();
        try {
            // Each placeholder of the init template is replaced with a fixed value, with
            // "InitLiveTV" as the job.
            String url = ImageUrlResizer.getConfig(activity).liveServiceUrl + activity.getString(R.string.url_init)
                    .replace("{VERSION}", "V4").replace("{ZONE}", "fr").replace("{DEVICEID}", "71").replace("{APPID}", "1")
                    .replace("{JOB}", "InitLiveTV");
            // A synchronous request; the bytes are decoded below with the platform's default
            // charset.
            byte[] init = new HttpClient().sendSync(activity, false, url, null, null, 1);
            // Only the channels of the first ChannelsGroup are parsed into the manager's channel
            // list.
            ChannelInfo2.parseAll(channels.channels, new JSONObject(new String(init)).getJSONObject("ServiceResponse")
                    .getJSONObject("OutData").getJSONObject("PDS").getJSONObject("ChannelsGroups")
                    .getJSONArray("ChannelsGroup").getJSONObject(0).getJSONArray("Channels"));
        } catch (JSONException e) {
            // JSONException is checked, so it is wrapped to fail the test with its cause.
            throw new AssertionError(e);
        }
        channels.fetchChannelGroups();
        // Waits until the guide holds a programme for channel 101, which shows the group fetch has
        // finished.
        TvPages.waitFor(() -> channels.getProgramById(101));
        return channels;
    }

    @Test
    public void listsWhatEachChannelShowsNowAndHandsAPickedOneToTheHost() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final ChannelManager channels = startLiveService(activity);

        // Each call's list is copied, so what is checked is the list as it was when the callback
        // ran.
        final List<ArrayList<ChannelModel.Program>> loaded = new ArrayList<>();
        final List<ChannelModel.Program> picked = new ArrayList<>();
        LiveTvFragment fragment = LiveTvFragment.newInstance(new Rubrique(), false, false);
        fragment.playerControl = new PlayerControl() {
            @Override
            public void onProgramsLoaded(ArrayList<ChannelModel.Program> programs) {
                loaded.add(new ArrayList<>(programs));
            }

            @Override
            public void onProgramClick(ChannelModel.Program program) {
                picked.add(program);
            }
        };
        // commitNow attaches the fragment synchronously, so getView() is not null on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.live_list);
        // Both counts are needed: findViewByPosition below only finds rows that have been laid
        // out.
        TvPages.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0 ? list : null);

        List<ChannelModel.Program> onAir = channels.getCurrentPrograms();
        assertEquals(3, onAir.size());
        assertEquals(3, list.getAdapter().getItemCount());
        long now = System.currentTimeMillis();
        for (int i = 0; i < onAir.size(); i++) {
            // A programme is on air when start <= now < end, with the end excluded.
            assertTrue(onAir.get(i).getStartTime() <= now && now < onAir.get(i).getEndTime());
            // Row i is expected to show onAir.get(i), so the list keeps the manager's order.
            TextView title = (TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.title);
            assertEquals(onAir.get(i).getTitle(), title.getText().toString());
        }
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.live_empty).getVisibility());
        // Only the first onProgramsLoaded call is checked.
        assertEquals(3, loaded.get(0).size());

        list.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals(1, picked.size());
        // Compared by channelId, not by identity.
        assertEquals(onAir.get(1).channelId, picked.get(0).channelId);
    }

    @Test
    public void aLiveServiceLoadThatFailedIsDoneAgainOnTheNextTry() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        startLiveService(activity);
        final ChannelManager channels = LiveChannels.fresh(activity);
        final List<Integer> errors = new ArrayList<>();
        channels.addListener(new ChannelManager.Listener() {
            @Override
            public void onLoaded(boolean animate) {
            }

            @Override
            public void onUpdated() {
            }

            @Override
            public void onError(int error) {
                errors.add(error);
            }
        });
        StartConfig config = ImageUrlResizer.getConfig(activity);
        String liveServiceUrl = config.liveServiceUrl;
        // Everything up to the last '/' is kept and the last segment becomes "off-air", e.g.
        // ".../a/b" becomes ".../a/off-air".
        config.liveServiceUrl = liveServiceUrl.substring(0, liveServiceUrl.lastIndexOf('/')) + "/off-air";
        channels.loadInitialChannels();
        // Passes once at least one error code has been recorded.
        TvPages.waitFor(() -> errors.isEmpty() ? null : errors);

        // The config is shared static state, so the real URL must be back before the retry.
        config.liveServiceUrl = liveServiceUrl;
        channels.loadInitialChannels();
        // Passes once the retry has filled the channel list, showing the failed load did not block
        // a new one.
        TvPages.waitFor(() -> channels.channels.isEmpty() ? null : channels);
    }
}
