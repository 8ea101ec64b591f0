/*
 * Checks ApiConfigLoader against BackendServer. loadStart first fetches the start configuration
 * and saves it. Loading the profile configuration must then call back and save it. When the
 * configuration URL yields nothing and none is saved, the activity finishes instead of calling
 * back. ConfigHolder.config is cleared before and after each test, so each test reads the start
 * item it saved itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApiConfigLoaderTest {

    private Activity activity;

    @Before
    public void setUp() {
        BackendServer.start();
        ConfigHolder.config = null;
        // A plain Activity is enough here: it gives resources and the isFinishing state that the
        // failing case is checked by.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void forgetTheConfiguration() {
        // The configuration address a test broke stays with that test.
        ConfigHolder.config = null;
    }

    /** Saves the start configuration the server gives for the android device, as the start screens do. */
    private void loadStart() {
        // Fills the {device} placeholder of the start URL with "android".
        String url = activity.getString(R.string.url_start).replace("{device}", "android");
        // toBlocking().first() waits for the first answer; its first StartConfig is the one saved.
        ArrayList<StartConfig> starts = ApiServices.getCanalService(activity).getStart(url).toBlocking().first();
        AppPreferences.setStart(activity, starts.get(0));
    }

    private static void await(AtomicBoolean done, Activity activity) throws InterruptedException {
        // Polls for up to 10000 ms. It also stops once the activity finishes, because the failing
        // path finishes the activity and never calls back. Idling the main looper runs the posted
        // callbacks, and the sleep lets the background requests progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.get() && !activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void loadsTheStartAndThenTheProfileConfigurationFromTheServer() throws Exception {
        loadStart();
        StartItem startItem = ConfigHolder.getConfig(activity).startItem;
        // The saved configuration URL still holds the {device} placeholder; loadConfiguration is
        // given "android" to fill it.
        assertTrue(startItem.configurationUrl.startsWith("http://localhost:8089/configuration/{device}"));
        assertEquals("canal-tv", startItem.contentId);

        final AtomicBoolean done = new AtomicBoolean();
        ApiConfigLoader.loadConfiguration(activity, "android", new ApiConfigLoader.ConfigCallback() {
            @Override
            public void onComplete() {
                done.set(true);
            }
        });
        await(done, activity);

        assertTrue(done.get());
        assertEquals("FR", ApiConfigLoader.getState(activity).globalSettings.regionCode);
        ProfileConfig saved = AppPreferences.getConfiguration(activity);
        assertNotNull(saved);
        assertEquals(25, saved.download.maxLocalContents);
        assertFalse(saved.repicture.enabled);
    }

    @Test
    public void withNeitherAServerConfigurationNorASavedOneTheScreenCloses() throws Exception {
        loadStart();
        // Changes the URL on the held config object itself, so loadConfiguration reads the bad
        // address; the After method clears it.
        ConfigHolder.getConfig(activity).startItem.configurationUrl = "http://localhost:8089/configuration/{device}/missing";

        final AtomicBoolean done = new AtomicBoolean();
        ApiConfigLoader.loadConfiguration(activity, "android", new ApiConfigLoader.ConfigCallback() {
            @Override
            public void onComplete() {
                done.set(true);
            }
        });
        await(done, activity);

        // With no server answer and nothing saved, the loader finishes the activity, never calls
        // onComplete and saves no configuration.
        assertTrue(activity.isFinishing());
        assertFalse(done.get());
        assertNull(AppPreferences.getConfiguration(activity));
    }
}
