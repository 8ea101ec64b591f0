package com.pelvenix.android.canal;

import static unnamed.TvPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.pelvenix.android.canal.services.WebsocketIOService;
import com.pelvenix.android.canal.activities.PlayerActivity;
import com.sysavex.exo.d2g.services.D2gNotificationService;

import fr.evrenex.cansso.sdkandroid.PassManager;

import stubs.backend.BackendServer;
import unnamed.AppLink;
import unnamed.ChannelModel;
import unnamed.ContentItem;
import unnamed.DownloadItem;
import unnamed.DownloadsFragment;
import unnamed.GeozoneManager;
import unnamed.ProgramAdapter;
import unnamed.ScreenUtils;
import unnamed.TabsFragment;
import unnamed.ZoneConfig;

/**
 * The phone app starting against the stand-in backend: start and profile configuration, then the
 * side menu from the backend's menu tree; a menu the backend refuses ends in the restart dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class MainActivityTest {

    /** The backend's menu (data/menu.json) as an anonymous user sees it. */
    private static final List<String> ANONYMOUS_MENU = Arrays.asList(
            "Accueil", "Films", "Séries", "Live TV", "Mes téléchargements", "Télécommande", "FAQ",
            "Boutiques", "Se connecter", "Paramètres");

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** The download notifications' binder, as the device would create the service. */
    private android.os.IBinder notifications;

    @Before
    public void onATablet() {
        Context context = RuntimeEnvironment.getApplication();
        ScreenUtils.init(context);
        GeozoneManager.setZone(context, null);
        // An anonymous user (other tests in this JVM may have left one logged in).
        PassManager.setAuthResponse(context, null);
        // The pages bind the websocket service, which the device would create.
        Intent service = new Intent(context, WebsocketIOService.class);
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(context, WebsocketIOService.class),
                Robolectric.buildService(WebsocketIOService.class, service).create().get().onBind(service));
        Intent d2g = new Intent(context, D2gNotificationService.class);
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(d2g,
                new ComponentName(context, D2gNotificationService.class),
                notifications = Robolectric.buildService(D2gNotificationService.class, d2g).create().get().onBind(d2g));
    }

    @Test
    public void startShowsTheBackendMenuWithItsStartItemSelected() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitFor(() -> activity.navigationView.getMenu().size() > 0 ? true : null);
        assertEquals(ANONYMOUS_MENU, titles(activity.navigationView.getMenu()));
        assertTrue(activity.navigationView.getMenu().getItem(0).isChecked());
    }

    @Test
    public void backendRefusingTheMenuAtStartShowsTheRestartDialog() {
        // A zone the backend does not know: it answers the menu request (authenticate) with 400.
        ZoneConfig unknownZone = new ZoneConfig();
        unknownZone.title = "Nulle part";
        unknownZone.idZone = 99;
        GeozoneManager.setZone(RuntimeEnvironment.getApplication(), unknownZone);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.alert_restart_desc), message.getText().toString());
        assertEquals(0, activity.navigationView.getMenu().size());
    }

    @Test
    public void theLiveTvMenuEntryOpensOneTabPerRubriqueAndAProgrammePlaysLive() {
        // The live pages load the channels into the app's channel cache, as a newly started app has it.
        unnamed.LiveChannels.fresh(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.navigationView.getMenu().size() > 0 ? true : null);

        ContentItem liveTv = new ContentItem();
        liveTv.onClick = new AppLink();
        liveTv.onClick.displayTemplate = "liveTV";
        activity.openItem(liveTv, true);

        TabsFragment tabs = waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof TabsFragment && fragment.getView() != null) {
                    return (TabsFragment) fragment;
                }
            }
            return null;
        });
        TabLayout strip = tabs.getView().findViewById(R.id.tabs);
        ViewPager pager = tabs.getView().findViewById(R.id.view_pager);
        assertEquals(2, strip.getTabCount());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.tab_my_programs), strip.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.tab_my_canal), pager.getAdapter().getPageTitle(1).toString());
        // The first tab lists the live programmes of the backend's channels; a picked one plays live.
        RecyclerView list = waitFor(() -> {
            for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
                RecyclerView shown = page.getView() != null ? page.getView().findViewById(R.id.live_list) : null;
                if (shown != null && shown.getChildCount() > 0) {
                    return shown;
                }
            }
            return null;
        });
        ChannelModel.Program first = ((ProgramAdapter) list.getAdapter()).getItem(0);
        list.getChildAt(0).performClick();
        Intent player = waitFor(() -> Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra(PlayerActivity.EXTRA_IS_LIVE, false));
        assertEquals(first.channelId, player.getIntExtra(PlayerActivity.EXTRA_EPG_ID, 0));
    }

    @Test
    public void aDownloadNotificationOpensTheDownloadsList() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.navigationView.getMenu().size() > 0 ? true : null);

        DownloadItem item = new DownloadItem();
        item.contentId = "film-3";
        item.title = "Film";
        item.type = "pfv";
        ((D2gNotificationService.LocalBinder) notifications).getService().downloadListener.onItemStarted(item);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = waitFor(() -> Shadows.shadowOf(manager).getNotification("film-3".hashCode()));

        controller.newIntent(Shadows.shadowOf(notification.contentIntent).getSavedIntent());
        waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DownloadsFragment) {
                    return true;
                }
            }
            return null;
        });
    }

    private static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            titles.add(item.getTitle().toString());
        }
        return titles;
    }

}
