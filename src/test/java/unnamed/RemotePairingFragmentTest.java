package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.pelvenix.android.canal.MainActivity;
import com.pelvenix.android.canal.R;
import com.pelvenix.android.canal.services.WebsocketIOService;
import com.solvolia.rc.RCManager;
import com.solvolia.rc.RCStb;
import com.sysavex.exo.d2g.services.D2gNotificationService;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.backend.BackendServer;
import stubs.stb.StandInStb;

import androidx.test.platform.app.InstrumentationRegistry;

import org.cybergarage.upnp.ControlPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The remote screens against the stand-in set-top box on this machine: pairing an R5 box from the
 * pairing screen with the PIN the box shows (a wrong PIN refused, a box already known listed, the
 * box picked kept when another comes on the network), a key of the box remote reaching the paired
 * box, a tap on the channel grid zapping it to the number the app's start loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePairingFragmentTest {

    private static final String PIN = "4711";

    private StandInStb box;
    private Context context;
    private AppCompatActivity activity;

    @Before
    public void boxOnTheNetwork() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        // A phone is in touch mode: the rows of the dialogs take no focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The profile configuration loaded at start gives the pictures of the pairing dialogs.
        ApiConfigLoader.state.remoteControl = new PairingImages();
        ApiConfigLoader.state.remoteControl.pairingG5ViewControllerImage = context.getString(R.string.canal2ApiHost) + "/images/600x400/pairing-g5.png";
        // The remote manager of the activity is running; the box comes on the network after it
        // (so it answers the searches of the screens, not the manager's first one).
        RCManager.getInstance().attachLocal(activity);
        box = new StandInStb("Salon", PIN, 20);
        box.start();
        System.setProperty(ControlPoint.SEARCH_ADDRESS_PROPERTY, box.searchAddress());
    }

    @After
    public void boxGone() throws Exception {
        RCManager manager = RCManager.getInstance();
        if (manager.getDeviceOwner() != null) {
            if (manager.getConnectedSTB() != null) {
                manager.disconnect();
            }
            manager.detach();
        }
        box.stop();
        ApiConfigLoader.state.remoteControl = null;
        System.clearProperty(ControlPoint.SEARCH_ADDRESS_PROPERTY);
    }

    /** Pairs the box as the pairing screen of the activity did, and connects it. */
    private void pairThroughTheManager() throws Exception {
        RCManager manager = RCManager.getInstance();
        manager.searchForSTBs();
        final RCManager found = manager;
        RCStb stb = TvPages.waitFor(() -> firstBox(found));
        manager.requestPairingForSTB(stb);
        manager.pairTo(stb, PIN);
        manager.setConnectedSTB(stb);
    }

    private static RCStb firstBox(RCManager manager) {
        try {
            RCStb[] stbs = manager.getAllSTBs();
            return stbs != null && stbs.length > 0 ? stbs[0] : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static RCStb connectedBox(RCManager manager) {
        try {
            return manager.getConnectedSTB();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens the R5 dialog of the pairing screen, picks the box it lists and types pin; the boxes
     * arriving come on the network while the PIN dialog shows (the list is rebuilt with them).
     */
    private AlertDialog typePin(String pin, StandInStb... arriving) throws Exception {
        RemotePairingFragment screen = new RemotePairingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        activity.findViewById(R.id.r5Button).performClick();

        final AlertDialog boxes = TvPages.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        final RecyclerView list = boxes.findViewById(R.id.recycler);
        TvPages.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null
                && ((ChannelAdapter2) list.getAdapter()).items.get(0).uuid != null ? list : null);
        assertEquals("Salon 1", ((ChannelAdapter2) list.getAdapter()).items.get(0).extra);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Showing the PIN dialog asks the box for the pairing: it shows its PIN.
        final AlertDialog pinDialog = TvPages.waitFor(() -> ShadowDialog.getLatestDialog() != boxes ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        for (StandInStb other : arriving) {
            other.start();
            System.setProperty(ControlPoint.SEARCH_ADDRESS_PROPERTY, other.searchAddress());
            RCManager.getInstance().searchForSTBs();
            TvPages.waitFor(() -> list.getAdapter().getItemCount() == 2 ? list : null);
        }
        ((EditText) pinDialog.findViewById(R.id.editText)).setText(pin);
        pinDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        return pinDialog;
    }

    @Test
    public void aBoxSearchClosedAtOnceLeavesNoDiscoveryOpen() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        Shadows.shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        RemotePairingFragment screen = new RemotePairingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        activity.findViewById(R.id.m6Button).performClick();
        TvPages.idle(0);

        // Closed while the search is still starting: the mDNS instance it makes is closed too.
        ShadowDialog.getLatestDialog().dismiss();
        TvPages.idle(0);
        screen.pinCodeSearch.discoveryThread.join();
        assertNull(screen.pinCodeSearch.jmdns);
    }

    @Test
    public void theBoxIsPairedWithThePinItShows() throws Exception {
        typePin(PIN);

        TvPages.waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.authent_prompt_free_stb_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(box.udn(), AppPreferences.getR5Ip(context));
        // The screen zaps to 9 once paired: the box gets digit key 0xE309.
        TvPages.waitFor(() -> box.keys.contains(String.valueOf(0xE309)) ? box : null);
    }

    @Test
    public void theBoxPickedIsStoredWhenAnotherComesOnTheNetworkDuringThePin() throws Exception {
        StandInStb other = new StandInStb("Chambre", "1234", 20);
        typePin(PIN, other);

        TvPages.waitFor(() -> ShadowToast.getTextOfLatestToast());
        other.stop();
        assertEquals(box.udn(), AppPreferences.getR5Ip(context));
    }

    @Test
    public void aBoxTheManagerKnowsAlreadyIsListedAndPaired() throws Exception {
        // Found by an earlier search: the dialog's own search adds no box.
        RCManager manager = RCManager.getInstance();
        manager.searchForSTBs();
        TvPages.waitFor(() -> firstBox(manager));

        typePin(PIN);

        TvPages.waitFor(() -> box.udn().equals(AppPreferences.getR5Ip(context)) ? box : null);
    }

    @Test
    public void aKeyOfTheBoxRemoteReachesThePairedBox() throws Exception {
        final RCManager found = RCManager.getInstance();
        pairThroughTheManager();

        // The remote attaches the manager to its activity and connects the paired box it finds.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StbRemoteFragment()).commitNow();
        TvPages.waitFor(() -> connectedBox(found) != null && found.getDeviceOwner() == activity ? found : null);
        activity.findViewById(R.id.remote_ok).performClick(); // OK

        TvPages.waitFor(() -> box.keys.isEmpty() ? null : box);
        assertEquals(Arrays.asList(String.valueOf(0xE001)), box.keys);
    }

    @Test
    public void aTapOnTheGridZapsThePairedBoxToTheNumberTheAppsStartLoaded() throws Exception {
        pairThroughTheManager();
        AppPreferences.setR5Ip(context, box.udn());
        BackendServer.start();
        // The app starts (MainActivity, with the services the device would bind) with no channel
        // list yet; the backend numbers its first channel (epgId 101) 1.
        ChannelManager channels = LiveChannels.fresh(context);
        for (Class<?> service : new Class<?>[] {WebsocketIOService.class, D2gNotificationService.class}) {
            Intent intent = new Intent(context, service);
            Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(context, service), ((Service) Robolectric.buildService((Class<Service>) service, intent).create().get()).onBind(intent));
        }
        // The zone the user picked at the first start.
        GeozoneManager.setZone(context, ApiServices.getStaticService(context)
                .getGeozone(context.getString(R.string.url_settings)).toBlocking().first().zones.get(0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TvPages.waitFor(() -> channels.getIdByNumber(101) > 0 ? channels : null);

        ContentItem grid = new ContentItem();
        grid.onClick = new AppLink();
        grid.onClick.urlPage = context.getString(R.string.canal2ApiHost) + "/remotegrid?page=1";
        MenuRecyclerFragment screen = MenuRecyclerFragment.newInstance(grid, null, null);
        main.getSupportFragmentManager().beginTransaction().add(R.id.root_view_layout, screen).commitNow();
        TvPages.waitFor(() -> screen.adapter.getItemCount() == 2 && screen.recyclerView.findViewHolderForAdapterPosition(0) != null ? screen : null);

        screen.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();

        TvPages.waitFor(() -> box.keys.isEmpty() ? null : box);
        assertEquals(Arrays.asList(String.valueOf(0xE301)), box.keys);
    }

    @Test
    public void aKeyThatFailsOnceTheRemoteIsLeftShowsNoToast() throws Exception {
        // No box is paired, so the key's send fails; its answer comes after the screen is gone.
        StbRemoteFragment remote = new StbRemoteFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, remote).commitNow();
        awaitRemoteTasks();
        activity.findViewById(R.id.remote_ok).performClick();
        activity.getSupportFragmentManager().beginTransaction().remove(remote).commitNow();
        awaitRemoteTasks();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the tasks the remote queued on its serial executor. */
    private static void awaitRemoteTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(15, TimeUnit.SECONDS));
    }

    @Test
    public void aWrongPinIsRefused() throws Exception {
        typePin("0000");

        TvPages.waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.remote_pairing_r5_failed), ShadowToast.getTextOfLatestToast());
        assertNull(AppPreferences.getR5Ip(context));
        assertTrue(box.keys.isEmpty());
    }
}
