/*
 * Runs downloads end to end: ApiManager's DownloadController saves entries in its store, fetches
 * them through FileDownloader from the local BackendServer, and reports each stage to listeners,
 * which setUp records as strings in events. setUp starts the server, binds FileDownloader's
 * service, clears ApiManager.instance and registers the recording listener. The store, the
 * controller's worker and FileDownloader answer on other threads, so every check goes through
 * waitUntil, which sleeps and idles the main looper until its condition holds. Tests also drive
 * the notification service, the downloads list with its offline player page, and the quality
 * dialog, and set Wi-Fi and mobile data through ConnectivityManager's shadow.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.pelvenix.android.canal.activities.DetailPageD2gActivity;
import com.pelvenix.android.canal.fragments.player.ExoplayerFragment;
import com.sysavex.exo.d2g.services.D2gNotificationService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubs.backend.BackendServer;

/**
 * Downloads to go as ApiManager sets them up: the controller, its store (the d2g.db asset) and
 * FileDownloader, against the stand-in backend's progressive media. The test plays the system's
 * part of starting FileDownloader's service.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadControllerTest {

    /**
     * Static so the service is built once and its binder reused by every test in the run.
     */
    private static IBinder fileDownloadService;
    /**
     * The backend's film URL, used both as the download source and to read the expected bytes
     * directly.
     */
    private String media;
    private Context context;
    private DownloadController client;
    /**
     * Kept in arrival order; waitUntil prints it when a condition fails.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        media = BackendServer.start().baseUrl() + "/media/film.mp4";
        context = RuntimeEnvironment.getApplication();
        startDownloadService(context);
        // Cleared so that getInstance does not start from an instance an earlier test left behind.
        ApiManager.instance = null;
        client = ApiManager.getInstance(context).client;
        // Each callback becomes a string such as "completed film-1" or "message <text>", which
        // tests wait for by exact match.
        client.addListener(new DownloadController.PlaybackListener() {
            @Override
            public void onCancelled() {
                events.add("cancelled");
            }

            @Override
            public void onItemStarted(DownloadItem item) {
                events.add("started " + item.contentId);
            }

            @Override
            public void onProgress(DownloadItem item, int percent) {
                events.add("progress " + percent);
            }

            @Override
            public void onItemError(DownloadItem item, String message) {
                events.add("error " + message);
            }

            @Override
            public void onMessage(String message) {
                events.add("message " + message);
            }

            @Override
            public void onItemStopped(DownloadItem item) {
                events.add("stopped " + item.contentId);
            }

            @Override
            public void onItemFailed(DownloadItem item, String message) {
                events.add("failed " + message);
            }

            @Override
            public void onItemReady(DownloadItem item) {
                events.add("ready " + item.contentId);
            }

            @Override
            public void onItemPaused(DownloadItem item) {
                events.add("paused " + item.contentId);
            }

            @Override
            public void onItemCompleted(DownloadItem item) {
                events.add("completed " + item.contentId);
            }

            @Override
            public void onItemRemoved(DownloadItem item) {
                events.add("removed " + item.contentId);
            }
        });
    }

    /**
     * What the system does for the downloads: FileDownloader's service, one for the whole run as in
     * an app process (FileDownloader keeps its connection in static fields), and free space on the
     * download storage, which FileDownloader checks against the file's size.
     */
    public static void startDownloadService(Context context) {
        // The service is built only on the first call.
        if (fileDownloadService == null) {
            fileDownloadService = Robolectric.buildService(FileDownloadService.SeparateProcessService.class)
                    .create().get().onBind(new Intent());
        }
        // Robolectric hands this binder to any bindService call for FileDownloader's service
        // component in this test's application.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, FileDownloadService.SeparateProcessService.class), fileDownloadService);
        // Registers 100000 total, free and available blocks for the download storage path.
        ShadowStatFs.registerStats(AppPreferences.getSdcardStoragePath(context), 100000, 100000, 100000);
    }

    @Test
    public void aDownloadRunsToCompleteWithANotificationThenIsDeleted() throws Exception {
        // Wi-Fi on and mobile data off.
        setNetworks(true, false);
        // The notification service's listener is added next to the recorder, so it gets the same
        // callbacks.
        client.addListener(bindNotifications().downloadListener);

        DownloadItem item = download("film-1");

        assertTrue(events.toString(), events.contains("started film-1"));
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("film-1".hashCode());
        assertEquals("Film", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.d2g_success), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1f, item.progress, 0f);
        // The file sits under basePath at the URL's path, so it ends in /media/film.mp4.
        File file = new File(item.basePath + File.separator + android.net.Uri.parse(item.url).getPath());
        try (InputStream served = new URL(media).openStream()) {
            // The file on disk must hold exactly the bytes the server serves.
            assertArrayEquals(readAll(served), Files.readAllBytes(file.toPath()));
        }

        // Posting the completed item ends in its removal: the test waits for the removed event,
        // then for both the file and the store entry to be gone.
        client.postItem(item);
        waitFor("removed film-1");
        waitUntil(() -> !file.exists() && client.store.loadStream("film-1") == null);
    }

    @Test
    public void aDownloadKeepsTheSchemeOfItsContentUrl() throws Exception {
        // Same media with an https scheme; only the stored URL is checked, so nothing has to
        // finish downloading.
        client.enqueueDownload("film-4", "Film", "Un film", null, null, 0, 0, false, 0, 120000,
                media.replace("http://", "https://"), AppPreferences.getSdcardStoragePath(context));
        waitUntil(() -> client.store.loadStream("film-4") != null);
        assertTrue(client.store.loadStream("film-4").url.startsWith("https://"));
    }

    @Test
    public void aResumedDownloadStartsWithItsProgressInTheNotification() throws Exception {
        DownloadItem item = new DownloadItem();
        item.contentId = "film-3";
        item.title = "Film";
        item.type = "pfv";
        item.progress = 0.4f;
        // Handed straight to the notification listener with no download behind it; progress 0.4 is
        // expected as 40 in EXTRA_PROGRESS.
        bindNotifications().downloadListener.onItemStarted(item);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, hence the wait.
        waitUntil(() -> shadowOf(manager).getNotification("film-3".hashCode()) != null);
        assertEquals(40, shadowOf(manager).getNotification("film-3".hashCode()).extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void anExpiredDownloadIsPurgedAndAValidOneKept() throws Exception {
        setNetworks(true, false);
        enqueue("expired");
        enqueue("valid");
        // setLocationEndDate takes the end date as text in this pattern; one entry ends an hour
        // ago and the other an hour from now.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy \u00e0 HH:mm");
        client.store.setLocationEndDate("expired", format.format(new Date(System.currentTimeMillis() - 3600000L)));
        client.store.setLocationEndDate("valid", format.format(new Date(System.currentTimeMillis() + 3600000L)));

        // What the downloads screen sends when it opens.
        client.workerHandler.sendEmptyMessage(1);
        // Only the expired entry is removed, and the valid one stays loadable with no removed
        // event.
        waitFor("removed expired");
        waitUntil(() -> client.store.loadStream("expired") == null);
        assertNotNull(client.store.loadStream("valid"));
        assertFalse(events.contains("removed valid"));
    }

    @Test
    public void wifiOnlyRefusesMobileDataButNotWifiWithMobileDataAlsoOn() throws Exception {
        // Mobile data only: the start is refused with the "mobile data not authorised" message,
        // nothing is started and currentId stays null.
        setNetworks(false, true);
        enqueue("film-2");
        client.startFromUrl("film-2");
        waitFor("message " + context.getString(R.string.d2g_dataGsmNotAuthorized));
        assertFalse(events.contains("started film-2"));
        assertNull(client.currentId);

        // With Wi-Fi also on, the same saved entry starts again and completes without being
        // enqueued a second time.
        setNetworks(true, true);
        client.startFromUrl("film-2");
        waitFor("completed film-2");
    }

    @Test
    public void theListShowsTheDownloadAndDeletesTheLongPressedOneOnConfirmation() throws Exception {
        setNetworks(true, false);
        download("film-1");
        DownloadsFragment list = showDownloads();
        // The list fills its adapter asynchronously, so the wait covers both its creation and its
        // two items.
        waitUntil(() -> list.adapter != null && list.adapter.getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();

        // A header ("Téléchargements") and the completed download.
        RecyclerView.ViewHolder row = list.recyclerView.findViewHolderForAdapterPosition(1);
        assertEquals("Film", ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
        // A click opens the offline page, which plays the file from the device.
        row.itemView.performClick();
        // The row's click starts the offline page; its intent is read from the fragment's
        // activity.
        Intent offline = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(DetailPageD2gActivity.class.getName(), offline.getComponent().getClassName());
        // Built from that intent, the offline page's player must reach STATE_READY on the
        // downloaded file.
        DetailPageD2gActivity page = Robolectric.buildActivity(DetailPageD2gActivity.class, offline).setup().get();
        ExoplayerFragment player = (ExoplayerFragment) page.getSupportFragmentManager().findFragmentById(R.id.player_container);
        waitUntil(() -> player.exoPlayer != null && player.exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY);

        ((AsyncImageViewHolder) row).contentView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog removes the download from the controller and the store.
        waitFor("removed film-1");
        waitUntil(() -> client.store.loadStream("film-1") == null);
        // The list drops the row on its next refresh, every 15 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // After the 15-second refresh, the list no longer holds the header either.
        waitUntil(() -> list.adapter.getItemCount() == 0);
    }

    @Test
    public void theQualityChosenInTheStorageDialogIsStored() throws Exception {
        setNetworks(true, false);
        // Starting at 1 makes the change to 2 visible.
        AppPreferences.setD2gQuality(context, 1);
        DownloadsFragment list = showDownloads();

        Toolbar toolbar = (Toolbar) list.getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_quality_storage, 0);
        // The storage dialog's "Qualité" opens the quality choice.
        // (A dialog's button click reaches its listener through the main looper.)
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog quality = (AlertDialog) ShadowDialog.getLatestDialog();
        // Selects the row at position 2 of the quality list, and the stored value must then read
        // 2.
        quality.getListView().performItemClick(null, 2, 2);
        quality.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AppPreferences.getD2gQuality(context));
    }

    /**
     * What the activity holding D2gNotificationService's binder does.
     */
    private D2gNotificationService bindNotifications() {
        // The service comes from its LocalBinder as an activity bound to it would get it.
        D2gNotificationService notifications = ((D2gNotificationService.LocalBinder) Robolectric
                .buildService(D2gNotificationService.class).create().get().onBind(new Intent())).getService();
        notifications.contentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // A system download icon, since a notification needs a small icon.
        notifications.smallIconId = android.R.drawable.stat_sys_download;
        return notifications;
    }

    private DownloadsFragment showDownloads() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DownloadsFragment list = new DownloadsFragment();
        // commitNow attaches the fragment at once, so its view and toolbar are there when this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        return list;
    }

    /**
     * The returned entry is reloaded from the store after completion, so it carries the final
     * progress, basePath and URL.
     */
    private DownloadItem download(String id) throws Exception {
        enqueue(id);
        client.startFromUrl(id);
        waitFor("completed " + id);
        return client.store.loadStream(id);
    }

    /**
     * What the content pages do for a film: the entry is saved, and started once saved.
     */
    private void enqueue(String id) throws Exception {
        // The entry is saved under the sdcard storage path with the title "Film", the title the
        // notification and list show.
        client.enqueueDownload(id, "Film", "Un film", null, null, 0, 0, false, 0, 120000, media,
                AppPreferences.getSdcardStoragePath(context));
        // Waits until the store can load the entry back, so a startFromUrl right after finds it.
        waitUntil(() -> client.store.loadStream(id) != null);
    }

    private void setNetworks(boolean wifi, boolean mobile) {
        // Both network types are set on each call, so each call fully replaces the previous state.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private void waitFor(String event) throws Exception {
        waitUntil(() -> events.contains(event));
    }

    private void waitUntil(Condition condition) throws Exception {
        // The store, the controller's worker and FileDownloader run on their own threads; their
        // answers come back through the main looper. At most 30 s, for slow machines.
        for (int i = 0; i < 3000 && !condition.holds(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On timeout the failure message is the recorded events, showing how far the download got.
        assertTrue(events.toString(), condition.holds());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Takes the lambdas passed to waitUntil; holds declares no checked exception.
     */
    private interface Condition {
        boolean holds();
    }
}
