package com.sysavex.vrplayer.vr;

import android.content.Context;
import android.util.AttributeSet;

import com.google.vr.sdk.base.GvrView;

/**
 * The stereo GL view of VR360PlayerActivity (gvr_view in activity_player_vr); its renderer is the
 * Rajawali VrVideoView.
 */
public class RajaVrView extends GvrView {

    public RajaVrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
