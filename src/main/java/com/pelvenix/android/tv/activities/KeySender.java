/*
 * Replays one key event into the app through the activity's Instrumentation. Callers run it off
 * the main thread because Instrumentation.sendKeySync may not be called from it, and nothing is
 * sent while the Instrumentation is null.
 */
package com.pelvenix.android.tv.activities;

import android.view.KeyEvent;

final class KeySender implements Runnable {

    final RemoteActivity activity;
    final KeyEvent event;

    KeySender(RemoteActivity activity, KeyEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public final void run() {
        if (activity.instrumentation != null) {
            activity.instrumentation.sendKeySync(event);
        }
    }

}
