// Stand-in for the Google VR SDK's com.google.vr.sdk.base.GvrView (not served): the stereo GL view. No GL thread
// runs here, so the renderer is kept but never called; the members the app calls.
package com.google.vr.sdk.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;

public class GvrView extends FrameLayout {

    public interface StereoRenderer {

        void onNewFrame(HeadTransform headTransform);

        void onDrawEye(Eye eye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }

    private StereoRenderer renderer;

    public GvrView(Context context) {
        super(context);
    }

    public GvrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize,
            int stencilSize) {
    }

    public void setStereoModeEnabled(boolean enabled) {
    }

    public void enableCardboardTriggerEmulation() {
    }

    public void setRenderer(StereoRenderer renderer) {
        this.renderer = renderer;
    }

    public void onPause() {
    }
}
