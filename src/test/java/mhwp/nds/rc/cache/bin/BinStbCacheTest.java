/*
 * Checks the binary cache that StbCache.getInstance returns for one registered box. The first test
 * checks that a channel enters a channel list only once. The second checks that 400 channels
 * committed to storage are all found again after load. The third checks that events given in a
 * second setEvents call for the same channel are found by a time window around them. Every test
 * takes its cache from the stb field, with external storage reported mounted first.
 */
package mhwp.nds.rc.cache.bin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.solvolia.rc.RCChannel;
import com.solvolia.rc.RCChannelList;
import com.solvolia.rc.RCEvent;
import com.solvolia.rc.RCStb;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import mhwp.nds.rc.RCChannelImpl;
import mhwp.nds.rc.RCEventImpl;
import mhwp.nds.rc.RCRegisteredSTBImpl;
import mhwp.nds.rc.cache.StbCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BinStbCacheTest {

    /**
     * JUnit builds a new test instance for each test method, so each test asks getInstance with a
     * box carrying its own random uuid.
     */
    private final RCStb stb = new RCRegisteredSTBImpl(new Date(), "Salon", "uuid:" + UUID.randomUUID(), true);

    @Before
    public void mountStorage() {
        // Runs before each test, so Environment.getExternalStorageState reports MEDIA_MOUNTED to
        // the cache code under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void aChannelIsEnteredInAListOnce() {
        StbCache cache = StbCache.getInstance(stb);
        RCChannelList list = cache.addChannelList("Bouquet TNT", "1", "tnt-1");
        RCChannel tf1 = new RCChannelImpl("dvb://0001.0001.0001", "TF1", "", "a1");

        // The first add of the channel returns an entry; the same channel at the same position
        // then gives null and leaves the list at one entry.
        assertNotNull(cache.addChannelListEntry(tf1, 1, list));
        assertNull(cache.addChannelListEntry(tf1, 1, list));
        assertEquals(1, list.getChannelEntries().size());
    }

    @Test
    public void aCacheLargerThanTheWriteBufferIsSavedAndReadBack() throws Exception {
        StbCache cache = StbCache.getInstance(stb);
        RCChannelList list = cache.addChannelList("Toutes les chaînes", "all", "all-1");
        // Positions run from i + 1, so the 400 entries take positions 1 to 400, each with its own
        // dvb URI, logo and hash.
        for (int i = 0; i < 400; i++) {
            RCChannel channel = new RCChannelImpl("dvb://0001.0001." + i, "Chaîne numéro " + i,
                    "http://localhost:8089/logos/chaine-" + i + ".png", "hash-" + i);
            cache.addChannelListEntry(channel, i + 1, list);
        }

        cache.commit();

        // load reads back what commit wrote; checking the logo of the last channel (i = 399) shows
        // that the tail of the data survived the round trip.
        assertTrue(cache.load());
        assertEquals(400, cache.getChannelsCount());
        assertEquals(400, cache.getChannelList("all").getChannelEntries().size());
        assertEquals("http://localhost:8089/logos/chaine-399.png", cache.getChannel("dvb://0001.0001.399").getLogoURI());
    }

    @Test
    public void theNextDaysProgrammesAddedToTheStoredOnesAreFoundOnTheirDay() {
        StbCache cache = StbCache.getInstance(stb);
        RCChannel tf1 = new RCChannelImpl("dvb://0001.0001.0001", "TF1", "", "a1");
        Calendar start = Calendar.getInstance();
        start.set(2027, Calendar.FEBRUARY, 10, 21, 0, 0);
        Date evening = start.getTime();
        // 21:00 plus 16 hours gives 13:00 on the next day, so the two events fall on different
        // days.
        start.add(Calendar.HOUR_OF_DAY, 16);
        Date noon = start.getTime();
        // One programme of 7200000 ms (two hours) from the evening, ending at 23:00.
        cache.setEvents(tf1, new RCEvent[] {new RCEventImpl("Le Film du soir", "", "1", evening, new Date(evening.getTime() + 7200000), tf1)}, 7);
        // The box's EPG has not changed (same update time): the next day's programmes join the stored ones.
        cache.setEvents(tf1, new RCEvent[] {new RCEventImpl("Le Journal de 13 heures", "", "2", noon, new Date(noon.getTime() + 2700000), tf1)}, 7);

        // The window runs from 12:00 to 14:00 on the second day; it holds the 2700000 ms (45
        // minute) noon programme, ending 13:45, and not the evening one.
        RCEvent[] events = cache.getEvents(tf1, new Date(noon.getTime() - 3600000), new Date(noon.getTime() + 3600000)).getEvents();

        assertEquals(1, events.length);
        assertEquals("Le Journal de 13 heures", events[0].getName());
    }
}
