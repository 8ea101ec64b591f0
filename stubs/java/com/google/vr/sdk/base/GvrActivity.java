// Stand-in for the Google VR SDK's com.google.vr.sdk.base.GvrActivity (not served): the members the app calls.
package com.google.vr.sdk.base;

import android.app.Activity;

public class GvrActivity extends Activity {

    public void setGvrView(GvrView gvrView) {
    }

    public void onCardboardTrigger() {
    }
}
