/*
 * Checks DetailPageAdapter's offline page for a list of two finished downloads: before an item is
 * selected it lays out no rows, and afterwards a header view and a details row. The download
 * helper builds complete, playable DownloadItems, and the test attaches the adapter to a
 * RecyclerView, selects the first one and forces a measure and layout by hand. It then reads the
 * header's title, cover height, back label and one action entry per download, checks that clicking
 * the second entry reports index 1 through Listener.onItemSelected, and reads the details row's
 * duration, status and genre. It also sets ApiConfigLoader.state.userDomain, which is static
 * state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvenix.android.canal.views.custom.DetailPageD2gHeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The offline detail page of a finished download: its header (title, episodes' download buttons)
 * and its details row (duration, status, genre).
 */
@RunWith(RobolectricTestRunner.class)
public class DetailPageAdapterTest {

    /**
     * Each download is marked finished with progress 1 and readyToPlay. Its duration is 90 * 60000
     * = 5400000, the exact number the details row prints.
     */
    private static DownloadItem download(String contentId, String title) {
        DownloadItem item = new DownloadItem();
        item.contentId = contentId;
        item.title = title;
        item.type = "pfv";
        item.url = "http://localhost:8089/media/" + contentId + ".mp4";
        item.basePath = "/data/d2g";
        item.duration = 90 * 60000;
        item.progress = 1f;
        item.vost = true;
        item.readyToPlay = true;
        return item;
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone tall enough for the header with its cover and the details row
    public void showsTheHeaderAndDetailsOfAFinishedDownload() {
        UserDomain domain = new UserDomain();
        // The opened user domain is put on the static config state before anything is bound.
        domain.opened = true;
        ApiConfigLoader.state.userDomain = domain;
        DownloadItem first = download("ep1", "Episode 1");
        // Only the first download has a genre, and it is the one selected, so its genre is the one
        // the details row must show.
        first.genre = "Série";
        DownloadItem second = download("ep2", "Episode 2");
        ArrayList<DownloadItem> episodes = new ArrayList<>();
        episodes.add(first);
        episodes.add(second);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // Holds -1 until onItemSelected writes the clicked index.
        final int[] selected = {-1};
        DetailPageAdapter adapter = new DetailPageAdapter(false, false, 400, episodes, first, 0, new DetailPageAdapter.Listener() {
            @Override
            public void onHeaderAction() {
            }

            @Override
            public void onItemSelected(int i) {
                selected[0] = i;
            }

            @Override
            public void onBack() {
            }
        });
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        // With no item selected yet, nothing is laid out.
        assertEquals(0, list.getChildCount());

        adapter.setSelectedItem(first);
        // Measured and laid out by hand at 1080 x 4000 so both rows fit; the looper is idled after
        // to run what the layout posts.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
        DetailPageD2gHeaderView header = (DetailPageD2gHeaderView) list.getChildAt(0);
        assertEquals("Episode 1", header.titleText.getText().toString());
        // The cover card fills the phone's width (320 dp here) and takes a 16:9 height.
        assertEquals(180, header.imageCard.getLayoutParams().height);
        assertEquals(activity.getString(R.string.retour_in_header), header.backLabel.getText().toString());
        ViewGroup actions = (ViewGroup) header.findViewById(R.id.detail_header_actions);
        // One action entry per download in the list, in list order, so entry 1 is "Episode 2".
        assertEquals(2, actions.getChildCount());
        assertEquals("Episode 2", ((TextView) actions.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // The first entry's download button container is visible for a finished download.
        assertEquals(View.VISIBLE, actions.getChildAt(0).findViewById(R.id.downloadBtnContainer).getVisibility());
        actions.getChildAt(1).performClick();
        assertEquals(1, selected[0]);

        View details = list.getChildAt(1);
        // The duration row shows the raw duration value 5400000, then the VO label.
        assertEquals("5400000 " + activity.getString(R.string.vo_label),
                ((TextView) details.findViewById(R.id.d2g_row_duration)).getText().toString());
        // Only the start of the status is fixed: it opens with the "seen" progress label.
        assertTrue(((TextView) details.findViewById(R.id.d2g_row_status)).getText().toString()
                .startsWith(activity.getString(R.string.detail_progress_seen)));
        assertEquals("Série", ((TextView) details.findViewById(R.id.d2g_row_genre)).getText().toString());
    }
}
