/*
 * Checks when the online detail page's header, DetailPageHeaderHolder, shows its play and download
 * buttons for different page JSON. page wraps a template name and an informations object into a
 * DetailPage through the app's Gson, and bind makes a holder and binds it with the same fixed
 * arguments each time. The play test clears the signed-in subscriber, then binds a programme on
 * air with and without a channel pass in the shared channel cache, and then a PFV replay. The
 * download test changes only the page template and whether isInOfferForD2G is set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The header of the online detail page: when it offers play (live or replay) to a user without a
 * subscription, and when it offers the page's downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailPageHeaderHolderTest {

    private static DetailPage page(Activity activity, String template, String informations) {
        String json = "{\"currentPage\":{\"displayTemplate\":\"" + template + "\"},"
                + "\"detail\":{\"informations\":" + informations + ",\"show\":{\"title\":\"Show\"}}}";
        return GsonHolder.getGson(activity).fromJson(json, DetailPage.class);
    }

    private static DetailPageHeaderHolder bind(Activity activity, DetailPage page, ArrayList<DownloadItem> downloads) {
        DetailPageHeaderHolder holder = new DetailPageHeaderHolder(activity);
        holder.bind(400, page, false, false, false, 720, downloads, null, 0);
        return holder;
    }

    @Test
    public void playIsOfferedOnAirOnlyWithAChannelPassAndInReplayForPfv() throws Exception {
        // No subscriber signed in (other tests in this JVM may have left one).
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This runs before any binding, so each bind below sees no subscriber.
        PassManager.setAuthResponse(activity, null);
        // Seconds since the epoch: the programme runs from now - 600 to now + 600, so it is ten
        // minutes into a twenty-minute slot when bound.
        long now = System.currentTimeMillis() / 1000;
        DetailPage onAir = page(activity, "detailPage", "{\"contentID\":\"live1\",\"title\":\"Le journal\",\"EpgId\":9101,"
                + "\"URLStream\":\"http://localhost:8089/live/9101\",\"startTime\":" + (now - 600) + ",\"endTime\":" + (now + 600) + "}");
        ArrayList<DownloadItem> downloads = new ArrayList<>();

        // The shared cache's channel list gets an entry with ID 9101, the programme's EpgId,
        // carrying HasPass.
        ArrayList<ChannelInfo2> channels = CacheManager.getInstance(activity).cache.channels;
        ChannelInfo2.parseAll(channels, new JSONArray("[{\"ID\":9101,\"HasPass\":true}]"));
        DetailPageHeaderHolder holder;
        try {
            holder = bind(activity, onAir, downloads);
            // With the channel pass, play is shown and labelled for live, while the live indicator
            // stays hidden.
            assertEquals(View.VISIBLE, holder.header.playButton.getVisibility());
            assertEquals(activity.getString(R.string.detail_play_live), holder.header.playLabel.getText().toString());
            assertEquals(View.GONE, holder.header.liveIndicator.getVisibility());
            assertEquals("Le journal", holder.header.titleText.getText().toString());
        } finally {
            // The finally block takes the last channel entry off again, so the pass does not reach
            // the later binds or other tests in the JVM.
            channels.remove(channels.size() - 1);
        }
        // Without a subscription or a channel pass, the programme on air cannot be played.
        holder.bind(400, onAir, false, false, false, 720, downloads, null, 0);
        assertEquals(View.GONE, holder.header.playButton.getVisibility());

        // A PFV offer with replayAvailable gets the plain play label, still with no subscriber.
        holder.bind(400, page(activity, "detailPage", "{\"contentID\":\"film1\",\"title\":\"Le film\",\"offerType\":\"PFV\","
                + "\"replayAvailable\":true,\"URLStream\":\"http://localhost:8089/vod/film1\"}"), false, false, false, 720, downloads, null, 0);
        assertEquals(View.VISIBLE, holder.header.playButton.getVisibility());
        assertEquals(activity.getString(R.string.detail_play), holder.header.playLabel.getText().toString());
    }

    @Test
    public void downloadsAreOfferedOnlyForADownloadableProgrammeOutsideSeasonPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadItem download = new DownloadItem();
        download.contentId = "film1";
        download.title = "Le film";
        ArrayList<DownloadItem> downloads = new ArrayList<>();
        downloads.add(download);
        // The two informations objects differ only by isInOfferForD2G.
        String downloadable = "{\"contentID\":\"film1\",\"title\":\"Le film\",\"isInOfferForD2G\":true,\"availableInD2GOnDevice\":true}";
        String notInOffer = "{\"contentID\":\"film1\",\"title\":\"Le film\",\"availableInD2GOnDevice\":true}";

        // The downloads list holds an entry with the same contentID in every case.
        DetailPageHeaderHolder holder = bind(activity, page(activity, "detailPage", downloadable), downloads);
        assertEquals(View.VISIBLE, holder.header.findViewById(R.id.downloadBtnContainer).getVisibility());

        // The same downloadable programme on a detailSeason page hides the download button.
        holder = bind(activity, page(activity, "detailSeason", downloadable), downloads);
        assertEquals(View.GONE, holder.header.findViewById(R.id.downloadBtnContainer).getVisibility());

        // Without isInOfferForD2G, the button is hidden even on a detailPage.
        holder = bind(activity, page(activity, "detailPage", notInOffer), downloads);
        assertEquals(View.GONE, holder.header.findViewById(R.id.downloadBtnContainer).getVisibility());
    }
}
