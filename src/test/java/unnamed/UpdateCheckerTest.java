/*
 * Checks that UpdateChecker fetches the start configuration off the main thread and delivers its
 * result through the main looper. The test first waits until something has been posted to the main
 * looper, without running it, and asserts that the callback has not fired. It then runs the looper
 * until the callback fires. Finally it checks that the callback ran on the main thread and that
 * the configuration is readable both from UpdateChecker and from the preferences.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /**
     * The start configuration is fetched on a new thread and its result (mapped to the first
     * entry) is observed on the main thread: nothing arrives until the main looper runs.
     */
    @Test
    public void theStartConfigurationIsDeliveredOnTheMainLooper() throws Exception {
        BackendServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records the thread that ran onFinished; it is atomic because it is read across threads.
        final AtomicReference<Thread> finishedOn = new AtomicReference<>();

        UpdateChecker.checkForUpdate(activity, "android", new UpdateChecker.UpdateCallback() {
            @Override
            public void onFinished() {
                finishedOn.set(Thread.currentThread());
            }
        });
        // One ten-second deadline covers both loops.
        long end = System.currentTimeMillis() + 10000;
        // Loops while the looper has nothing queued, which lasts until the background fetch posts
        // its result.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Nothing has arrived yet, because the posted result has not been run.
        assertNull(finishedOn.get());
        while (finishedOn.get() == null && System.currentTimeMillis() < end) {
            // Runs the queued tasks on the main looper; the callback fires among them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // The callback ran on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), finishedOn.get());
        assertEquals("canal-tv", UpdateChecker.getConfig(activity).startItem.contentId);
        // The same configuration was also saved to the preferences.
        assertEquals("canal-tv", AppPreferences.getStart(activity).startItem.contentId);
    }
}
