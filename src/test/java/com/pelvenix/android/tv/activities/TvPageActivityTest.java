package com.pelvenix.android.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.tv.receivers.DrawerReceiver;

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
import org.robolectric.annotation.Config;

import unnamed.AppLink;
import unnamed.ChannelGridFragment;
import unnamed.ContentItem;
import unnamed.ContentRowView3;
import unnamed.ItemAdapter;
import unnamed.PlaceholderFragment;
import unnamed.ProgramPagerAdapter;

/**
 * The pages the TV home menu opens, each shown by TvPageActivity from the link the menu gives,
 * against the stand-in backend: a landing page's rows, a content grid, a rubric grid, a text page,
 * a web page, and a template without a page of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television")
public class TvPageActivityTest {

    private Context context;
    private String token;

    @Before
    public void anonymousSession() {
        context = RuntimeEnvironment.getApplication();
        token = TvPages.anonymousToken(context);
    }

    @Test
    public void landingPageShowsItsRowsAndPagesInTheRestOfARow() {
        TvPageActivity page = open("landing", "/page/{cms}/accueil");
        RecyclerView rows = page.findViewById(R.id.pageRecyclerView);
        TvPages.waitFor(() -> rows.getChildCount() == 3 ? rows : null);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString());
        }
        assertEquals(Arrays.asList("Nouveautés", "Films", "Séries"), titles);

        // "Films" shows 4 of its 7 contents; binding its last tiles loads the 3 others.
        ProgramPagerAdapter films = tiles(rows.getChildAt(1));
        TvPages.waitFor(() -> films.items.size() == 7 ? films : null);
        assertEquals("Le Bal des Horloges", films.items.get(6).title);
    }

    @Test
    public void aTileOfALandingRowOpensItsDetailPage() {
        TvPageActivity page = open("landing", "/page/{cms}/accueil");
        RecyclerView rows = page.findViewById(R.id.pageRecyclerView);
        TvPages.waitFor(() -> rows.getChildCount() == 3 ? rows : null);
        RecyclerView films = rows.getChildAt(1).findViewById(R.id.rowRecycler);
        TvPages.waitFor(() -> films.getChildCount() > 0 ? films : null);

        films.getChildAt(0).performClick();

        Intent detail = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(TvDetailPageActivity.class.getName(), detail.getComponent().getClassName());
        AppLink link = detail.getParcelableExtra("extra_on_click");
        assertEquals("detailPage", link.displayTemplate);
        assertTrue(link.urlPage, link.urlPage.endsWith("/detail/" + token + "/film-1001"));
    }

    @Test
    public void contentGridShowsAllItsPages() {
        TvPageActivity page = open("contentGrid", "/page/{cms}/films");
        RecyclerView grid = page.findViewById(R.id.pageRecyclerView);

        // 4 contents a page: the grid asks for the next pages as its last cards are bound.
        TvPages.waitFor(() -> titlesOf(grid).contains("Le Bal des Horloges") ? grid : null);
        assertEquals(Arrays.asList("Le Dernier Phare", "Nuit Blanche à Lyon", "Les Abeilles de Juillet", "Orbite Basse",
                "La Cuisine de Marthe", "Sous la Glace", "Le Bal des Horloges"), titlesOf(grid));
    }

    @Test
    public void rubricGridShowsTheFirstRubricThenTheChosenOne() {
        TvPageActivity page = open("gabaritList", "/tv/{cms}/catalogue");
        ChannelGridFragment fragment = (ChannelGridFragment) fragmentOf(page);
        RecyclerView grid = page.findViewById(R.id.tv_categories_rubriques);
        ItemAdapter adapter = (ItemAdapter) grid.getAdapter();
        TvPages.waitFor(() -> adapter.items.size() == 7 ? adapter : null);
        assertEquals(Arrays.asList("Films", "Séries"), TvPages.texts(grid.getChildAt(0)));

        fragment.onHeaderSelected(null, adapter.headers.get(1), 1);

        TvPages.waitFor(() -> adapter.items.size() == 2 ? adapter : null);
        assertEquals("Port-Royal", ((ContentItem) adapter.items.get(0)).title);
        assertEquals("Les Voisins du Dessus", ((ContentItem) adapter.items.get(1)).title);
    }

    @Test
    public void rubricGridFollowsTheDrawer() {
        TvPageActivity page = open("gabaritList", "/tv/{cms}/catalogue");
        RecyclerView grid = page.findViewById(R.id.tv_categories_rubriques);
        ItemAdapter adapter = (ItemAdapter) grid.getAdapter();

        DrawerReceiver.sendDrawerOpened(page);
        TvPages.idle(0);
        assertTrue(adapter.loadingEnabled);
        DrawerReceiver.sendDrawerClosed(page);
        TvPages.idle(0);
        assertEquals(false, adapter.loadingEnabled);
    }

    @Test
    public void textPageShowsItsText() {
        TvPageActivity page = open("textBrut", "/tv/{cms}/aide");
        TextView text = page.findViewById(R.id.text_brut_markdown);

        TvPages.waitFor(() -> text.getVisibility() == View.VISIBLE ? text : null);
        assertTrue(text.getText().toString(), text.getText().toString()
                .contains("Pour regarder un programme, choisissez-le puis appuyez sur Regarder."));
    }

    @Test
    public void textPageTheBackendDoesNotHaveShowsThePlaceholder() {
        TvPageActivity page = open("textBrut", "/tv/{cms}/inconnue");
        View placeholder = page.findViewById(R.id.text_brut_placeholder);

        TvPages.waitFor(() -> placeholder.getVisibility() == View.VISIBLE ? placeholder : null);
        assertEquals(View.GONE, page.findViewById(R.id.text_brut_markdown).getVisibility());
    }

    @Test
    public void landingPageTheBackendDoesNotHaveShowsItsError() {
        TvPageActivity page = open("landing", "/page/{cms}/inconnue");
        TextView error = page.findViewById(R.id.errorView);

        TvPages.waitFor(() -> error.getText().length() > 0 ? error : null);
        assertEquals("The page inconnue does not exist", error.getText().toString());
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.pageRecyclerView)).getChildCount());
    }

    @Test
    public void webPageLoadsItsSite() {
        AppLink link = TvPages.link(context, "webview", "/tv/{cms}/aide", token);
        link.urlWebsite = context.getString(R.string.url_base) + "/images/400x200/site.png";
        TvPageActivity page = Robolectric.buildActivity(TvPageActivity.class, TvPages.pageIntent(context, link))
                .setup().get();

        WebView web = page.findViewById(R.id.webview_web);
        assertEquals(link.urlWebsite, Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aTemplateWithoutPageGetsThePlaceholder() {
        TvPageActivity page = open("detailPage", "/detail/{cms}/film-1001");

        assertTrue(fragmentOf(page) instanceof PlaceholderFragment);
    }

    private TvPageActivity open(String template, String path) {
        AppLink link = TvPages.link(context, template, path, token);
        return Robolectric.buildActivity(TvPageActivity.class, TvPages.pageIntent(context, link)).setup().get();
    }

    private static Fragment fragmentOf(TvPageActivity page) {
        return page.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    private static ProgramPagerAdapter tiles(View row) {
        assertTrue(row instanceof ContentRowView3);
        return (ProgramPagerAdapter) ((RecyclerView) row.findViewById(R.id.rowRecycler)).getAdapter();
    }

    /** The card titles of a grid (its laid-out cards, in order). */
    private static List<String> titlesOf(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView.findViewById(R.id.tile_title) != null) {
                titles.add(((TextView) holder.itemView.findViewById(R.id.tile_title)).getText().toString());
            }
        }
        return titles;
    }
}
