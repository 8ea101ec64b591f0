/*
 * Robolectric tests that start MainActivity in a landscape tablet configuration against
 * BackendServer, then drive it by routing hand-built links, picking side-menu entries or clicking
 * tiles, and check which fragment or activity each action brings up. Robolectric only records the
 * intents the app starts, so the helpers read them with getNextStartedActivity and hand any action
 * meant for MainActivity back through the controller's newIntent. Menu pages are read from
 * detail_default_fragment through page(), and stacked screens from root_view_layout through top().
 * Each wait passes waitFor a lambda that yields null until its condition holds and the awaited
 * value after that.
 */
package com.pelvenix.android.canal;

import static unnamed.TvPages.idle;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.shadows.ShadowDialog;

import com.pelvenix.android.canal.activities.DetailShowActivity;
import com.pelvenix.android.canal.activities.ExternalAppActivity;
import com.pelvenix.android.canal.activities.PlayerActivity;
import com.pelvenix.android.canal.views.custom.DetailPageHeaderView;
import com.pelvenix.android.canal.services.WebsocketIOService;
import com.sysavex.exo.d2g.services.D2gNotificationService;
import com.sysavex.vrplayer.VR360PlayerActivity;

import fr.evrenex.cansso.sdkandroid.PassManager;

import stubs.backend.BackendServer;
import unnamed.AccountFragment;
import unnamed.ApiManager;
import unnamed.ApiServices;
import unnamed.AppLink;
import unnamed.AppPreferences;
import unnamed.CmsDetailFragment2;
import unnamed.CmsItemFragment;
import unnamed.CmsListFragment;
import unnamed.ContentAdapter;
import unnamed.ContentItem;
import unnamed.ContentListFragment;
import unnamed.ContentListFragment2;
import unnamed.ContentPagerAdapter;
import unnamed.ContentRowHolder;
import unnamed.DetailFragment;
import unnamed.DetailPageHeaderHolder;
import unnamed.DownloadController;
import unnamed.DownloadControllerTest;
import unnamed.DownloadItem;
import unnamed.DownloadsFragment;
import unnamed.GeozoneManager;
import unnamed.ItemRouter;
import unnamed.MenuRecyclerFragment;
import unnamed.MenuTreeManager;
import unnamed.PageFragment;
import unnamed.PageFragment2;
import unnamed.ProgramGridFragment;
import unnamed.QuestionsFragment;
import unnamed.RemoteControlFragment3;
import unnamed.RemotePairingFragment;
import unnamed.ScreenUtils;
import unnamed.SettingsFragment;
import unnamed.SlideshowFragment;
import unnamed.SubscriptionFragment;
import unnamed.TabsFragment;
import unnamed.TextBrutFragment;
import unnamed.WebViewFragment;
import unnamed.ZoneConfig;

