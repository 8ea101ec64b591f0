/*
 * Opens the detail, season, show and info activities under a 1920x1080 landscape television
 * configuration, each with an AppLink extra built from a template name, a path and an anonymous
 * token. The tests wait for the RecyclerView children the backend's data produces, then check the
 * shown texts, the next activity started and the extras it carries. The token is fetched before
 * each test and is expected to appear in the URLs built from the paths, where the path has {cms}.
 */
package com.pelvenix.android.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import unnamed.AppLink;
import unnamed.ContentRowView3;
import unnamed.MediaCardView;
import unnamed.ProgramPagerAdapter;
import unnamed.ScrollFocusController;
import unnamed.TvPages;

/**
 * Detail pages against the stand-in backend: a film's card, the row under it, its info screen and
 * play request; a show opening its first season, whose tabs and episodes work; a detail page the
 * backend does not have.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television")
public class TvDetailPageActivityTest {

    /**
     * Application context used to build links and intents.
     */
    private Context context;
    /**
     * Anonymous session token; the media and page URLs asserted below must contain it.
     */
    private String token;

    @Before
    public void anonymousSession() {
        context = RuntimeEnvironment.getApplication();
        token = TvPages.anonymousToken(context);
    }

    /**
     * A film page has exactly two rows: its MediaCardView card first, then a ContentRowView3 row
     * whose adapter holds the related programs.
     */
    @Test
    public void filmDetailShowsItsCardThenTheRowUnderIt() {
        TvDetailPageActivity detail = open(TvDetailPageActivity.class, "detailPage", "/detail/{cms}/film-1001");
        RecyclerView list = detail.findViewById(R.id.detail_recycler_view);
        // Waits for exactly two children, so the test also fails if a third row appears.
        TvPages.waitFor(() -> list.getChildCount() == 2 ? list : null);

        MediaCardView card = (MediaCardView) list.getChildAt(0);
        assertEquals("Le Dernier Phare", ((TextView) card.findViewById(R.id.tx_program_title)).getText().toString());
        assertEquals("Un gardien de phare voit arriver une inconnue le soir de la dernière tempête.",
                ((TextView) card.findViewById(R.id.tx_program_extra)).getText().toString());
        ContentRowView3 row = (ContentRowView3) list.getChildAt(1);
        assertEquals("Vous aimerez aussi", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        ProgramPagerAdapter related = (ProgramPagerAdapter) ((RecyclerView) row.findViewById(R.id.rowRecycler)).getAdapter();
        assertEquals("Nuit Blanche à Lyon", related.items.get(0).title);
    }

    /**
     * The card's secondary button starts TvDetailPageInfoActivity; that activity, built from the
     * recorded intent, must list both the viewers' rating and the other score among its texts.
     */
    @Test
    public void infoButtonOpensTheProgramInfoWithItsRatings() {
        TvDetailPageActivity detail = open(TvDetailPageActivity.class, "detailPage", "/detail/{cms}/film-1001");
        RecyclerView list = detail.findViewById(R.id.detail_recycler_view);
        TvPages.waitFor(() -> list.getChildCount() > 0 ? list : null);

        list.getChildAt(0).findViewById(R.id.button_secondary).performClick();

        Intent infoIntent = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(TvDetailPageInfoActivity.class.getName(), infoIntent.getComponent().getClassName());
        TvDetailPageInfoActivity info = Robolectric.buildActivity(TvDetailPageInfoActivity.class, infoIntent)
                .setup().get();
        RecyclerView infoList = info.findViewById(R.id.info_recycler_view);
        TvPages.waitFor(() -> infoList.getChildCount() > 0 ? infoList : null);
        List<String> texts = TvPages.texts(infoList);
        // The full text list is the failure message, so a missing rating shows what was listed
        // instead.
        assertTrue(texts.toString(), texts.contains("Spectateurs 4.2/5"));
        assertTrue(texts.toString(), texts.contains("7.1/10"));
    }

    /**
     * onPlayRequested is called directly once the card is in; the player intent must carry the
     * program's id, title, subtitle, age rating, duration and a media URL ending in the token and
     * id.
     */
    @Test
    public void playRequestGivesThePlayerTheProgram() {
        TvDetailPageActivity detail = open(TvDetailPageActivity.class, "detailPage", "/detail/{cms}/film-1001");
        RecyclerView list = detail.findViewById(R.id.detail_recycler_view);
        TvPages.waitFor(() -> list.getChildCount() > 0 ? list : null);

        detail.onPlayRequested();

        Intent play = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("film-1001", play.getStringExtra("extra_content_id"));
        assertEquals("Le Dernier Phare", play.getStringExtra("extra_title"));
        assertEquals("Drame - 2019", play.getStringExtra("extra_subtitle"));
        // Defaults of -1 make an absent extra fail the check rather than match by chance.
        assertEquals(3, play.getIntExtra("extra_csa", -1));
        assertEquals(6120L, play.getLongExtra("extra_duration", -1));
        assertTrue(play.getStringExtra("extra_url_medias"), play.getStringExtra("extra_url_medias")
                .endsWith("/medias/" + token + "/film-1001"));
    }

    /**
     * A show page's first child is its ScrollFocusController header, which must open season 1 with
     * its three episodes once its episode list has loaded.
     */
    @Test
    public void showOpensItsFirstSeasonWithItsEpisodes() {
        TvDetailShowActivity show = open(TvDetailShowActivity.class, "detailShow", "/detail/{cms}/serie-2001");
        RecyclerView list = show.findViewById(R.id.detail_recycler_view);
        ScrollFocusController header = TvPages.waitFor(() -> list.getChildCount() > 0
                ? (ScrollFocusController) list.getChildAt(0) : null);
        // The header appears before its episodes load, so a second wait is needed on the episode
        // count.
        TvPages.waitFor(() -> header.episodeList.getItemCount() > 0 ? header : null);

        assertEquals("Port-Royal", ((TextView) header.findViewById(R.id.season_header_title)).getText().toString());
        assertEquals("Saison 1", ((TextView) header.findViewById(R.id.season_header_subtitle)).getText().toString());
        assertEquals(3, header.episodeList.getItemCount());
        assertEquals("serie-2001-s01e01", header.episodeList.seasons.get(0).contentId);
    }

    /**
     * From season 1 the second season tab must switch the header to season 2 with two episodes,
     * and clicking the second episode must start the player for that episode.
     */
    @Test
    public void aSeasonTabOpensThatSeasonAndAnEpisodeItsPlayer() {
        TvDetailSeasonActivity season = open(TvDetailSeasonActivity.class, "detailSeason", "/detail/{cms}/serie-2001-s01");
        RecyclerView list = season.findViewById(R.id.detail_recycler_view);
        ScrollFocusController header = TvPages.waitFor(() -> list.getChildCount() > 0
                ? (ScrollFocusController) list.getChildAt(0) : null);
        RecyclerView tabs = header.findViewById(R.id.season_header_seasons);
        // Exactly two tabs are expected, one per season the backend lists for this show.
        TvPages.waitFor(() -> tabs.getChildCount() == 2 ? tabs : null);

        tabs.getChildAt(1).performClick();

        // The subtitle change is what shows the new season has loaded; the episode count is
        // checked only after it.
        TvPages.waitFor(() -> "Saison 2".contentEquals(((TextView) header.findViewById(R.id.season_header_subtitle))
                .getText()) ? header : null);
        assertEquals(2, header.episodeList.getItemCount());
        RecyclerView episodes = header.findViewById(R.id.season_header_episodes);
        TvPages.waitFor(() -> episodes.getChildCount() == 2 ? episodes : null);

        episodes.getChildAt(1).performClick();

        Intent play = Shadows.shadowOf(season).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("serie-2001-s02e02", play.getStringExtra("extra_content_id"));
    }

    /**
     * The season header's info button opens an info list of four children; child 2 is the second
     * episode's entry, and clicking it must start an activity whose AppLink page URL ends with the
     * token and that episode's id.
     */
    @Test
    public void aSeasonsInfoListsItsEpisodesEachOpeningItsPage() {
        TvDetailSeasonActivity season = open(TvDetailSeasonActivity.class, "detailSeason", "/detail/{cms}/serie-2001-s01");
        RecyclerView list = season.findViewById(R.id.detail_recycler_view);
        View header = TvPages.waitFor(() -> list.getChildCount() > 0 ? list.getChildAt(0) : null);

        header.findViewById(R.id.season_header_info).performClick();

        TvDetailPageInfoActivity info = Robolectric.buildActivity(TvDetailPageInfoActivity.class,
                Shadows.shadowOf(season).getNextStartedActivity()).setup().get();
        RecyclerView episodes = info.findViewById(R.id.info_recycler_view);
        TvPages.waitFor(() -> episodes.getChildCount() == 4 ? episodes : null);
        assertEquals("Saison 1 - Épisode 2", ((TextView) episodes.getChildAt(2)).getText().toString());
        episodes.getChildAt(2).performClick();
        AppLink link = Shadows.shadowOf(info).getNextStartedActivity().getParcelableExtra("extra_on_click");
        assertTrue(link.urlPage, link.urlPage.endsWith("/detail/" + token + "/serie-2001-s01e02"));
    }

    /**
     * An id the backend does not know: the error text from the backend fills the message view and
     * the detail list stays empty.
     */
    @Test
    public void detailPageTheBackendDoesNotHaveShowsItsError() {
        TvDetailPageActivity detail = open(TvDetailPageActivity.class, "detailPage", "/detail/{cms}/film-9999");
        TextView message = detail.findViewById(R.id.message);

        TvPages.waitFor(() -> message.getText().length() > 0 ? message : null);
        assertEquals("The content film-9999 does not exist", message.getText().toString());
        assertEquals(0, ((RecyclerView) detail.findViewById(R.id.detail_recycler_view)).getChildCount());
    }

    /**
     * Builds the link for the template and path, attaches it as "extra_on_click" and takes the
     * activity through setup(), that is create, start and resume, before returning it.
     */
    private <T extends Activity> T open(Class<T> type, String template, String path) {
        AppLink link = TvPages.link(context, template, path, token);
        Intent intent = new Intent(context, type);
        intent.putExtra("extra_on_click", link);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
