/*
 * Runs MainActivity under Robolectric with a landscape tablet configuration against a
 * BackendServer started once for the class. It checks the landing page, the paging of one row, the
 * carousel's timing, routing through an intent action, and a second start from stored data. Before
 * each test the geozone and an anonymous user are set, and the two services the activity binds are
 * registered with the shadow application. Each test waits through waitFor, handing it a lambda
 * that returns null until its condition holds, and currentTab reaches the fragment shown in the
 * current page's pager.
 */
package com.pelvenix.android.canal;

import static unnamed.TvPages.idle;
import static unnamed.TvPages.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.pelvenix.android.canal.services.WebsocketIOService;
import com.sysavex.exo.d2g.services.D2gNotificationService;

import fr.evrenex.cansso.sdkandroid.PassManager;

import stubs.backend.BackendServer;
import unnamed.CarouselPagerAdapter;
import unnamed.CmsItemFragment;
import unnamed.ContentHolder;
import unnamed.ContentItem;
import unnamed.ContentListFragment;
import unnamed.ContentRowHolder;
import unnamed.ContentSection;
import unnamed.GeozoneManager;
import unnamed.ItemRouter;
import unnamed.MenuTreeManager;
import unnamed.PageFragment;
import unnamed.ScreenUtils;

/**
 * The pages MainActivity opens, against the stand-in backend: the landing page of the menu's start
 * item (on a tablet, whose landing page keeps its rows as rows) and the page a link names through
 * the intent action ItemRouter sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class MainActivityPagesTest {

    @BeforeClass
    public static void startBackend() {
        // The server is started before any @Before method runs, because the setup already fetches
        // the zone list through the API services.
        BackendServer.start();
    }

    @Before
    public void onATablet() {
        Context context = RuntimeEnvironment.getApplication();
        ScreenUtils.init(context);
        // The zone the user picked at the first start.
        GeozoneManager.setZone(context, unnamed.ApiServices.getStaticService(context)
                .getGeozone(context.getString(R.string.url_settings)).toBlocking().first().zones.get(0));
        // An anonymous user (other tests in this JVM may have left one logged in).
        PassManager.setAuthResponse(context, null);
        // The pages bind the websocket service, which the device would create.
        Intent service = new Intent(context, WebsocketIOService.class);
        // The binder of a service built and created here is registered, so a bind with an equal
        // intent connects to it instead of starting a real service.
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(context, WebsocketIOService.class),
                Robolectric.buildService(WebsocketIOService.class, service).create().get().onBind(service));
        // MainActivity binds the downloads' notifications.
        Intent notifications = new Intent(context, D2gNotificationService.class);
        // The same registration is made for the downloads' notification service.
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(notifications,
                new ComponentName(context, D2gNotificationService.class),
                Robolectric.buildService(D2gNotificationService.class, notifications).create().get().onBind(notifications));
    }

    @Test
    public void startShowsTheLandingPageOfTheMenuStartItem() {
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // and the page's pager can show its tabs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Accueil, the menu's start item, is a page with one tab, its landing page: the carousel
        // then the rows.
        CmsItemFragment landing = waitFor(() -> {
            Fragment tab = currentTab(activity);
            // The lambda waits for a non-empty adapter and not just the fragment, since the
            // fragment can exist before any section is in it.
            return tab instanceof CmsItemFragment && ((CmsItemFragment) tab).adapter.getItemCount() > 0
                    ? (CmsItemFragment) tab : null;
        });
        // Position 0 is the carousel section with display type 1; the rows follow from position 1,
        // which is why the loop below starts there.
        ContentSection carousel = (ContentSection) landing.adapter.getItemAt(0);
        assertEquals(1, carousel.displayType);
        ViewPager slides = waitFor(() -> landing.getView().findViewById(R.id.view_pages));
        assertEquals(3, ((CarouselPagerAdapter) slides.getAdapter()).getCount());
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < landing.adapter.getItemCount(); i++) {
            rows.add(((ContentSection) landing.adapter.getItemAt(i)).title);
        }
        assertEquals(Arrays.asList("Nouveautés", "Films", "Séries", "À découvrir"), rows);
        // The title view is looked up by its text in the landing view tree; isShown holds only if
        // it and all its ancestors are visible, so the first row is on screen as a row.
        TextView firstRowTitle = waitFor(() -> textView(landing, "Nouveautés"));
        assertTrue(firstRowTitle.isShown());
    }

    @Test
    public void aRowAddsItsNextPageAfterItsFirstContents() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CmsItemFragment landing = waitFor(() -> {
            Fragment tab = currentTab(activity);
            // The count must be above 2 so that adapter position 2 exists: the Films row, after
            // the carousel and Nouveautés.
            return tab instanceof CmsItemFragment && ((CmsItemFragment) tab).adapter.getItemCount() > 2
                    ? (CmsItemFragment) tab : null;
        });
        RecyclerView sections = landing.getView().findViewById(R.id.recyclerView);

        // The Films row shows 4 of the 7 films of its list, then loads the rest.
        List<String> films = waitFor(() -> {
            // The row's holder is null until it is laid out, and the lambda then returns null to
            // keep waiting.
            ContentRowHolder row = (ContentRowHolder) sections.findViewHolderForAdapterPosition(2);
            ContentHolder state = row != null ? row.items.get(2) : null;
            // Ready once the holder's enabled flag is false and its program holds all 7 films; a
            // smaller count means only the first page is in.
            if (state == null || state.enabled || state.program.getItemCount() < 7) {
                return null;
            }
            List<String> ids = new ArrayList<>();
            for (ContentItem content : state.program.items) {
                ids.add(content.contentId);
            }
            return ids;
        });
        // The order checks that the next page was appended after the first four films and did not
        // replace them.
        assertEquals(Arrays.asList("film-1001", "film-1002", "film-1003", "film-1004", "film-1005",
                "film-1006", "film-1007"), films);
    }

    @Test
    public void carouselMovesOnePageEveryFiveSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager slides = waitFor(() -> {
            Fragment tab = currentTab(activity);
            // The view is looked up again on each call until the pager exists and has an adapter.
            return tab instanceof CmsItemFragment && tab.getView() != null
                    && tab.getView().findViewById(R.id.view_pages) != null
                    && ((ViewPager) tab.getView().findViewById(R.id.view_pages)).getAdapter() != null
                    ? (ViewPager) tab.getView().findViewById(R.id.view_pages) : null;
        });
        assertEquals(0, slides.getCurrentItem());

        // Each idle(5000) is expected to move exactly one page; with the carousel's 3 slides, the
        // third step takes it from 2 back to 0.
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
        // Waiting for the landing page first means the menu is in place before ItemRouter looks
        // Films up in it.
        waitFor(() -> currentTab(activity) instanceof CmsItemFragment ? true : null);

        // A link (e.g. a page's button) naming the Films section: ItemRouter finds it in the menu
        // and sends MainActivity the action goToArboBOName.
        ContentItem link = new ContentItem();
        link.onClick = new unnamed.AppLink();
        link.onClick.backOfficeName = "Films";
        link.onClick.displayName = "Films";
        // route does not open the page itself: it starts MainActivity with the action, and
        // Robolectric records that intent instead of delivering it.
        ItemRouter.getInstance().route(activity, link, false);
        Intent action = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("goToArboBOName", action.getAction());
        // newIntent delivers the recorded intent to the same activity through onNewIntent.
        controller.newIntent(action);

        ContentListFragment grid = waitFor(() -> currentTab(activity) instanceof ContentListFragment
                ? (ContentListFragment) currentTab(activity) : null);
        assertNotNull(grid);
        // The drawer item whose id is the Films entry's order must be checked, so the navigation
        // follows the routed page.
        assertTrue(activity.navigationView.getMenu().findItem(MenuTreeManager.findItemByName("Films").order).isChecked());
    }

    @Test
    public void aStartFromStoredDataOpensItsPageOnceTheWindowIsAttached() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> currentTab(first) instanceof CmsItemFragment ? true : null);

        // The start configuration, configuration and menu are stored now: the next start has them at
        // once, but its page's tabs need the pager on screen.
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // Even with the stored data at hand, no page fragment is placed before the window is
        // attached.
        assertNull(next.get().getSupportFragmentManager().findFragmentById(R.id.detail_default_fragment));
        next.visible();
        // A non-null context means the tab fragment is attached to the new activity.
        waitFor(() -> currentTab(next.get()) instanceof CmsItemFragment && currentTab(next.get()).getContext() != null ? true : null);
    }

    /** The page shown in the tab of the current menu page. */
    static Fragment currentTab(MainActivity activity) {
        // Null at each step where the page, its view, the pager's adapter or its items are not
        // there yet, which is what the waitFor lambdas rely on.
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.detail_default_fragment);
        if (!(page instanceof PageFragment) || page.getView() == null) {
            return null;
        }
        ViewPager pager = page.getView().findViewById(R.id.pager);
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return null;
        }
        // The adapter is asked for the fragment at the pager's current index.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /**
     * Returns the first match in depth-first order, or null if there is none.
     */
    private static TextView textView(Fragment fragment, String text) {
        List<TextView> found = new ArrayList<>();
        collect(fragment.getView(), text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(android.view.View view, String text, List<TextView> found) {
        // A matching TextView is added and not searched further; any other group is searched child
        // by child in order, so matches in earlier children come first.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, found);
            }
        }
    }

}