/**
 * The screens a link opens over the menu page, each through the intent action ItemRouter sends
 * MainActivity for its display template, against the stand-in backend; the side menu's screens
 * (live TV, downloads, FAQ, the remote with its pairing item, the univers tabs, the TV guide), the
 * home's links (slideshow, text, web, external-app, banner, text-list and 360° pages) and the films
 * grid's sort; a film's detail page, which plays it and downloads it with its duration and the end
 * of its rights.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class MainActivityScreensTest {

    /**
     * Kept alongside the activity so tests can deliver the actions the app sends itself through
     * newIntent, which the activity alone cannot do.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /** The backend's page address of this session, e.g. http://localhost:8089/page/TOKEN/ */
    private String pages;

    @Before
    public void start() {
        controller = startTheApp();
        activity = controller.get();
        // The Films entry's address is used only to learn the session's page prefix, which the
        // open helpers put in front of page names such as "faq" or "decouvrir".
        String films = MenuTreeManager.findItemByName("Films").onClick.urlPage;
        pages = films.substring(0, films.length() - "films".length());
    }

    /**
     * MainActivity started from the launcher by an anonymous user who chose his zone at the first
     * start (the services it binds are the device's), once it shows its start page.
     */
    public static ActivityController<MainActivity> startTheApp() {
        // The backend must be listening before the zone request below and before the activity asks
        // for its menu.
        BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Screen metrics are set up before the activity builds its layouts.
        ScreenUtils.init(context);
        // The zone the user chose at the first start.
        GeozoneManager.setZone(context, ApiServices.getStaticService(context)
                .getGeozone(context.getString(R.string.geolocation_key)).toBlocking().first().zones.get(0));
        // A null auth response makes the session anonymous, whatever an earlier test in the same
        // JVM left stored.
        PassManager.setAuthResponse(context, null);
        Intent service = new Intent(context, WebsocketIOService.class);
        // Without a registered binder, bindService for this intent would not connect, and the
        // pages that bind the websocket service would wait for a connection that never comes.
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(context, WebsocketIOService.class),
                Robolectric.buildService(WebsocketIOService.class, service).create().get().onBind(service));
        Intent notifications = new Intent(context, D2gNotificationService.class);
        // The notification service is bound the same way, with a binder from a service instance
        // Robolectric creates.
        Shadows.shadowOf((Application) context).setComponentNameAndServiceForBindServiceForIntent(notifications,
                new ComponentName(context, D2gNotificationService.class),
                Robolectric.buildService(D2gNotificationService.class, notifications).create().get().onBind(notifications));

        // setup() takes the activity through create, start and resume in one call.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The start page is a PageFragment, loaded asynchronously, and waiting for it here means
        // every test begins on the same screen.
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.detail_default_fragment)
                instanceof PageFragment ? true : null);
        return controller;
    }

    @Test
    public void aPageOfTabsShowsEachTabByTheFragmentOfItsTemplate() {
        Fragment page = openMenu("Univers");
        assertTrue(page instanceof PageFragment);
        ViewPager tabs = page.getView().findViewById(R.id.pager);
        // The tabs come from the backend after the page appears, so the count of 4 is awaited
        // before any tab is read.
        waitFor(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 4 ? true : null);
        ContentPagerAdapter adapter = (ContentPagerAdapter) tabs.getAdapter();
        // Each position's fragment class follows that tab's display template, in the backend's tab
        // order.
        assertTrue(adapter.getItem(0) instanceof CmsListFragment);
        assertTrue(adapter.getItem(1) instanceof ContentListFragment);
        assertTrue(adapter.getItem(2) instanceof CmsItemFragment);
        assertTrue(adapter.getItem(3) instanceof CmsDetailFragment2);
    }

    @Test
    public void aMosaicShowsTheContentsOfItsListOrItsEmptyText() {
        // The "mosaic" template opens a CmsListFragment, and the backend's default-ordered films
        // page fills it with 7 contents.
        Fragment grid = open("mosaic", pages + "films?order=default");
        assertTrue(grid instanceof CmsListFragment);
        RecyclerView contents = grid.getView().findViewById(R.id.list_recycler_view);
        waitFor(() -> contents.getAdapter().getItemCount() == 7 ? true : null);

        // A page the backend does not have: the grid stays empty and says so.
        Fragment missing = open("mosaic", pages + "nulle-part?order=default");
        TextView empty = missing.getView().findViewById(R.id.list_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE ? true : null);
        assertEquals(activity.getString(R.string.list_empty_content), empty.getText().toString());
    }

    @Test
    public void aFaqListsItsQuestionsAndOpensAnAnswerInAWebPage() {
        Fragment faq = open("faq", pages + "faq");
        assertTrue(faq instanceof QuestionsFragment);
        RecyclerView questions = faq.getView().findViewById(R.id.recycler_view);
        // Two group titles and three questions.
        waitFor(() -> questions.getAdapter().getItemCount() == 5 ? true : null);
        assertEquals("Questions fréquentes", ((TextView) faq.getView().findViewById(R.id.title)).getText().toString());

        // Lets the list lay out its rows so that the holder at position 1 exists.
        idle(100);
        RecyclerView.ViewHolder question = questions.findViewHolderForAdapterPosition(1);
        assertEquals("Comment me connecter ?", ((TextView) question.itemView.findViewById(R.id.view_title)).getText().toString());
        // The click starts an intent rather than changing the screen itself; the test forwards it
        // to MainActivity below.
        question.itemView.performClick();
        Intent action = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("stackWebView", action.getAction());
        controller.newIntent(action);
        Fragment answer = waitFor(() -> top() instanceof WebViewFragment ? top() : null);
        WebView web = answer.getView().findViewById(R.id.webview_webview);
        // Only the answer's address suffix is checked, because the host part is the test
        // backend's.
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().endsWith("/images/400x200/aide-connexion.png"));
    }

    @Test
    public void aMessagePageShowsItsMessageOrTheErrorAnswer() {
        // The "error" template shows its page as a message in a CmsDetailFragment2.
        Fragment message = open("error", pages + "message");
        assertTrue(message instanceof CmsDetailFragment2);
        TextView text = message.getView().findViewById(R.id.message_text_view);
        waitFor(() -> text.getText().toString().contains("Ce service sera bientôt disponible.") ? true : null);

        // A page the backend does not have: its error answer is the message.
        Fragment missing = open("error", pages + "nulle-part");
        TextView error = missing.getView().findViewById(R.id.message_text_view);
        waitFor(() -> error.getText().toString().startsWith("Page introuvable") ? true : null);
        // The error text begins with the page title and ends with the HTTP status, here 404.
        assertTrue(error.getText().toString().endsWith("Code: 404"));
    }

    @Test
    public void aBannerPageShowsItsTextAndItsButtonOpensThePageItNames() {
        // The three-argument open gives the link a display name, "Bienvenue", that differs from
        // its template, and the title view shows that name.
        Fragment banner = open("detailPetitPlus", "Bienvenue", pages + "bienvenue");
        assertTrue(banner instanceof DetailFragment);
        TextView button = banner.getView().findViewById(R.id.button);
        waitFor(() -> "Voir les films".equals(button.getText().toString()) ? true : null);
        assertEquals("Bienvenue", ((TextView) banner.getView().findViewById(R.id.title)).getText().toString());

        // The button routes to the page its banner names: a content grid whose address ends in
        // /films.
        button.performClick();
        Intent action = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("stackContentGrid", action.getAction());
        assertTrue(action.getStringExtra("cmsItemUrlPage").endsWith("/films"));
    }

    @Test
    public void aSlideshowShowsItsSlidesAndMovesOnEveryFiveSeconds() {
        Fragment slideshow = open("slideshow", pages + "decouvrir");
        assertTrue(slideshow instanceof SlideshowFragment);
        ViewPager slides = slideshow.getView().findViewById(R.id.view_pager);
        waitFor(() -> slides.getAdapter() != null && slides.getAdapter().getCount() == 3 ? true : null);
        // The slides are child fragments of the slideshow, and the first one in the child manager
        // is the slide shown at position 0.
        Fragment first = waitFor(() -> slideshow.getChildFragmentManager().getFragments().isEmpty() ? null
                : slideshow.getChildFragmentManager().getFragments().get(0));
        // The first slide's button text is found by searching its view tree, without depending on
        // a view id.
        assertEquals("Voir les films", textOfFirstButton(first.getView()));

        assertEquals(0, slides.getCurrentItem());
        // idle(5000) advances the main looper by five seconds, which is one slide interval, so the
        // slide index steps 0, 1, 2 and then returns to 0.
        idle(5000);
        assertEquals(1, slides.getCurrentItem());
        idle(5000);
        assertEquals(2, slides.getCurrentItem());
        // From the last slide it goes back to the first.
        idle(5000);
        assertEquals(0, slides.getCurrentItem());
    }

    @Test
    public void aTvGuideShowsOneRowPerChannel() {
        Fragment guide = openMenu("GuideTV");
        assertTrue(guide instanceof ProgramGridFragment);
        RecyclerView rows = guide.getView().findViewById(R.id.program_grid);
        // Two rows means two channels in the backend's guide data.
        waitFor(() -> rows.getAdapter().getItemCount() == 2 ? true : null);
    }

    @Test
    public void theSettingsMenuEntryOpensTheSettings() {
        // The zone the user picked at the first start.
        ZoneConfig france = new ZoneConfig();
        // The settings screen shows the stored zone's title, so a zone is stored before it opens.
        france.title = "France";
        AppPreferences.setGeoZone(activity, france);
        activity.openItem(MenuTreeManager.findItemByName("Parametres"), true);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.detail_default_fragment)
                instanceof SettingsFragment ? true : null);
    }

    @Test
    public void theAccountMenuEntryOpensTheAccount() {
        // A link built in code reaches the account screen; only its "monCompte" template decides
        // which fragment opens.
        ContentItem account = new ContentItem();
        account.displayName = "Mon compte";
        account.onClick = new AppLink();
        account.onClick.displayTemplate = "monCompte";
        activity.openItem(account, true);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.detail_default_fragment)
                instanceof AccountFragment ? true : null);
    }

    @Test
    public void anInAppJourneyOpensThePacks() {
        // This test and the next use the same page address, so the fragment class depends only on
        // the template.
        assertTrue(open("inAppJourney", pages + "abonnement") instanceof PageFragment2);
    }

    @Test
    public void anInAppProductListOpensItsOffers() {
        assertTrue(open("inAppProductList", pages + "abonnement") instanceof SubscriptionFragment);
    }

    @Test
    public void theRemoteActionPutsTheRemoteOfTheStoredBoxInTheRightDrawer() {
        // The remote needs a stored box address; "localhost" points it at the test machine.
        AppPreferences.setR7Ip(activity, "localhost");
        // startRemoteShow only starts an intent, which the test delivers to MainActivity on the
        // next line.
        ItemRouter.startRemoteShow(activity, MainActivity.class);
        controller.newIntent(Shadows.shadowOf(activity).getNextStartedActivity());
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.right_drawer)
                instanceof RemoteControlFragment3 ? true : null);
    }

    @Test
    public void theMenuOpensLiveTvDownloadsFaqAndTheRemoteWhosePairingItemOpensThePairing() {
        // openMenu waits for a page different from the one shown before, so each entry's own
        // fragment is checked even when three entries are opened in a row.
        assertTrue(openMenu("LiveTV") instanceof TabsFragment);
        assertTrue(openMenu("Telechargements") instanceof DownloadsFragment);
        assertTrue(openMenu("Aide") instanceof QuestionsFragment);

        Fragment remote = openMenu("Telecommande");
        ViewPager tabs = remote.getView().findViewById(R.id.pager);
        // The remote page has 2 tabs: a menu list and a landing of items.
        waitFor(() -> tabs.getAdapter().getCount() == 2 ? true : null);
        assertTrue(tab(tabs, 0) instanceof MenuRecyclerFragment);
        // Selecting the second tab makes the pager create and lay out its fragment before its rows
        // are looked up.
        tabs.setCurrentItem(1);
        // Row 0 of the second tab holds exactly one tile, the pairing item, and clicking it starts
        // a stacked-screen action.
        click(row((CmsItemFragment) tab(tabs, 1), 0, 1), 0);
        assertTrue(show(nextStarted()) instanceof RemotePairingFragment);
    }

    @Test
    public void theHomeRowOfLinksOpensTheSlideshowTextWebExternalAppBannerTextListAnd360Pages() {
        // The home's row at position 4, once it holds its 8 tiles, carries the links checked here.
        RecyclerView links = row(home(activity), 4, 8);

        List<Class<?>> opened = new ArrayList<>();
        // Tile 4, the 360° film, is checked separately below because it needs a GPU configuration
        // and a dialog.
        for (int i : new int[]{0, 1, 2, 3, 6, 7}) {
            click(links, i);
            Intent intent = nextStarted();
            // An intent aimed at MainActivity is delivered and the stacked fragment's class is
            // recorded; any other intent is recorded by the activity class it starts.
            opened.add(MainActivity.class.getName().equals(intent.getComponent().getClassName())
                    ? show(intent).getClass() : classOf(intent));
        }
        assertEquals(Arrays.asList(SlideshowFragment.class, TextBrutFragment.class, WebViewFragment.class,
                ExternalAppActivity.class, DetailFragment.class, ContentListFragment2.class), opened);

        // The 360° film (a device with OpenGL ES 2): its page's video goes to the 360° player's chooser.
        ConfigurationInfo gpu = new ConfigurationInfo();
        // The 360° path is taken only on a device that reports this GL ES version.
        gpu.reqGlEsVersion = 0x00020000;
        Shadows.shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gpu);
        click(links, 4);
        // The 360° tile opens a chooser dialog, and its positive button starts the 360° player.
        AlertDialog prompt = waitFor(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(VR360PlayerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theFilmsGridOffersItsSort() {
        Fragment films = openMenu("Films");
        ViewPager tabs = films.getView().findViewById(R.id.pager);
        // The Films page has a single tab, the content grid that owns the sort menu.
        ContentListFragment grid = waitFor(() -> tabs.getAdapter().getCount() == 1 ? (ContentListFragment) tab(tabs, 0) : null);
        Toolbar toolbar = grid.getView().findViewById(R.id.toolbar);
        // The sort item is added after the grid loads, so its one menu item is awaited before its
        // title is read.
        waitFor(() -> toolbar.getMenu().size() == 1 ? true : null);
        assertEquals("Tri À la une", toolbar.getMenu().getItem(0).getTitle().toString());
        // The page of tabs shows no sort of its own.
        assertEquals(0, ((Toolbar) films.getView().findViewById(R.id.toolbar)).getMenu().size());
    }

    /** The detail page of a film of the Films menu page's grid. */
    private DetailShowActivity openFilm(String id) {
        ViewPager tabs = openMenu("Films").getView().findViewById(R.id.pager);
        ContentListFragment grid = waitFor(() -> tabs.getAdapter().getCount() == 1 ? (ContentListFragment) tab(tabs, 0) : null);
        RecyclerView list = grid.getView().findViewById(R.id.contentListView);
        // More than 3 contents means the grid's list has arrived, though it may not yet be
        // complete.
        ContentAdapter films = waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3
                ? (ContentAdapter) list.getAdapter() : null);
        int position = 0;
        // Linear search by content id, so the id passed in must be one of the grid's films.
        while (!id.equals(films.getItem(position).contentId)) {
            position++;
        }
        click(list, position);
        Intent detail = nextStarted();
        assertEquals(DetailShowActivity.class.getName(), detail.getComponent().getClassName());
        // Robolectric records the started detail intent without launching it, so the detail
        // activity is built from that intent here.
        DetailShowActivity page = Robolectric.buildActivity(DetailShowActivity.class, detail).setup().get();
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.detail_content);
        // The detail rows turn visible once loaded, and the header holder at position 0 must exist
        // before header() reads it.
        waitFor(() -> rows.getVisibility() == View.VISIBLE ? rows.findViewHolderForAdapterPosition(0) : null);
        return page;
    }

    private static DetailPageHeaderView header(DetailShowActivity page) {
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.detail_content);
        // This cast relies on openFilm having waited for the holder at position 0, which is the
        // page's header.
        return ((DetailPageHeaderHolder) rows.findViewHolderForAdapterPosition(0)).header;
    }

    @Test
    public void aFreeFilmPlaysFromItsDetailPage() {
        DetailShowActivity page = openFilm("film-1001");
        View play = header(page).playButton;
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // The player is started by the detail page, so its shadow is the one queried, not
        // MainActivity's.
        Intent player = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra(PlayerActivity.EXTRA_VOD_URL_MEDIAS).endsWith("/film-1001"));
    }

    @Test
    public void aDownloadStartsFromTheDetailPageCompletesAndExpiresAtTheEndOfItsRights() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // What the device provides: the downloads' service and free space, and a Wi-Fi network.
        DownloadControllerTest.startDownloadService(context);
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        DetailShowActivity page = openFilm("film-1004");
        // Taken before the click, so it is a lower bound for the time the medias page was asked.
        long asked = System.currentTimeMillis();
        View download = header(page).findViewById(R.id.downloadBtnContainer);
        assertEquals(View.VISIBLE, download.getVisibility());
        ((View) download.getParent()).performClick();
        DownloadController client = ApiManager.getInstance(context).client;
        // The wait ends when the stored item is complete (progress 1f) and has its end-of-rights
        // date.
        DownloadItem done = waitFor(() -> {
            DownloadItem item = client.store.loadStream("film-1004");
            return item != null && item.progress == 1f && item.locationEndDate != null ? item : null;
        });
        assertEquals("Orbite Basse", done.title);
        assertEquals(7020000, done.duration);
        // The film's rights end a minute after its medias page was asked, stored to the minute.
        long end = new SimpleDateFormat("dd-MM-yyyy \u00e0 HH:mm").parse(done.locationEndDate).getTime();
        // A one-minute right asked after "asked" still parses later than "asked" after truncation,
        // and the 90,000 ms cap leaves 30 s for the request itself.
        assertTrue(done.locationEndDate, end > asked && end <= asked + 90000);

        // Once that date has passed, the purge the downloads screen asks for removes it.
        while (System.currentTimeMillis() <= end) {
            Thread.sleep(200);
        }
        // Message 1 is the purge request sent to the download client's worker.
        client.workerHandler.sendEmptyMessage(1);
        // The wait ends once the expired film is no longer in the store.
        waitFor(() -> client.store.loadStream("film-1004") == null ? true : null);
    }

    /** Routes a link of this template to that page and shows the screen MainActivity stacks for it. */
    private Fragment open(String template, String url) {
        return open(template, template, url);
    }

    private Fragment open(String template, String name, String url) {
        // Both the item and its link carry the name, because the stacked screen may read either
        // one.
        ContentItem link = new ContentItem();
        link.onClick = new AppLink();
        link.displayName = name;
        link.onClick.displayName = name;
        link.onClick.displayTemplate = template;
        link.onClick.urlPage = url;
        ItemRouter.getInstance().route(activity, link, false);
        // The routed intent is taken from the activity's shadow and handed back to MainActivity,
        // which stacks the screen.
        return show(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    /** Picks the side menu's entry of that back-office name and returns the page it shows. */
    private Fragment openMenu(String boName) {
        ContentItem entry = MenuTreeManager.findItemByName(boName);
        Fragment before = page();
        // A menu item's id is its entry's order, and the assertion fails if no item has that id.
        assertTrue(activity.navigationView.getMenu().performIdentifierAction(entry.order, 0));
        // Comparing with the page shown before the action keeps an old page from being returned
        // while the new one is still loading.
        return waitFor(() -> page() != before && page() != null && page().getView() != null ? page() : null);
    }

    /** The start page's first tab: the home's rows. */
    public static CmsItemFragment home(MainActivity activity) {
        // The start page's pager is looked up through a wait, because the start page may not have
        // its view yet.
        ViewPager tabs = waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.detail_default_fragment)
                .getView().findViewById(R.id.pager));
        return waitFor(() -> tabs.getAdapter().getCount() > 0
                && tab(tabs, 0) instanceof CmsItemFragment ? (CmsItemFragment) tab(tabs, 0) : null);
    }

    /** The row at that position of a landing page, once its tiles are in. */
    public static RecyclerView row(CmsItemFragment landing, int position, int tiles) {
        RecyclerView sections = waitFor(() -> landing.getView() != null
                ? (RecyclerView) landing.getView().findViewById(R.id.recyclerView) : null);
        // Scrolling first makes the list bind a holder at that position, since a row kept off
        // screen has none.
        sections.scrollToPosition(position);
        return waitFor(() -> {
            ContentRowHolder holder = (ContentRowHolder) sections.findViewHolderForAdapterPosition(position);
            // A holder is returned only once its inner list holds the expected number of tiles, so
            // the caller can click any of them.
            return holder != null && holder.recycler.getAdapter() != null
                    && holder.recycler.getAdapter().getItemCount() == tiles ? holder.recycler : null;
        });
    }

    public static void click(RecyclerView row, int tile) {
        row.scrollToPosition(tile);
        // The same scroll-then-wait applies to the tile itself before its view is clicked.
        waitFor(() -> row.findViewHolderForAdapterPosition(tile)).itemView.performClick();
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next one
        // started.
        return waitFor(() -> Shadows.shadowOf(activity).getNextStartedActivity());
    }

    /** Sends MainActivity the action a link started and returns the screen it puts over the page. */
    private Fragment show(Intent action) {
        Fragment before = top();
        controller.newIntent(action);
        // The screen's view must exist as well, because tests look up child views right after this
        // returns.
        return waitFor(() -> top() != before && top() != null && top().getView() != null ? top() : null);
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.detail_default_fragment);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.root_view_layout);
    }

    private static String textOfFirstButton(View view) {
        // Button is a TextView, so the cast holds; the search is depth-first in child order and
        // returns null when no button is found.
        if (view instanceof android.widget.Button) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textOfFirstButton(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private static Fragment tab(ViewPager tabs, int position) {
        // The page object is taken through instantiateItem for the pager itself, and the cast
        // assumes the adapter's pages are fragments.
        return (Fragment) tabs.getAdapter().instantiateItem(tabs, position);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Turned into an AssertionError so the test fails without having to declare the
            // checked exception.
            throw new AssertionError(e);
        }
    }
}
