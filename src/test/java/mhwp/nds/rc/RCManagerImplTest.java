/*
 * Exercises the RC library's singleton manager against a local box object with a fixed name, PIN
 * and volume, started before each test. Setup points the UPnP control point's search at that box's
 * address through a system property and attaches the manager; teardown disconnects any connected
 * box, detaches, stops the box and clears the property. findBox runs an SSDP search and polls the
 * reachable list for the box's UDN, and connectBox adds pairing and connection, after which the
 * tests check return codes, manager state and what the box recorded. Volume, channel lists and EPG
 * events come through singletons (RCVolume, RCEventStore, RegisteredSTBCache) that are reached
 * once a box is connected.
 */
package mhwp.nds.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.solvolia.rc.RCChannel;
import com.solvolia.rc.RCChannelList;
import com.solvolia.rc.RCChannelListEntry;
import com.solvolia.rc.RCEvent;
import com.solvolia.rc.RCEventStore;
import com.solvolia.rc.RCException;
import com.solvolia.rc.RCManager;
import com.solvolia.rc.RCReturnCode;
import com.solvolia.rc.RCStb;
import com.solvolia.rc.RCTimeSlot;
import com.solvolia.rc.RCVolume;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import mhwp.nds.rc.cache.RegisteredSTBCache;

import stubs.stb.StandInStb;

import org.cybergarage.upnp.ControlPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The RC library (RCManager.getInstance()) against the stand-in set-top box on this machine,
 * found through a unicast SSDP search.
 */
@RunWith(RobolectricTestRunner.class)
public class RCManagerImplTest {

    /**
     * The only PIN the box accepts; any other value, such as "0000", fails pairing.
     */
    private static final String PIN = "4711";
    /**
     * The box's starting level, which the volume tests wait to see read back after connecting.
     */
    private static final int BOX_VOLUME = 17;

    private StandInStb box;
    private RCManager manager;

