package com.pelvenix.android.canal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.TvPages.waitFor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.pelvenix.android.canal.activities.DetailShowActivity;
import com.pelvenix.android.canal.activities.PlayerActivity;
import com.pelvenix.android.canal.services.WebsocketIOService;
import com.sysavex.exo.d2g.services.D2gNotificationService;

import java.text.SimpleDateFormat;

import fr.evrenex.cansso.sdkandroid.PassManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubs.backend.BackendServer;
import unnamed.ApiManager;
import unnamed.AppPreferences;
import unnamed.ContentAdapter;
import unnamed.ContentListFragment;
import unnamed.DetailPageHeaderHolder;
import unnamed.DownloadItem;
import unnamed.MenuTreeManager;
import unnamed.PageFragment;
import unnamed.ScreenUtils;
import unnamed.ZoneConfig;

/**
 * From the launcher through the side menu to a film of the Films grid: its detail page plays it, and
 * downloads it with the end of its rights, after which the download is purged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class MainActivityReachTest {

    private static android.os.IBinder fileDownloadService;
    private MainActivity activity;

    @Before
    public void start() {
        activity = startTheApp().get();
    }

    /**
     * MainActivity started from the launcher for an anonymous user who picked his zone (France) at
     * the first start, once its start page shows; the services it binds are the device's.
     */
    public static ActivityController<MainActivity> startTheApp() {
        BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        ScreenUtils.init(context);
        PassManager.setAuthResponse(context, null);
        AppPreferences.setGeoZone(context, new Gson().fromJson("{\"idZone\": 1, \"title\": \"France\", \"isoCountryCodes\": [\"FR\"]}", ZoneConfig.class));
        Intent service = new Intent(context, WebsocketIOService.class);
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(context, WebsocketIOService.class),
                Robolectric.buildService(WebsocketIOService.class, service).create().get().onBind(service));
        Intent notifications = new Intent(context, D2gNotificationService.class);
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(notifications,
                new ComponentName(context, D2gNotificationService.class),
                Robolectric.buildService(D2gNotificationService.class, notifications).create().get().onBind(notifications));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.detail_default_fragment)
                instanceof PageFragment ? true : null);
        return controller;
    }

    /** Selects the side menu's entry of that back-office name. */
    public static void openMenu(MainActivity activity, String name) {
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(MenuTreeManager.findItemByName(name).order));
    }

    /** The detail page of a film of the Films menu page's grid. */
    private DetailShowActivity openFilm(String id) {
        openMenu(activity, "Films");
        RecyclerView grid = waitFor(() -> {
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.detail_default_fragment);
            ViewPager pager = page.getView() != null ? (ViewPager) page.getView().findViewById(R.id.pager) : null;
            Object tab = pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0
                    ? pager.getAdapter().instantiateItem(pager, 0) : null;
            RecyclerView list = tab instanceof ContentListFragment && ((Fragment) tab).getView() != null
                    ? (RecyclerView) ((Fragment) tab).getView().findViewById(R.id.contentListView) : null;
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 3 ? list : null;
        });
        ContentAdapter films = (ContentAdapter) grid.getAdapter();
        int position = 0;
        while (!id.equals(films.getItem(position).contentId)) {
            position++;
        }
        grid.scrollToPosition(position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailShowActivity.class.getName(), detail.getComponent().getClassName());
        DetailShowActivity page = Robolectric.buildActivity(DetailShowActivity.class, detail).setup().get();
        waitFor(() -> page.findViewById(R.id.detail_content).getVisibility() == View.VISIBLE ? true : null);
        return page;
    }

    private static DetailPageHeaderHolder header(DetailShowActivity page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.detail_content);
        return waitFor(() -> (DetailPageHeaderHolder) list.findViewHolderForAdapterPosition(0));
    }

    @Test
    public void aFreeFilmPlaysFromItsDetailPage() {
        DetailShowActivity page = openFilm("film-1001");
        View play = header(page).header.playButton;
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Intent player = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra(PlayerActivity.EXTRA_VOD_URL_MEDIAS).endsWith("/film-1001"));
    }

    @Test
    public void aDownloadStartsFromTheDetailPageCompletesAndExpiresAtTheEndOfItsRights() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (fileDownloadService == null) {
            fileDownloadService = Robolectric.buildService(FileDownloadService.SeparateProcessService.class)
                    .create().get().onBind(new Intent());
        }
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, FileDownloadService.SeparateProcessService.class), fileDownloadService);
        ShadowStatFs.registerStats(AppPreferences.getSdcardStoragePath(context), 100000, 100000, 100000);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        DetailShowActivity page = openFilm("film-1004");
        long asked = System.currentTimeMillis();
        // The header's download button of the film.
        View download = waitFor(() -> {
            View button = header(page).header.findViewById(R.id.downloadBtnContainer);
            return button != null && button.getVisibility() == View.VISIBLE ? button : null;
        });
        ((View) download.getParent()).performClick();
        DownloadItem done = waitFor(() -> {
            DownloadItem item = ApiManager.getInstance(context).client.store.loadStream("film-1004");
            return item != null && item.progress == 1f && item.locationEndDate != null ? item : null;
        });
        assertEquals("Orbite Basse", done.title);
        // The rights end a minute after the medias page was asked (to the minute).
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy \u00e0 HH:mm");
        long end = format.parse(done.locationEndDate).getTime();
        assertTrue(done.locationEndDate, end > asked && end <= asked + 60000 + 30000);

        // Past that date, the purge the downloads screen asks for removes it.
        while (System.currentTimeMillis() <= end) {
            Thread.sleep(200);
        }
        ApiManager.getInstance(context).client.workerHandler.sendEmptyMessage(1);
        waitFor(() -> ApiManager.getInstance(context).client.store.loadStream("film-1004") == null ? true : null);
    }
}
