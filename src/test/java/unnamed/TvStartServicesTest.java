/*
 * Drives the TV start's calls in order through the app's service on a running backend, blocking on
 * each result. The start configuration is fetched and stored in ConfigHolder and the preferences,
 * and the profile URL is then read back through ConfigHolder.getConfig. Authentication, with the
 * URL PassUrlBuilder builds, yields the menu, whose first item is the landing start page with
 * non-empty content. The same URL with "accueil" swapped for "inconnue" fails with 404, and
 * RxUtils turns that failure into the server's message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvenix.android.canal.retrofit.services.CanalService;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.adapter.rxjava.HttpException;
import rx.observers.TestSubscriber;

import stubs.backend.BackendServer;

/**
 * The calls of the TV start (TvSplashActivity): start configuration, profile configuration,
 * authenticate with the URL PassUrlBuilder builds, the first page of the menu, and the error the
 * pages show for a page the server does not have.
 */
@RunWith(RobolectricTestRunner.class)
public class TvStartServicesTest {

    @BeforeClass
    public static void startBackend() {
        // One backend start serves the whole class, since every call below goes to it.
        BackendServer.start();
    }

    @Test
    public void startConfigurationMenuAndFirstPageThenTheErrorOfAMissingPage() {
        Context context = RuntimeEnvironment.getApplication();
        CanalService service = ApiServices.getCanalService(context);

        // The {device} template is filled with androidtv; toBlocking().first() waits for the first
        // emitted value.
        ArrayList<StartConfig> starts = service.getStart(context.getString(R.string.url_start)
                .replace("{device}", "androidtv")).toBlocking().first();
        ConfigHolder.config = starts.get(0);
        // Stored before the next steps, because getConfig(context) below reads the configuration
        // from here.
        AppPreferences.setStart(context, starts.get(0));

        ProfileConfig profile = service.getConfiguration(ConfigHolder.getConfig(context).startItem.configurationUrl
                .replace("{device}", "androidtv")).toBlocking().first();
        assertEquals("71", profile.player.deviceId);

        // buildUrl takes only the context, so it depends on the configuration stored above.
        AuthInfo authInfo = service.getAuthenticate(PassUrlBuilder.buildUrl(context)).toBlocking().first();
        authInfo.requireToken();
        ContentItem firstItem = authInfo.arborescence.get(0);
        assertTrue(firstItem.startPage);
        assertEquals("landing", firstItem.onClick.displayTemplate);
        // The first page's URL carries the session token, and the page must have at least one
        // strate.
        assertFalse(service.getPageStrates(firstItem.onClick.urlPage).toBlocking().first().strates.isEmpty());

        TestSubscriber<CoverPage> missing = new TestSubscriber<>();
        // A TestSubscriber collects the error rather than throwing it, and awaitTerminalEvent
        // blocks until the call ends.
        service.getPageStrates(firstItem.onClick.urlPage.replace("accueil", "inconnue")).subscribe(missing);
        missing.awaitTerminalEvent();
        Throwable error = missing.getOnErrorEvents().get(0);
        // The failure arrives as an HttpException that carries the status code.
        assertEquals(404, ((HttpException) error).code());
        assertEquals("The page inconnue does not exist", RxUtils.getErrorMessage(error));
    }
}