    @Before
    public void attachNextToTheBox() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        box = new StandInStb("Salon", PIN, BOX_VOLUME);
        box.start();
        // Set before the manager attaches and searches, so the control point's search is sent
        // straight to this box's address.
        System.setProperty(ControlPoint.SEARCH_ADDRESS_PROPERTY, box.searchAddress());
        manager = RCManager.getInstance();
        manager.attachLocal(RuntimeEnvironment.getApplication());
    }

    @After
    public void detach() throws Exception {
        // Only tests that connected a box need a disconnect; the others go straight to detach.
        if (manager.getConnectedSTB() != null) {
            manager.disconnect();
        }
        manager.detach();
        box.stop();
        System.clearProperty(ControlPoint.SEARCH_ADDRESS_PROPERTY);
    }

    /**
     * The search result arrives asynchronously, so the reachable list is polled until it contains
     * an STB whose uuid equals the box's UDN; await throws on timeout, so the result is never
     * null.
     */
    private RCStb findBox() throws Exception {
        manager.searchForSTBs();
        final RCStb[] found = new RCStb[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (RCStb stb : manager.getReacheableSTBs()) {
                    if (box.udn().equals(stb.getUuid())) {
                        found[0] = stb;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Requests pairing, pairs with the right PIN and then connects, in that order; return codes
     * are not checked here because other tests cover them.
     */
    private RCStb connectBox() throws Exception {
        RCStb stb = findBox();
        manager.requestPairingForSTB(stb);
        manager.pairTo(stb, PIN);
        manager.setConnectedSTB(stb);
        return stb;
    }

    /**
     * The condition is checked before each 20 ms sleep, so one that already holds returns at once;
     * after 10 s an AssertionError fails the test, and exceptions thrown by the condition
     * propagate.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void searchFindsTheBox() throws Exception {
        RCStb stb = findBox();

        assertEquals("Salon", stb.getStbName());
        // A box just found has never been paired with.
        assertFalse(stb.isAlreadyPaired());
    }

    @Test
    public void thePinShownByTheBoxPairsThePhone() throws Exception {
        RCStb stb = findBox();

        assertEquals(RCReturnCode.RCReturnCodeOK, manager.requestPairingForSTB(stb));
        assertEquals(RCReturnCode.RCReturnCodeOK, manager.pairTo(stb, PIN));
        assertTrue(stb.isAlreadyPaired());
        assertTrue(manager.isPairedSTB(stb.getUuid()));
    }

    @Test
    public void aWrongPinIsRefused() throws Exception {
        RCStb stb = findBox();
        manager.requestPairingForSTB(stb);

        // The wrong PIN is refused and no pairing is recorded, either on the STB object or in the
        // manager.
        assertEquals(RCReturnCode.RCReturnCodeFailed, manager.pairTo(stb, "0000"));
        assertFalse(stb.isAlreadyPaired());
        assertFalse(manager.isPairedSTB(stb.getUuid()));
    }

    @Test
    public void theConnectedBoxIsTheTargetAndIsRemembered() throws Exception {
        RCStb stb = connectBox();

        assertSame(stb, manager.getConnectedSTB());
        assertTrue(manager.isPaired());
        // Connecting a paired box also records it in RegisteredSTBCache.
        assertTrue(Arrays.asList(RegisteredSTBCache.getInsance().getRegisteredStbs()).contains(stb));
    }

    @Test
    public void aDigitReachesTheBoxAsItsKeyCode() throws Exception {
        connectBox();

        assertEquals(RCReturnCode.RCReturnCodeOK, manager.sendKeyNumber(5));
        // The digit 5 must be the only key the box received, recorded as the decimal string of
        // 0xE305.
        assertEquals(Arrays.asList(String.valueOf(0xE305)), box.keys);
    }

    @Test
    public void theVolumeIsReadFromTheBoxAndSetOnIt() throws Exception {
        connectBox();
        final RCVolume volume = RCVolume.getInstance();
        // The level is read from the box after connecting; waiting for 17 first keeps the later
        // wait for 35 from passing on a stale reading.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return volume.getVoumeLevel() == BOX_VOLUME;
            }
        });

        volume.setVoumeLevel(35);

        // The new level comes back in the box's Volume event.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return volume.getVoumeLevel() == 35;
            }
        });
        // The box's own level is checked as well, not only the level the manager reports.
        assertEquals(35, box.level);
    }

    @Test
    public void everyChannelListOfTheBoxIsRead() throws Exception {
        connectBox();

        RCChannelList[] lists = manager.getRCChannelLists();

        // Sorting by list id makes the indexes below independent of the order in which the manager
        // returns the lists.
        Arrays.sort(lists, new Comparator<RCChannelList>() {
            @Override
            public int compare(RCChannelList a, RCChannelList b) {
                return a.getChannelListId().compareTo(b.getChannelListId());
            }
        });
        assertEquals(2, lists.length);
        assertEquals("Bouquet TNT", lists[0].getName());
        assertEquals(3, lists[0].getChannelEntries().size());
        assertEquals("TF1", lists[0].getChannelEntries().get(0).getChannel().getName());
        assertEquals("Canal+", lists[1].getName());
        // In the second list the entry at index 1 has channel number 5.
        assertEquals(5, lists[1].getChannelEntries().get(1).getNumber());
        assertEquals("Canal+ Sport", lists[1].getChannelEntries().get(1).getChannel().getName());
    }

    @Test
    public void pairingInThePairingScreensOrderConnectsTheBoxFully() throws Exception {
        // The pairing screen connects the box it lists, asks for the pairing, pairs, and the
        // remote connects the paired box.
        RCStb stb = findBox();
        // The box is connected before pairing and again after; the test checks that this order
        // still leads to a volume reading and both channel lists.
        manager.setConnectedSTB(stb);
        manager.requestPairingForSTB(stb);
        manager.pairTo(stb, PIN);
        manager.setConnectedSTB(stb);

        final RCVolume volume = RCVolume.getInstance();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return volume.getVoumeLevel() == BOX_VOLUME;
            }
        });
        assertEquals(2, manager.getRCChannelLists().length);
    }

    @Test
    public void aSelectedChannelComesBackInItsList() throws Exception {
        connectBox();
        manager.getRCChannelLists();
        RCChannelListEntry sport = manager.getChannelList("2").getChannelEntries().get(1);

        assertEquals(RCReturnCode.RCReturnCodeOK, manager.selectChannelListEntry(sport));

        RCChannelListEntry selected = manager.getSelectedChannelListEntry();
        assertEquals("Canal+ Sport", selected.getChannel().getName());
        assertEquals(5, selected.getNumber());
        // The selected entry refers to the same list object as the entry that was passed in, not
        // to a copy of it.
        assertSame(sport.getChannelList(), selected.getChannelList());
    }

    /** The names of the programmes the event store gives for the channel from start for minutes. */
    private List<String> programmes(String locator, Calendar start, int minutes) throws Exception {
        connectBox();
        manager.getRCChannelLists();
        RCChannel channel = manager.getChannel(locator);
        // Works on a copy, so the caller's start is not moved forward by the add.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, minutes);
        List<String> names = new ArrayList<String>();
        for (RCEvent event : RCEventStore.getInstance().getEventsForTimeSlot(channel, new RCTimeSlot(start.getTime(), end.getTime()))) {
            names.add(event.getName());
        }
        return names;
    }

    @Test
    public void anEpgSlotStartingMidProgrammeHasTheProgrammeRunning() throws Exception {
        Calendar start = Calendar.getInstance();
        // A slot from 13:30 lasting 90 minutes ends at 15:00; the programme already running at
        // 13:30 has to be the first name returned.
        start.set(2027, Calendar.FEBRUARY, 10, 13, 30, 0);

        assertEquals(Arrays.asList("Le Journal de 13 heures", "L'Après-midi en séries"),
                programmes("dvb://0001.0001.0001", start, 90));
    }

    @Test
    public void anEpgSlotAcrossMidnightHasTheNextDaysProgrammes() throws Exception {
        Calendar start = Calendar.getInstance();
        // From 22:30, adding 180 minutes gives 01:30 on the next day, so programmes after midnight
        // have to be included.
        start.set(2027, Calendar.FEBRUARY, 10, 22, 30, 0);

        assertEquals(Arrays.asList("Le Film du soir", "Dernière édition", "Nuits blanches"),
                programmes("dvb://0001.0001.0001", start, 180));
    }

    @Test(expected = RCException.class)
    public void keysNeedAConnectedBox() throws Exception {
        // No box is connected in this test, so sending a key throws RCException.
        manager.sendKeyNumber(1);
    }

    @Test
    public void aPairingRequestToABoxNotOnTheNetworkFails() throws Exception {
        // A registered STB with a random uuid that no box on the network answers to.
        RCStb gone = new RCRegisteredSTBImpl(new Date(), "Chambre", "uuid:" + UUID.randomUUID(), true);

        assertEquals(RCReturnCode.RCReturnCodeFailed, manager.requestPairingForSTB(gone));
    }
}
