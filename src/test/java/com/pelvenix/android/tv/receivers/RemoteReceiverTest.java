/*
 * Checks that each of RemoteReceiver's three static send methods reaches the matching callback of
 * a receiver registered through RemoteReceiver.register. Each callback is recorded as a string, so
 * the arguments and the order of arrival are checked in one assertion.
 */
package com.pelvenix.android.tv.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RemoteReceiverTest {

    /**
     * Holds one formatted entry per callback, in arrival order. JUnit makes a new test instance
     * for each test, so the list starts empty every time.
     */
    private final List<String> received = new ArrayList<>();
    private Context context;

    @Before
    public void register() {
        context = RuntimeEnvironment.getApplication();
        RemoteReceiver.register(context, new RemoteReceiver() {
            @Override
            public void onRemoteKey(int keyCode, int action) {
                received.add("key " + keyCode + "/" + action);
            }

            @Override
            public void onActivity(String activity) {
                received.add("activity " + activity);
            }

            @Override
            public void onPlayer(String args) {
                received.add("player " + args);
            }
        });
    }

    @Test
    public void eachKindOfMessageReachesItsCallback() {
        RemoteReceiver.sendRemoteKey(context, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN);
        RemoteReceiver.sendActivity(context, "settings");
        RemoteReceiver.sendPlayer(context, "pause");
        // Runs the tasks pending on the main looper, so any delivery queued there has happened
        // before the assertion.
        ShadowLooper.idleMainLooper();

        // KEYCODE_DPAD_UP is 19 and ACTION_DOWN is 0, which gives "key 19/0". The order of the
        // entries shows that the messages arrive in the order they were sent.
        assertEquals("[key 19/0, activity settings, player pause]", received.toString());
    }
}
