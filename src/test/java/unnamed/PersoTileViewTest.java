/*
 * Signs an account in, loads one content's personal data into PersoService in setUp, then binds
 * that content in a one-episode SeasonListAdapter and reads its tile's ProgressBar. The tile shows
 * 50 with the data loaded and 0 after clearData. tearDown clears the data, closes the service and
 * signs out, since all of these outlive a single test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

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
 * The episode tiles of a season (SeasonListAdapter's PersoTileView) show the watch progress the
 * subscriber's perso gives, and nothing once the personal data is cleared (logout).
 */
@RunWith(RobolectricTestRunner.class)
public class PersoTileViewTest {

    private Context context;

    @Before
    public void setUp() {
        BackendServer.start();
        context = RuntimeEnvironment.getApplication();
        PassAuth.initSdk(context);
        PersoService.open(context);
        // signIn returns the pass token fetch needs, and fetch waits for onPersoChanged, so the
        // data is present before any test.
        PersoFixture.fetch(context, PersoFixture.signIn(context, "abonne@example.com", "abonne-2024"), "serie-2001-s01e03");
    }

    @After
    public void tearDown() {
        PersoService.clearData();
        PersoService.close(context);
        PassManager.setAuthResponse(context, null);
    }

    @Test
    public void tileShowsTheProgressOfAContentWatchedPartWay() {
        assertEquals(50, progressOf("serie-2001-s01e03"));
    }

    @Test
    public void tilesShowNothingOnceTheDataIsCleared() {
        PersoService.clearData();
        assertEquals(0, progressOf("serie-2001-s01e03"));
    }

    /**
     * Builds a new adapter per call; the holder is created with view type 0 in a bare FrameLayout
     * and never attached to a window.
     */
    private int progressOf(String contentId) {
        Program episode = new Program();
        episode.contentId = contentId;
        episode.title = "Episode";
        SeasonListAdapter adapter = new SeasonListAdapter();
        adapter.seasons = new ArrayList<>();
        adapter.seasons.add(episode);
        FrameLayout parent = new FrameLayout(context);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        // Posted work from binding runs before the progress is read.
        TvPages.idle(100);
        return ((ProgressBar) holder.itemView.findViewById(R.id.progress)).getProgress();
    }
}
