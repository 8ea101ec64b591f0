/*
 * Carries remote-control events inside the app process over LocalBroadcastManager, all under a
 * single action. Each static send method puts a different extra on the intent: a key code with a
 * key action, an activity name, or a player string. onReceive picks the callback from which extras
 * are present. A subclass passed to register must implement all three handlers and gets at most
 * one call per broadcast.
 */
package com.pelvenix.android.tv.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

public abstract class RemoteReceiver extends BroadcastReceiver {

    private static final String ACTION_REMOTE_KEY = "action_remote_control";
    /**
     * Default passed to getIntExtra so that a missing keyCode or action extra can be told apart
     * from a supplied value.
     */
    private final int NO_VALUE = -1000000;

    public static void register(Context context, RemoteReceiver remoteReceiver) {

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REMOTE_KEY);
        LocalBroadcastManager.getInstance(context).registerReceiver(remoteReceiver, filter);
    }

    public static void unregister(Context context, RemoteReceiver remoteReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(remoteReceiver);
    }

    public static void sendRemoteKey(Context context, int keyCode, int action) {
        Intent intent = new Intent(ACTION_REMOTE_KEY);
        intent.putExtra("keyCode", keyCode);
        intent.putExtra("action", action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendActivity(Context context, String activity) {
        Intent intent = new Intent(ACTION_REMOTE_KEY);
        intent.putExtra("activity", activity);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendPlayer(Context context, String player) {
        Intent intent = new Intent(ACTION_REMOTE_KEY);
        intent.putExtra("player", player);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case ACTION_REMOTE_KEY:
                String activity = intent.getStringExtra("activity");
                String player = intent.getStringExtra("player");
                // Precedence is player, then activity, then key: an intent carrying both a
                // non-empty player and an activity only reaches onPlayer, and empty strings count
                // as absent.
                if (!TextUtils.isEmpty(player)) {
                    onPlayer(player);
                } else if (!TextUtils.isEmpty(activity)) {
                    onActivity(activity);
                } else {
                    int keyCode = intent.getIntExtra("keyCode", NO_VALUE);
                    int action = intent.getIntExtra("action", NO_VALUE);
                    // Both key extras must be present; an intent with no player, no activity and
                    // incomplete key data is dropped without any callback.
                    if (keyCode == NO_VALUE || action == NO_VALUE)
                        return;
                    onRemoteKey(keyCode, action);
                }
                break;
        }
    }

    public abstract void onRemoteKey(int keyCode, int action);

    public abstract void onActivity(String activity);

    public abstract void onPlayer(String args);
}
