package mhwp.nds.rc.cache.bin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.solvolia.rc.RCChannel;
import com.solvolia.rc.RCChannelList;
import com.solvolia.rc.RCStb;

import java.util.Date;
import java.util.UUID;

import mhwp.nds.rc.RCChannelImpl;
import mhwp.nds.rc.RCRegisteredSTBImpl;
import mhwp.nds.rc.cache.StbCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BinStbCacheTest {

    private final RCStb stb = new RCRegisteredSTBImpl(new Date(), "Salon", "uuid:" + UUID.randomUUID(), true);

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void aChannelIsEnteredInAListOnce() {
        StbCache cache = StbCache.getInstance(stb);
        RCChannelList list = cache.addChannelList("Bouquet TNT", "1", "tnt-1");
        RCChannel tf1 = new RCChannelImpl("dvb://0001.0001.0001", "TF1", "", "a1");

        assertNotNull(cache.addChannelListEntry(tf1, 1, list));
        assertNull(cache.addChannelListEntry(tf1, 1, list));
        assertEquals(1, list.getChannelEntries().size());
    }

    @Test
    public void aCacheLargerThanTheWriteBufferIsSavedAndReadBack() throws Exception {
        StbCache cache = StbCache.getInstance(stb);
        RCChannelList list = cache.addChannelList("Toutes les chaînes", "all", "all-1");
        for (int i = 0; i < 400; i++) {
            RCChannel channel = new RCChannelImpl("dvb://0001.0001." + i, "Chaîne numéro " + i,
                    "http://localhost:8089/logos/chaine-" + i + ".png", "hash-" + i);
            cache.addChannelListEntry(channel, i + 1, list);
        }

        cache.commit();

        assertTrue(cache.load());
        assertEquals(400, cache.getChannelsCount());
        assertEquals(400, cache.getChannelList("all").getChannelEntries().size());
        assertEquals("http://localhost:8089/logos/chaine-399.png", cache.getChannel("dvb://0001.0001.399").getLogoURI());
    }
}
