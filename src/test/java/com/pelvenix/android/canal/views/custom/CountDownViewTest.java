/*
 * Checks that CountDownView keeps invalidating itself while a countdown runs. The view is shown in
 * an activity, a five-second countdown is started, and invalidation is tracked only across the
 * next 500 ms of looper time.
 */
package com.pelvenix.android.canal.views.custom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The next episode's countdown: its arc follows the time left.
 */
@RunWith(RobolectricTestRunner.class)
public class CountDownViewTest {

    @Test
    public void theArcIsRedrawnAsTheCountdownRuns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownView countDown = new CountDownView(activity);
        activity.setContentView(countDown);
        // Lets the first layout and drawing finish before the countdown starts.
        shadowOf(Looper.getMainLooper()).idle();

        countDown.startCountdown(5000, null);
        // Cleared after the start, so only invalidations during the idle below count.
        shadowOf(countDown).clearWasInvalidated();
        // 500 ms of the 5000 ms countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(shadowOf(countDown).wasInvalidated());
    }
}
