/*
 * Checks how the models are read. Channel, episode and subscription JSON go through the Gson built
 * by GsonHolder, a ContentItem goes through a Parcel and back, and page tracking is filled from a
 * JSONObject by a static parse method.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GsonModelsTest {

    /**
     * One Gson from GsonHolder is shared by the tests, so they exercise the adapters it registers
     * and not those of a plain Gson.
     */
    private final Gson gson = GsonHolder.getGson(RuntimeEnvironment.application);

    @Test
    public void aChannelGetsItsAccessRightsFromTheRegisteredDeserializer() {
        // The nested AccessRights object ends up as booleans on the channel. cat5Access is absent
        // from it, so it stays false.
        ChannelInfo2 channel = gson.fromJson("{\"ID\": 101, \"Name\": \"Canal\", \"AccessRights\": {\"NoAccess\": true}}", ChannelInfo2.class);

        assertEquals(101, channel.id);
        assertEquals("Canal", channel.name);
        assertTrue(channel.noAccess);
        assertFalse(channel.cat5Access);
    }

    @Test
    public void anEpisodeKeepsEachRawVideoUrlAndMarksAMissingSeason() {
        Program program = gson.fromJson("{\"contentID\": \"ep-1\", \"title\": \"Pilote\","
                + " \"videoURLs\": [{\"videoURL\": \"http://localhost:8089/v/1\"}, {\"videoURL\": \"http://localhost:8089/v/2\"}]}", Program.class);

        assertEquals("ep-1", program.contentId);
        // The JSON has no season key, and the parsed episode carries -1 to mark the season as
        // missing.
        assertEquals(-1, program.seasonNumber);
        assertEquals(2, program.videos.size());
        // Each video keeps its element re-serialized compactly, so the spaces of the input are
        // gone from jsonVideoUrl.
        assertEquals("{\"videoURL\":\"http://localhost:8089/v/2\"}", program.videos.get(1).jsonVideoUrl);
    }

    @Test
    public void anItemHandedOnThroughAParcelKeepsItsRatingAndChannel() {
        ContentItem item = new ContentItem();
        item.title = "Le film";
        item.csa = 3;
        item.channelName = "Canal";
        item.epgId = "101";
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // Rewinding to position 0 is needed, or the read would start after the data just written.
        parcel.setDataPosition(0);

        // ContentItem's class loader lets readParcelable find the class and its creator.
        ContentItem read = parcel.readParcelable(ContentItem.class.getClassLoader());

        assertEquals("Le film", read.title);
        assertEquals(3, read.csa);
        assertEquals("Canal", read.channelName);
        assertEquals("101", read.epgId);
    }

    @Test
    public void aGoogleSubscriptionWithoutProductsIsNoTvSubscriptionButCounts() {
        // A single wholesale subscription with id GOOGLE and no products.
        SubscriptionData data = gson.fromJson("{\"data\": [{\"wholesalesSubscriptions\": [{\"wholesaleId\": \"GOOGLE\"}]}]}", SubscriptionData.class);

        assertFalse(data.hasGoogleTvSubscription());
        assertTrue(data.hasAnySubscription());
    }

    @Test
    public void aPageTrackingKeepsEachOmnitureVariableUnderItsName() throws Exception {
        AnalyticsInfo tracking = new AnalyticsInfo();
        // AnalyticsInfo is filled in place from a JSONObject, not through Gson. Each omniture key
        // lands in the field of the same name.
        AnalyticsInfo.parse(tracking, new JSONObject("{\"omniture\": {\"eVar14\": \"erreur\", \"eVar16\": \"identifie\","
                + " \"eVar19\": \"abonne\", \"eVar31\": \"offre\", \"eVar35\": \"rubrique\"}}"));

        assertEquals("erreur", tracking.omniture.eVar14);
        assertEquals("identifie", tracking.omniture.eVar16);
        assertEquals("abonne", tracking.omniture.eVar19);
        assertEquals("offre", tracking.omniture.eVar31);
        assertEquals("rubrique", tracking.omniture.eVar35);
    }
}
