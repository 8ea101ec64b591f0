/*
 * Drives TvSearchActivity as the voice-search intent opens it, for an anonymous session, and
 * checks what typing a key does to the result list and the empty view. Setup stores the first
 * start configuration in ConfigHolder and the anonymous token as the session id before the
 * activity is built. It has to, because setup() runs the activity's creation right away. Results
 * are read as the texts shown under the list. A click target is found by a depth-first search for
 * the innermost clickable view showing a title.
 */
package com.pelvenix.android.tv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import unnamed.ApiServices;
import unnamed.ConfigHolder;
import unnamed.PassUrlBuilder;
import unnamed.StartConfig;
import unnamed.TvPages;

/**
 * The search screen as the home's search button opens it: a typed key of 3 characters or more is
 * searched on the backend and its contents listed, a click opening the detail page; a shorter key
 * searches nothing; a key nothing matches shows the empty view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television")
public class TvSearchActivityTest {

    private TvSearchActivity search;

    @Before
    public void openSearchScreen() {
        Context context = RuntimeEnvironment.getApplication();
        String token = TvPages.anonymousToken(context);
        ArrayList<StartConfig> starts = ApiServices.getCanalService(context)
                .getStart(context.getString(R.string.url_start).replace("{device}", "androidtv")).toBlocking().first();
        ConfigHolder.config = starts.get(0);
        // The anonymous token is saved as the session id, which the searches run under.
        PassUrlBuilder.saveSessionId(context, token);
        search = Robolectric.buildActivity(TvSearchActivity.class,
                TvSearchActivity.createVocalSearchIntent(context, false)).setup().get();
    }

    @Test
    public void typedKeyListsTheMatchingContents() {
        RecyclerView results = search.findViewById(R.id.pageRecyclerView);

        // Under 3 characters nothing is searched.
        ((EditText) search.findViewById(R.id.search_text)).setText("ph");
        // A second of idle time gives a search, if one had started for "ph", the chance to fill
        // the list before it is checked to be empty.
        TvPages.idle(1000);
        assertTrue(TvPages.texts(results).isEmpty());

        ((EditText) search.findViewById(R.id.search_text)).setText("phare");

        // The supplier answers null while nothing is shown, so the wait ends with the first
        // non-empty list of texts.
        List<String> texts = TvPages.waitFor(() -> {
            List<String> shown = TvPages.texts(results);
            return shown.isEmpty() ? null : shown;
        });
        assertTrue(texts.toString(), texts.contains("Le Dernier Phare"));
        // Checking a title that must not match shows the list is filtered by the key and is not
        // the whole catalogue.
        assertFalse(texts.toString(), texts.contains("Orbite Basse"));

        // A click on the content opens its detail page.
        clickable(results, "Le Dernier Phare").performClick();
        Intent next = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(TvDetailPageActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The innermost clickable view showing the text. */
    private static View clickable(View view, String text) {
        // Children are searched before the view itself, so a clickable tile inside a clickable row
        // wins over the row. Returns null when no clickable view in the subtree shows the text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isClickable() && TvPages.texts(view).contains(text) ? view : null;
    }

    @Test
    public void keyWithoutMatchShowsTheEmptyView() {
        TextView emptyView = search.findViewById(R.id.errorView);

        ((EditText) search.findViewById(R.id.search_text)).setText("zzz");

        // The empty view is taken as shown once its alpha reaches 1, not by its visibility, so the
        // wait is on alpha.
        TvPages.waitFor(() -> emptyView.getAlpha() == 1f ? emptyView : null);
        // The empty view's text must be the app's no-result string, not some other error.
        assertEquals(search.getString(R.string.search_no_result), emptyView.getText().toString());
    }
}
