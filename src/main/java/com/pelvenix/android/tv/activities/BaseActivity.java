/*
 * Every screen built on this class listens for a restart broadcast from onCreate until onDestroy,
 * reports itself to OmnitureTracker between onResume and onPause, and turns a search key press
 * into a voice search. Remote-key handling comes from RemoteActivity, whose onCreate runs first
 * through super.
 */
package com.pelvenix.android.tv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.pelvenix.android.tv.receivers.RestartReceiver;

import unnamed.OmnitureTracker;

/**
 * Base activity
 */
public abstract class BaseActivity extends RemoteActivity {

    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    private RestartReceiver mRestartReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register 'restart' broadcast receiver
        mRestartReceiver = new RestartReceiver() {
            @Override
            public final void onRestart() {
                // On restart the splash screen is started with FLAG_ACTIVITY_CLEAR_TOP, and
                // finishAffinity closes this activity and the ones below it in the task, so the
                // app starts over from the splash screen.
                final Intent intent = new Intent(BaseActivity.this, TvSplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BaseActivity.this.startActivity(intent);
                BaseActivity.this.finishAffinity();
            }
        };
        RestartReceiver.register(this, mRestartReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Track activity
        OmnitureTracker.trackActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // End tracking
        OmnitureTracker.endTracking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregister 'restart' broadcast receiver
        RestartReceiver.unregister(this, mRestartReceiver);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final boolean handled;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_SEARCH:
                // Only the key-down event opens the voice search, so one press starts it once. The
                // matching key-up returns false and is not passed to super.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    startActivity(TvSearchActivity.createVocalSearchIntent(this, true));
                    handled = true;
                } else {
                    handled = false;
                }
                break;
            default:
                handled = super.dispatchKeyEvent(event);
                break;
        }
        return handled;
    }

}
