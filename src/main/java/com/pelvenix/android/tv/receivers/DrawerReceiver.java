/*
 * Relays drawer open and close events between parts of one app process through
 * LocalBroadcastManager. A sender calls sendDrawerOpened or sendDrawerClosed, which broadcast a
 * bare intent carrying one of two private action strings. A subclass instance passed to register
 * receives it, and onReceive maps the action to onDrawerOpened or onDrawerClosed. An instance gets
 * nothing until register is called with it, and stops receiving once passed to unregister.
 */
package com.pelvenix.android.tv.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public abstract class DrawerReceiver extends BroadcastReceiver {

    private static final String ACTION_DRAWER_OPENED = "action_drawer_opened";
    private static final String ACTION_DRAWER_CLOSED = "action_drawer_closed";

    public static void register(Context context, DrawerReceiver drawerReceiver) {

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DRAWER_OPENED);
        filter.addAction(ACTION_DRAWER_CLOSED);
        LocalBroadcastManager.getInstance(context).registerReceiver(drawerReceiver, filter);
    }

    public static void unregister(Context context, DrawerReceiver drawerReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(drawerReceiver);
    }

    public static void sendDrawerOpened(Context context) {
        Intent intent = new Intent(ACTION_DRAWER_OPENED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendDrawerClosed(Context context) {
        Intent intent = new Intent(ACTION_DRAWER_CLOSED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the two actions added to the filter can arrive, so each delivered intent triggers
        // exactly one of the two callbacks.
        switch (intent.getAction()) {
            case ACTION_DRAWER_OPENED:
                onDrawerOpened();
                break;
            case ACTION_DRAWER_CLOSED:
                onDrawerClosed();
                break;
        }
    }

    public abstract void onDrawerOpened();

    public abstract void onDrawerClosed();
}
