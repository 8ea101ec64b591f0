/*
 * Checks how DetailAdapter turns one parsed season page and its rows into a flat list of view
 * types, on a phone and on a wide layout, and that taps on its cards reach the listener. Each test
 * builds an adapter, feeds it the same PAGE and STRATES JSON through the app's Gson and reads the
 * view type at every position. For the click checks it also lays the adapter out in a real
 * RecyclerView and idles the main looper so that view holders get bound. setUp forces the static
 * ScreenUtils.screenSizeClass and tearDown puts the old value back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The phone detail page of a season (DetailAdapter), from the page and the rows under it as the app
 * parses them: header, section, replays, the season's personalised episodes, the rated highlights,
 * then the links under the page, flattened on a phone and as carousels on a wide layout.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailAdapterTest {

    /**
     * The season page: three highlights, one of them scored 0, and two replays under
     * detail.episodes, of which only the first has an image and a title. It also has three
     * episodes listed both in episodes and in personalizedEpisodes, and a parent show with two
     * seasons, the second of which (saison-2) the GridSectionAdapter test opens.
     */
    private static final String PAGE = "{\"currentPage\":{\"displayTemplate\":\"detailSeason\"},"
            + "\"detail\":{\"informations\":{\"contentID\":\"saison-1\",\"title\":\"Saison 1\",\"highlights\":["
            + "{\"title\":\"Presse\",\"subtitle\":\"Télérama\",\"rating\":{\"score\":3,\"source\":\"telerama\"}},"
            + "{\"title\":\"Membres\",\"rating\":{\"score\":0,\"source\":\"sensCritique\"}},"
            + "{\"title\":\"Spectateurs\",\"rating\":{\"score\":4.2,\"source\":\"allocine\"}}]},"
            + "\"episodes\":[{\"URLImage\":\"http://localhost:8089/img/r1.jpg\",\"title\":\"Rediffusion\"},{\"timestamp\":90}]},"
            + "\"episodes\":{\"contents\":[{\"contentID\":\"e1\"},{\"contentID\":\"e2\"},{\"contentID\":\"e3\"}]},"
            + "\"parentShow\":{\"seasons\":[{\"contentID\":\"saison-1\",\"seasonNumber\":1},"
            + "{\"contentID\":\"saison-2\",\"seasonNumber\":2}]},"
            + "\"personalizedEpisodes\":{\"contents\":[{\"contentID\":\"e1\",\"title\":\"Episode 1\"},"
            + "{\"contentID\":\"e2\"},{\"contentID\":\"e3\"}]}}";
    /**
     * One contentRow titled "Vous aimerez aussi" holding a single card whose onClick leads to a
     * detailPage URL. The click tests compare the reported link against this card's title and
     * URLPage.
     */
    private static final String STRATES = "{\"strates\":[{\"type\":\"contentRow\",\"title\":\"Vous aimerez aussi\","
            + "\"contents\":[{\"title\":\"Film\",\"onClick\":{\"displayTemplate\":\"detailPage\","
            + "\"URLPage\":\"http://localhost:8089/pages/film-1001\"}}]}]}";

    /**
     * A fresh activity per test, used as the adapters' context and, in lay, as the host of the
     * list.
     */
    private Activity activity;
    /**
     * The static screen size class as it was before setUp, so tearDown can restore it.
     */
    private int sizeClass;

    /** Keeps the link the page reports; the other events are not looked at here. */
    static class Recorder implements DetailAdapter.DetailListener {
        /**
         * Stays null until a link card or carousel card is clicked.
         */
        ContentItem link;

        public void onLinkSelected(ContentItem info) {
            link = info;
        }

        public void onScrollEnd() {
        }

        public void onItemClick(int stateIndex, Episode2 episode) {
        }

        public void onTitleClick(String title) {
        }

        public void onTrackActionSelected(Episode2 item, String key) {
        }

        public void onItemAction(ContentItem item) {
        }

        public void onHeaderItemSelected(DownloadViewHolder holder, int index) {
        }

        public void onItemSelected(ContentItem item) {
        }

        public void onSectionChanged(int index) {
        }

        public void onDismiss() {
        }

        public void onPrimaryAction() {
        }

        public void onSecondaryAction() {
        }

        public void onTertiaryAction() {
        }
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume so it can hold a content
        // view and resolve strings.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sizeClass = ScreenUtils.screenSizeClass;
        // The expected view type arrays below are read under this size class.
        ScreenUtils.screenSizeClass = 1;
    }

    @After
    public void tearDown() {
        // screenSizeClass is static, so without this the forced value would carry into later tests
        // in the same JVM.
        ScreenUtils.screenSizeClass = sizeClass;
    }

    /**
     * The width is handed over before setProgram, so it is already set when the page and rows
     * arrive; the wide flag goes in as the constructor's third argument.
     */
    private DetailAdapter show(boolean wide, int width, DetailAdapter.DetailListener listener) {
        DetailAdapter adapter = new DetailAdapter(activity, false, wide, 400, new ArrayList<DownloadItem>(), null, 0, listener, 2);
        adapter.updateScreenWidth(width);
        setProgram(adapter);
        return adapter;
    }

    private void setProgram(DetailAdapter adapter) {
        // Both strings go through the Gson from GsonHolder, so the JSON field names map onto
        // DetailPage and CoverPage as they do in the app.
        adapter.setProgram(GsonHolder.getGson(activity).fromJson(PAGE, DetailPage.class),
                GsonHolder.getGson(activity).fromJson(STRATES, CoverPage.class));
    }

    /**
     * findViewHolderForAdapterPosition only finds holders that are laid out, so the list is made
     * the content view, scrolled to the wanted position and the main looper idled to run the
     * layout pass.
     */
    private RecyclerView lay(DetailAdapter adapter, int position) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        list.setAdapter(adapter);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * One entry per adapter position, so a single assert compares the whole flattened page.
     */
    private static int[] types(DetailAdapter adapter) {
        int[] types = new int[adapter.getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        return types;
    }

    @Test
    public void showsASeasonPageOnAPhoneAndReportsItsLinks() {
        Recorder listener = new Recorder();
        DetailAdapter adapter = show(false, 0, listener);

        // header, section, "replays" + 2 replays, season title + 3 episodes + 1 pad to fill the two
        // columns, "highlights" + the two with a score (telerama, allocine; the one scored 0 is left
        // out), then the row's title and its link card.
        assertArrayEquals(new int[]{0, 30, 40, 50, 50, 41, 70, 70, 70, 100, 40, 82, 81, 6, 200}, types(adapter));
        // Position 2 is the replays label, which carries the app's own string.
        assertEquals(activity.getString(R.string.replays), adapter.getItemAt(2));
        // The season title at position 5 (type 41) heads the three personalised episodes.
        assertEquals("Épisodes de la saison 1", adapter.getItemAt(5));
        // Position 11 (type 82) is the first rated highlight, the Télérama one.
        assertEquals("Presse", ((ContentCard) adapter.getItemAt(11)).title);

        // Scrolling to position 3 binds the first replay, whose title comes from the first entry
        // of detail.episodes.
        RecyclerView list = lay(adapter, 3);
        assertEquals("Rediffusion", ((EpisodeViewHolder) list.findViewHolderForAdapterPosition(3)).titleView.getText().toString());
        list.scrollToPosition(14);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 14 (type 200) is the row's single card; clicking it reports that card through
        // onLinkSelected.
        list.findViewHolderForAdapterPosition(14).itemView.performClick();
        assertEquals("Film", listener.link.title);
        assertEquals("http://localhost:8089/pages/film-1001", listener.link.onClick.urlPage);
    }

    @Test
    public void aColumnChangeRepadsTheSeasonEpisodesOnly() {
        DetailAdapter adapter = show(false, 0, new Recorder());

        // Four columns: the three episodes still need one pad, and the replays none.
        adapter.setPersonalizedColumns(4);
        // The array matches the two-column one: three episodes plus one pad make 4, which fills
        // both two rows of 2 and one row of 4.
        assertArrayEquals(new int[]{0, 30, 40, 50, 50, 41, 70, 70, 70, 100, 40, 82, 81, 6, 200}, types(adapter));
    }

    @Test
    public void aRowWithAButtonButNoCountOrPagingShowsTheButtonsTitle() {
        // Built without show, so no screen width is given; the replace inserts a button titled
        // "Tout voir" into the row, just before its contents.
        DetailAdapter adapter = new DetailAdapter(activity, false, false, 400, new ArrayList<DownloadItem>(), null, 0, new Recorder(), 2);
        adapter.setProgram(GsonHolder.getGson(activity).fromJson(PAGE, DetailPage.class), GsonHolder.getGson(activity).fromJson(
                STRATES.replace("\"contents\"", "\"button\":{\"title\":\"Tout voir\"},\"contents\""), CoverPage.class));

        // Position 13 is the row's title item, here a ContentItem whose displayName is taken from
        // the button.
        assertEquals("Tout voir", ((ContentItem) adapter.getItemAt(13)).displayName);
    }

    @Test
    public void showsTheRowsAsCarouselsOnAWideLayout() {
        Recorder listener = new Recorder();
        DetailAdapter adapter = show(true, 700, listener);

        // Wide rows: the big section (10), wide episode cards (60), one carousel per row (90) and the
        // background that ends the page (101).
        assertArrayEquals(new int[]{0, 10, 40, 50, 50, 41, 60, 60, 60, 100, 40, 82, 81, 90, 101}, types(adapter));

        // Position 13 (type 90) is the carousel for the single row; laying out up to it binds its
        // holder.
        CarouselViewHolder row = (CarouselViewHolder) lay(adapter, 13).findViewHolderForAdapterPosition(13);
        assertEquals("Vous aimerez aussi", row.titleView.getText().toString());
        // The carousel's first child is the "Film" card, and its click reaches onLinkSelected just
        // as the flat card's does.
        row.recyclerView.getChildAt(0).performClick();
        assertEquals("Film", listener.link.title);
    }

    @Test
    public void gridSectionAdapterOpensASeasonOfTheShowRow() {
        // A one-element array lets the anonymous listener write the opened item.
        final ContentItem[] opened = {null};
        GridSectionAdapter adapter = new GridSectionAdapter(activity, false, false, 400, new ArrayList<DownloadItem>(), null, 0,
                new Recorder() {
                    @Override
                    public void onItemAction(ContentItem item) {
                        opened[0] = item;
                    }
                }, 2);
        // setProgram accepts the GridSectionAdapter as a DetailAdapter and gives it the same page
        // and rows.
        setProgram(adapter);

        // The section block lists the show's seasons; a tap on another season is an item action.
        HorizontalRowViewHolder row = (HorizontalRowViewHolder) lay(adapter, 1).findViewHolderForAdapterPosition(1);
        // Child 1 of the section block's inner list is the second season from parentShow.seasons,
        // saison-2; child 0 would be saison-1.
        row.recyclerView.getChildAt(1).performClick();
        assertEquals("saison-2", opened[0].contentId);
    }
}
