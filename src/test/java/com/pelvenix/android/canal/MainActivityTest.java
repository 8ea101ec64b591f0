package com.pelvenix.android.canal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.time.Duration;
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

import stubs.backend.BackendServer;
import unnamed.CarouselPagerAdapter;
import unnamed.CmsItemFragment;
import unnamed.ContentItem;
import unnamed.ContentListFragment;
import unnamed.ContentSection;
import unnamed.GeozoneManager;
import unnamed.ItemRouter;
import unnamed.MenuTreeManager;
import unnamed.PageFragment;
import unnamed.ScreenUtils;
import unnamed.ZoneConfig;

/**
 * The phone app starting against the stand-in backend: start and profile configuration, the side
 * menu from the backend's menu tree, and the page of its start item (on a tablet, whose landing
 * page keeps its rows as rows).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class MainActivityTest {

    /** The backend's menu (data/menu.json) as an anonymous user sees it. */
    private static final List<String> ANONYMOUS_MENU = Arrays.asList(
            "Accueil", "Films", "Séries", "Se connecter", "Paramètres");

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Before
    public void onATablet() {
        Context context = RuntimeEnvironment.getApplication();
        ScreenUtils.init(context);
        GeozoneManager.setZone(context, null);
    }

    @Test
    public void startShowsTheBackendMenuAndTheLandingPageOfItsStartItem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitFor(() -> activity.navigationView.getMenu().size() > 0 ? true : null);
        assertEquals(ANONYMOUS_MENU, titles(activity.navigationView.getMenu()));
        assertTrue(activity.navigationView.getMenu().getItem(0).isChecked());

        // Accueil is a page with one tab, its landing page: the carousel then the rows.
        CmsItemFragment landing = waitFor(() -> {
            Fragment tab = currentTab(activity);
            return tab instanceof CmsItemFragment && ((CmsItemFragment) tab).adapter.getItemCount() > 0
                    ? (CmsItemFragment) tab : null;
        });
        ContentSection carousel = (ContentSection) landing.adapter.getItemAt(0);
        assertEquals(1, carousel.displayType);
        ViewPager slides = waitFor(() -> landing.getView().findViewById(R.id.view_pages));
        assertEquals(3, ((CarouselPagerAdapter) slides.getAdapter()).getCount());
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < landing.adapter.getItemCount(); i++) {
            rows.add(((ContentSection) landing.adapter.getItemAt(i)).title);
        }
        assertEquals(Arrays.asList("Nouveautés", "Films", "Séries"), rows);
        TextView firstRowTitle = waitFor(() -> textView(landing, "Nouveautés"));
        assertTrue(firstRowTitle.isShown());
    }

    @Test
    public void carouselMovesOnePageEveryFiveSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager slides = waitFor(() -> {
            Fragment tab = currentTab(activity);
            return tab instanceof CmsItemFragment && tab.getView() != null
                    && tab.getView().findViewById(R.id.view_pages) != null
                    && ((ViewPager) tab.getView().findViewById(R.id.view_pages)).getAdapter() != null
                    ? (ViewPager) tab.getView().findViewById(R.id.view_pages) : null;
        });
        assertEquals(0, slides.getCurrentItem());

        idle(5000);
        assertEquals(1, slides.getCurrentItem());
        idle(5000);
        assertEquals(2, slides.getCurrentItem());
        // From the last page it goes back to the first.
        idle(5000);
        assertEquals(0, slides.getCurrentItem());
    }

    @Test
    public void aLinkToAMenuEntryOpensItsPageThroughTheIntentAction() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> currentTab(activity) instanceof CmsItemFragment ? true : null);

        // A link (e.g. a page's button) naming the Films section: ItemRouter finds it in the menu
        // and sends MainActivity the action goToArboBOName.
        ContentItem link = new ContentItem();
        link.onClick = new unnamed.AppLink();
        link.onClick.backOfficeName = "Films";
        link.onClick.displayName = "Films";
        ItemRouter.getInstance().route(activity, link, false);
        Intent action = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("goToArboBOName", action.getAction());
        controller.newIntent(action);

        ContentListFragment grid = waitFor(() -> currentTab(activity) instanceof ContentListFragment
                ? (ContentListFragment) currentTab(activity) : null);
        assertNotNull(grid);
        assertTrue(activity.navigationView.getMenu().findItem(MenuTreeManager.findItemByName("Films").order).isChecked());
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

    /** The page shown in the tab of the current menu page. */
    private static Fragment currentTab(MainActivity activity) {
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.detail_default_fragment);
        if (!(page instanceof PageFragment) || page.getView() == null) {
            return null;
        }
        ViewPager pager = page.getView().findViewById(R.id.pager);
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return null;
        }
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private static TextView textView(Fragment fragment, String text) {
        List<TextView> found = new ArrayList<>();
        collect(fragment.getView(), text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(android.view.View view, String text, List<TextView> found) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, found);
            }
        }
    }

    private static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            titles.add(item.getTitle().toString());
        }
        return titles;
    }

    private interface Probe<T> {
        T get();
    }

    /** Runs the main looper until the probe answers (the backend calls end on other threads). */
    private static <T> T waitFor(Probe<T> probe) {
        long end = System.currentTimeMillis() + 20000;
        T value;
        while ((value = probe.get()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return value;
    }

    private static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
