package com.pelvenix.android.canal.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the phone screens that host fragments with their own toolbar (the multi-player's
 * channel chooser sets it as the action bar).
 */
public abstract class BaseActivity extends AppCompatActivity {
}
