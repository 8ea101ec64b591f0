/*
 * Turns remote-control broadcasts into real key events for this screen. The receiver registered in
 * onCreate checks the resumed flag that onResume and onPause keep. It then sends a single event,
 * starts or stops a timed repeat of one key driven by repeatRunnable on the main-thread handler,
 * finishes the activity, or sends a media skip key. Each event is injected through KeySender on a
 * background thread. onDestroy unregisters the receiver and drops all pending repeats.
 */
package com.pelvenix.android.tv.activities;

import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.pelvenix.android.tv.receivers.RemoteReceiver;

import unnamed.AppPreferences;

public class RemoteActivity extends AppCompatActivity {

    private RemoteReceiver remoteReceiver;

    /**
     * Created in onCreate; KeySender skips sending while it is null.
     */
    Instrumentation instrumentation;
    boolean resumed;
    /**
     * Set by subclasses; onPlayer ignores player actions until it is true.
     */
    protected boolean keyRepeatEnabled;

    Handler handler = new Handler();
    /**
     * Number of repeats so far, capped at 10. It sets the delay between repeats, and stopRepeating
     * resets it to 0.
     */
    private int repeatCount;
    int repeatKeyCode;
    int repeatAction;
    Runnable repeatRunnable = new Runnable() {
        @Override
        public final void run() {
            if (resumed) {
                new Thread(new KeySender(RemoteActivity.this, new KeyEvent(repeatAction, repeatKeyCode))).start();
            }

            // The delay shrinks as repeatCount grows. Starting from 0, the first run raises the
            // count to 1 and waits 250 ms, then 125, 83, 62 and 50 ms, until the count stops at 10
            // and the delay stays at 25 ms. The runnable reschedules itself until stopRepeating or
            // onDestroy removes it, and it only sends keys while the activity is resumed.
            if (repeatCount < 10) {
                repeatCount++;
            }
            handler.postDelayed(this, 250 / repeatCount);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instrumentation = new Instrumentation();

        // Register remote control broadcast receiver
        remoteReceiver = new RemoteReceiver() {
            @Override
            public final void onRemoteKey(int code, int action) {
                if (!resumed) return;

                // Action -1 starts repeating the key, -2 stops the repeat
                switch (action) {
                    case -1:
                        repeatKeyCode = code;
                        // Action 0 is KeyEvent.ACTION_DOWN, so each repeat sends a key-down of the
                        // stored key.
                        repeatAction = 0;
                        // Clearing any earlier repeat first keeps a single runnable chain and
                        // restarts the delay from 250 ms.
                        stopRepeating();
                        handler.post(repeatRunnable);
                        return;
                    case -2:
                        stopRepeating();
                        return;
                }
                // Any other action value is used directly as the KeyEvent action of one event.
                new Thread(new KeySender(RemoteActivity.this, new KeyEvent(action, code))).start();
            }

            @Override
            public final void onActivity(String action) {
                if (resumed && !TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "action_activity_finish":
                            finish();
                            break;
                    }
                }

                // The power action is handled even when the activity is paused
                if (!TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "action_activity_power":
                            // Finishes only when AppPreferences reports the TV app as running.
                            if (AppPreferences.isTvAppRunning(RemoteActivity.this)) {
                                finish();
                            }
                            break;
                    }
                }
            }

            @Override
            public final void onPlayer(String action) {
                if (!resumed || !keyRepeatEnabled) return;

                if (!TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "action_player_gotolive":
                            sendKeyPress(KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD);
                            break;

                        case "action_player_from_start":
                            sendKeyPress(KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD);
                            break;
                    }
                }
            }
        };
        RemoteReceiver.register(this, remoteReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregister remote control receiver
        RemoteReceiver.unregister(this, remoteReceiver);

        // Stop repeat
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Used to check if this activity is resumed
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Used to check if this activity is paused
        resumed = false;
    }

    private void stopRepeating() {
        repeatCount = 0;
        handler.removeCallbacks(repeatRunnable);
    }

    private void sendKeyPress(final int keyCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Down and up are sent in turn on one thread, so the key-up never reaches the app
                // before its key-down.
                new KeySender(RemoteActivity.this, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)).run();
                new KeySender(RemoteActivity.this, new KeyEvent(KeyEvent.ACTION_UP, keyCode)).run();
            }
        }).start();
    }

}
