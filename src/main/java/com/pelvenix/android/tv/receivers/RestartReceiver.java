/*
 * Lets one part of the app ask a registered subclass to restart, through LocalBroadcastManager.
 * sendRestart broadcasts a bare intent with a private action, and onReceive turns that action into
 * a call to onRestart. Delivery only reaches instances that were passed to register and not yet to
 * unregister.
 */
package com.pelvenix.android.tv.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public abstract class RestartReceiver extends BroadcastReceiver {

    private static final String ACTION_RESTART_ACTIVITY = "action_restart_activity";

    public static void register(Context context, RestartReceiver restartReceiver) {

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RESTART_ACTIVITY);
        LocalBroadcastManager.getInstance(context).registerReceiver(restartReceiver, filter);
    }

    public static void unregister(Context context, RestartReceiver restartReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(restartReceiver);
    }

    public static void sendRestart(Context context) {
        Intent intent = new Intent(ACTION_RESTART_ACTIVITY);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The filter holds only this one action, so every delivered intent reaches onRestart.
        switch (intent.getAction()) {
            case ACTION_RESTART_ACTIVITY:
                onRestart();
                break;
        }
    }

    public abstract void onRestart();
}
