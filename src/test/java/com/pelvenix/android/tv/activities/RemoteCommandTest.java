package com.pelvenix.android.tv.activities;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.os.Looper;
import android.view.KeyEvent;

import com.pelvenix.android.canal.services.WebsocketIOService;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The phone-to-TV link: a command the phone's WebsocketIOService sends reaches the TV app's
 * WebsocketIOService over the WebSocket and a resumed TV activity as a key event.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandTest {

    private final List<KeyEvent> injected = new CopyOnWriteArrayList<>();
    private ServiceController<WebsocketIOService> tv;
    private ServiceController<WebsocketIOService> phone;

    @After
    public void stop() {
        phone.destroy();
        tv.destroy();
    }

    /**
     * The TV's service and its resumed RemoteActivity, whose injected keys are recorded, and the
     * phone's service.
     */
    private void startTheTvAndThePhone() {
        tv = Robolectric.buildService(WebsocketIOService.class).create().startCommand(0, 1);
        ActivityController<RemoteActivity> screen = Robolectric.buildActivity(RemoteActivity.class).setup();
        screen.get().instrumentation = new Instrumentation() {
            @Override
            public void sendKeySync(KeyEvent event) {
                injected.add(event);
            }
        };
        phone = Robolectric.buildService(WebsocketIOService.class).create();
    }

    @Test
    public void aKeyFromThePhoneReachesTheResumedTvActivity() throws Exception {
        startTheTvAndThePhone();

        phone.get().sendCommand("localhost", "keyCode/" + KeyEvent.KEYCODE_DPAD_UP + "/" + KeyEvent.ACTION_DOWN);

        long end = System.currentTimeMillis() + 10000;
        while (injected.isEmpty() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(1, injected.size());
        assertEquals(KeyEvent.KEYCODE_DPAD_UP, injected.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, injected.get(0).getAction());
    }

    @Test
    public void releasingAHeldKeyInjectsNoEventOfItsOwn() throws Exception {
        startTheTvAndThePhone();

        // The phone releases a held key (-2), then presses OK.
        phone.get().sendCommand("localhost", "keyCode/" + KeyEvent.KEYCODE_DPAD_UP + "/-2");
        phone.get().sendCommand("localhost", "keyCode/" + KeyEvent.KEYCODE_DPAD_CENTER + "/" + KeyEvent.ACTION_DOWN);

        // The release was handled before OK, so waiting for OK and a little more is enough.
        long end = System.currentTimeMillis() + 10000;
        while (injected.isEmpty() || injected.get(injected.size() - 1).getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER) {
            if (System.currentTimeMillis() > end) {
                break;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        Thread.sleep(300);
        assertEquals(1, injected.size());
        assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, injected.get(0).getKeyCode());
    }
}
