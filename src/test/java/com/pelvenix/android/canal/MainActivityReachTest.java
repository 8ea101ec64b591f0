package com.pelvenix.android.canal;

import static unnamed.TvPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.pelvenix.android.canal.activities.ExternalAppActivity;
import com.pelvenix.android.canal.services.WebsocketIOService;
import com.sysavex.exo.d2g.services.D2gNotificationService;
import com.sysavex.vrplayer.VR360PlayerActivity;

import fr.evrenex.cansso.sdkandroid.PassManager;

import stubs.backend.BackendServer;
import unnamed.ApiServices;
import unnamed.CmsItemFragment;
import unnamed.ContentItem;
import unnamed.ContentListFragment;
import unnamed.ContentRowHolder;
import unnamed.DownloadsFragment;
import unnamed.GeozoneManager;
import unnamed.MenuRecyclerFragment;
import unnamed.MenuTreeManager;
import unnamed.PageFragment;
import unnamed.QuestionsFragment;
import unnamed.RemotePairingFragment;
import unnamed.ScreenUtils;
import unnamed.SlideshowFragment;
import unnamed.TabsFragment;
import unnamed.TextBrutFragment;
import unnamed.WebViewFragment;

/**
 * The phone screens a user reaches after a start from the launcher (MainActivity): the side menu's
 * live TV, downloads, FAQ and remote (with its pairing item), the home's links to the slideshow,
 * text, web, external-app and 360° pages, and the films grid's sort.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class MainActivityReachTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Before
    public void startTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        ScreenUtils.init(context);
        // The zone the user chose at the first start.
        GeozoneManager.setZone(context, ApiServices.getStaticService(context)
                .getGeozone(context.getString(R.string.geolocation_key)).toBlocking().first().zones.get(0));
        PassManager.setAuthResponse(context, null);
        Intent service = new Intent(context, WebsocketIOService.class);
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(context, WebsocketIOService.class),
                Robolectric.buildService(WebsocketIOService.class, service).create().get().onBind(service));
        Intent notifications = new Intent(context, D2gNotificationService.class);
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(notifications,
                new ComponentName(context, D2gNotificationService.class),
                Robolectric.buildService(D2gNotificationService.class, notifications).create().get().onBind(notifications));

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.navigationView.getMenu().size() > 0 ? true : null);
    }

    @Test
    public void theMenuOpensLiveTvDownloadsFaqAndTheRemoteWhosePairingItemOpensThePairing() {
        assertTrue(openMenu("LiveTV") instanceof TabsFragment);
        assertTrue(openMenu("Telechargements") instanceof DownloadsFragment);
        assertTrue(openMenu("Aide") instanceof QuestionsFragment);

        Fragment remote = openMenu("Telecommande");
        ViewPager tabs = remote.getView().findViewById(R.id.pager);
        waitFor(() -> tabs.getAdapter().getCount() == 2 ? true : null);
        assertTrue(tab(tabs, 0) instanceof MenuRecyclerFragment);
        tabs.setCurrentItem(1);
        click(row((CmsItemFragment) tab(tabs, 1), 0, 1), 0);
        assertTrue(show(nextStarted()) instanceof RemotePairingFragment);
    }

    @Test
    public void theHomeRowOfLinksOpensTheSlideshowTextWebExternalAppAnd360Pages() {
        ViewPager tabs = waitFor(() -> page().getView().findViewById(R.id.pager));
        CmsItemFragment home = waitFor(() -> tabs.getAdapter().getCount() > 0
                && tab(tabs, 0) instanceof CmsItemFragment ? (CmsItemFragment) tab(tabs, 0) : null);
        RecyclerView links = row(home, 4, 5);

        List<Class<?>> opened = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            click(links, i);
            Intent intent = nextStarted();
            opened.add(MainActivity.class.getName().equals(intent.getComponent().getClassName())
                    ? show(intent).getClass() : classOf(intent));
        }
        assertEquals(Arrays.asList(SlideshowFragment.class, TextBrutFragment.class, WebViewFragment.class,
                ExternalAppActivity.class), opened);

        // The 360° film (a device with OpenGL ES 2): its page's video goes to the 360° player's chooser.
        ConfigurationInfo gpu = new ConfigurationInfo();
        gpu.reqGlEsVersion = 0x00020000;
        Shadows.shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gpu);
        click(links, 4);
        AlertDialog prompt = waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(VR360PlayerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theFilmsGridOffersItsSort() {
        Fragment films = openMenu("Films");
        ViewPager tabs = films.getView().findViewById(R.id.pager);
        ContentListFragment grid = waitFor(() -> tabs.getAdapter().getCount() == 1 ? (ContentListFragment) tab(tabs, 0) : null);
        Toolbar toolbar = grid.getView().findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().size() == 1 ? true : null);
        assertEquals("Tri À la une", toolbar.getMenu().getItem(0).getTitle().toString());
        // The page of tabs shows no sort of its own.
        assertEquals(0, ((Toolbar) films.getView().findViewById(R.id.toolbar)).getMenu().size());
    }

    /** Picks the side menu's entry of that back-office name and returns the page it shows. */
    private Fragment openMenu(String boName) {
        ContentItem entry = MenuTreeManager.findItemByName(boName);
        Fragment before = page();
        assertTrue(activity.navigationView.getMenu().performIdentifierAction(entry.order, 0));
        return waitFor(() -> page() != before && page() != null && page().getView() != null ? page() : null);
    }

    /** The row at that position of a landing page, once its tiles are in. */
    private static RecyclerView row(CmsItemFragment landing, int position, int tiles) {
        RecyclerView sections = waitFor(() -> landing.getView() != null
                ? (RecyclerView) landing.getView().findViewById(R.id.recyclerView) : null);
        sections.scrollToPosition(position);
        return waitFor(() -> {
            ContentRowHolder holder = (ContentRowHolder) sections.findViewHolderForAdapterPosition(position);
            return holder != null && holder.recycler.getAdapter() != null
                    && holder.recycler.getAdapter().getItemCount() == tiles ? holder.recycler : null;
        });
    }

    private static void click(RecyclerView row, int tile) {
        row.scrollToPosition(tile);
        waitFor(() -> row.findViewHolderForAdapterPosition(tile)).itemView.performClick();
    }

    private Intent nextStarted() {
        return waitFor(() -> Shadows.shadowOf(activity).getNextStartedActivity());
    }

    /** Sends MainActivity the action a link started and returns the screen it puts over the page. */
    private Fragment show(Intent action) {
        Fragment before = top();
        controller.newIntent(action);
        return waitFor(() -> top() != before && top() != null ? top() : null);
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.detail_default_fragment);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.root_view_layout);
    }

    private static Fragment tab(ViewPager tabs, int position) {
        return (Fragment) tabs.getAdapter().instantiateItem(tabs, position);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
