/*
 * Shows the promo pages inside TvPageHost and checks where their buttons lead. Each test takes an
 * anonymous session token and builds a menu link whose page URL carries it. A "stub" page starts
 * TvPageActivity directly, so its click is read from the activity's started intents. A "slideShow"
 * page instead hands its link to the host's ItemClickListener, where it lands in host.opened.
 * Every check waits on the main looper until the asynchronously loaded block is on screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvenix.android.canal.R;
import com.pelvenix.android.tv.activities.TvPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The promo pages on the stand-in backend: a "stub" page shows its block and its button opens the
 * block's page; a "slideShow" page shows its first slide's buttons, each opening its page.
 */
@RunWith(RobolectricTestRunner.class)
public class StubFragmentTest {

    private Context context;
    /**
     * The session token; the links the pages open carry it in their URLs, so the assertions match
     * on it.
     */
    private String token;

    @Before
    public void anonymousSession() {
        context = RuntimeEnvironment.getApplication();
        // Starts the backend and asks its authenticate service for an anonymous session.
        token = TvPages.anonymousToken(context);
    }

    /** Shows the stand-in's promo stub and waits for its block's button. */
    private TvPageHost showStub() {
        // The {cms} placeholder in the path is replaced with the token, giving the page URL on the
        // backend.
        TvPageHost host = TvPageHost.show(StubFragment.newInstance(
                TvPages.link(context, "stub", "/tv/{cms}/promo", token)));
        TextView button = host.findViewById(R.id.stub_action_button);
        // The button becomes visible only once the block has loaded, so after this the title and
        // label can be read.
        TvPages.waitFor(() -> button.getVisibility() == View.VISIBLE ? button : null);
        return host;
    }

    @Test
    public void stubShowsItsBlockAndItsButtonOpensItsPage() {
        TvPageHost host = showStub();
        TextView button = host.findViewById(R.id.stub_action_button);

        assertEquals("Les nouveautés de la semaine", ((TextView) host.findViewById(R.id.stub_title)).getText().toString());
        assertEquals("Découvrir", button.getText().toString());
        button.performClick();

        // Robolectric records the started intent without launching the activity;
        // getNextStartedActivity returns it for inspection.
        Intent page = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(TvPageActivity.class.getName(), page.getComponent().getClassName());
        AppLink link = page.getParcelableExtra("extra_on_click");
        assertEquals("contentGrid", link.displayTemplate);
        // The URL is passed as the failure message, so a mismatch shows the URL actually received.
        assertTrue(link.urlPage, link.urlPage.endsWith("/page/" + token + "/films"));
    }

    @Test
    public void slideShowShowsTheButtonsOfItsFirstSlide() {
        TvPageHost host = TvPageHost.show(PageSlidesFragment.newInstance(
                TvPages.link(context, "slideShow", "/tv/{cms}/offres", token), false));
        LinearLayout buttons = host.findViewById(R.id.page_slides_buttons_container);
        // Polls until exactly two buttons have been added for the first slide.
        TvPages.waitFor(() -> buttons.getChildCount() == 2 ? buttons : null);

        // Index 1 is the second button of the slide.
        assertEquals("Voir les séries", ((TextView) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();

        // One click adds exactly one link to opened, and no screen is started for it.
        assertEquals(1, host.opened.size());
        assertTrue(host.opened.get(0).urlPage, host.opened.get(0).urlPage.endsWith("/page/" + token + "/series"));
    }

    @Test
    public void stubFadesItsBlockIn() {
        TvPageHost host = showStub();
        // Advances the main looper's clock by 1000 ms so that the fade-in animation can finish.
        TvPages.idle(1000);

        // An alpha within 0.01 of 1 means the block ended fully opaque.
        assertEquals(1f, host.findViewById(R.id.stub_content).getAlpha(), 0.01f);
    }
}
