/*
 * Shows the text pages in TvPageHost, using links built on an anonymous session. A "textBrut" page
 * loads its text from the backend and renders the markdown into a text view. For a path the
 * backend lacks, it shows its placeholder and hides the text view. A "webview" page is checked
 * only through the URL its WebView was last told to load, which Robolectric's shadow records
 * without any network access.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvenix.android.canal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The text pages on the stand-in backend: a "textBrut" page shows its markdown text, or its
 * placeholder for a page the backend does not have; a "webview" page loads its site.
 */
@RunWith(RobolectricTestRunner.class)
public class TextBrutFragmentTest {

    private Context context;
    private String token;

    @Before
    public void anonymousSession() {
        context = RuntimeEnvironment.getApplication();
        // Starts the backend and returns the anonymous session's token, which link puts into each
        // page URL.
        token = TvPages.anonymousToken(context);
    }

    @Test
    public void showsTheTextOfThePage() {
        TvPageHost host = TvPageHost.show(TextBrutFragment.newInstance(
                TvPages.link(context, "textBrut", "/tv/{cms}/aide", token)));
        TextView text = host.findViewById(R.id.text_brut_markdown);

        // The text view is shown only after the page's answer arrives, so polling on its
        // visibility waits for the load.
        TvPages.waitFor(() -> text.getVisibility() == View.VISIBLE ? text : null);
        String shown = text.getText().toString();
        // The rendered text starts with the heading on a line of its own, with no markdown markup
        // left in front of it.
        assertTrue(shown, shown.startsWith("Aide\n"));
        assertTrue(shown, shown.contains("Pour regarder un programme, choisissez-le puis appuyez sur Regarder."));
        // List items are rendered with a bullet character in front of them.
        assertTrue(shown, shown.contains("\u2022 Les films et séries sont dans le menu."));
    }

    @Test
    public void aPageTheBackendDoesNotHaveShowsThePlaceholder() {
        TvPageHost host = TvPageHost.show(TextBrutFragment.newInstance(
                TvPages.link(context, "textBrut", "/tv/{cms}/inconnue", token)));
        View placeholder = host.findViewById(R.id.text_brut_placeholder);

        // The placeholder appearing marks that the failed load has been handled; the text view
        // must then be GONE and not merely empty.
        TvPages.waitFor(() -> placeholder.getVisibility() == View.VISIBLE ? placeholder : null);
        assertEquals(View.GONE, host.findViewById(R.id.text_brut_markdown).getVisibility());
    }

    @Test
    public void webPageLoadsItsSite() {
        AppLink link = TvPages.link(context, "webview", "/tv/{cms}/aide", token);
        // The site URL uses the same base as the backend; the page's own urlPage is left as link
        // set it.
        link.urlWebsite = context.getString(R.string.url_base) + "/images/400x200/site.png";
        TvPageHost host = TvPageHost.show(WebviewFragment.newInstance(link));

        WebView web = host.findViewById(R.id.webview_web);
        // The check comes right after show with no waiting, so the load must already have been
        // issued by the time commitNow returns.
        assertEquals(link.urlWebsite, Shadows.shadowOf(web).getLastLoadedUrl());
    }
}
