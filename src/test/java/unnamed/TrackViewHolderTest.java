/*
 * Binds a track row for an episode and checks what it shows: the title, watch progress and
 * download state. setUp depends on its order: the backend, then the login SDK, then the perso
 * service, then a subscriber's sign-in and a perso fetch for episode serie-2001-s01e03. tearDown
 * clears that perso data and resets the auth response, so no test inherits a signed-in state. A
 * second test binds a row with null and then reuses it for an item, checking that it is enabled
 * again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.perso.PersoService;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

/**
 * A detail page's track (TrackViewHolder): the episode with the watch progress the subscriber's
 * perso gives, and its download action reporting the state of the episode's download.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackViewHolderTest {

    private Context context;

    @Before
    public void setUp() {
        // Started first, because the sign-in and perso fetch below call it.
        BackendServer.start();
        context = RuntimeEnvironment.getApplication();
        // The login SDK must be initialised before signIn uses it.
        PassAuth.initSdk(context);
        PersoService.open(context);
        // Signs in as a subscriber and loads the perso data for this episode; the progress checked
        // later comes from this data.
        PersoFixture.fetch(context, PersoFixture.signIn(context, "abonne@example.com", "abonne-2024"), "serie-2001-s01e03");
    }

    @After
    public void tearDown() {
        PersoService.clearData();
        PersoService.close(context);
        // A null auth response leaves the next test signed out.
        PassManager.setAuthResponse(context, null);
    }

    @Test
    public void showsAnEpisodeWithItsWatchProgressAndDownloadState() {
        // The parent supplies layout params, and attachToRoot false keeps the row detached from
        // it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_track, new FrameLayout(context), false);
        TrackViewHolder holder = new TrackViewHolder(view);
        // Starts at -2, a value the click never reports here, so the final assertion shows the
        // listener ran; an array lets the anonymous class write to it.
        final int[] clicked = {-2};
        holder.itemClickListener = new EpisodeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int stateIndex, Episode2 episode) {
                clicked[0] = stateIndex;
            }
        };
        Episode2 episode = new Episode2();
        episode.contentId = "serie-2001-s01e03";
        episode.title = "Episode 3";
        episode.consumptionPlatform = "pfv";
        episode.inOfferForD2g = true;
        // The episode is marked as offered for download and available on this device, so the
        // download action is shown.
        episode.availableInD2gOnDevice = true;
        DownloadItem download = new DownloadItem();
        download.contentId = "serie-2001-s01e03";
        // The download is matched to the episode by contentId; progress 1f is the state expected
        // to make the click report index 1.
        download.progress = 1f;
        ArrayList<DownloadItem> downloads = new ArrayList<>();
        downloads.add(download);

        holder.bind(episode, downloads, null, 0);

        assertEquals("Episode 3", ((TextView) view.findViewById(R.id.title)).getText().toString());
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // No progress is set on the episode in this test, so 50 must come from the perso data
        // fetched in setUp.
        assertEquals(50, progress.getProgress());
        assertEquals(View.GONE, view.findViewById(R.id.offline).getVisibility());
        assertEquals(View.VISIBLE, holder.actionView.container.getVisibility());
        holder.actionView.container.performClick();
        // Clicking the action container calls the listener with the state index of this downloaded
        // episode.
        assertEquals(1, clicked[0]);
    }

    @Test
    public void aRowReusedForAnEpisodeAfterAnEmptyOneIsEnabledAgain() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_track, new FrameLayout(context), false);
        TrackViewHolder holder = new TrackViewHolder(view);
        ContentItem item = new ContentItem();
        item.contentId = "serie-2001-s01e03";
        item.title = "Episode 3";
        item.onClick = new AppLink();

        // A null item is bound first, so the following bind must bring the row's title and enabled
        // state back.
        holder.bindRating(null);
        holder.bindRating(item);

        assertEquals("Episode 3", ((TextView) view.findViewById(R.id.title)).getText().toString());
        // The row must not stay disabled after the null bind.
        assertTrue(view.isEnabled());
    }
}
