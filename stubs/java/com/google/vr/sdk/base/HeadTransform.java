// Stand-in for the Google VR SDK's com.google.vr.sdk.base.HeadTransform (not served): the head pose of a frame.
package com.google.vr.sdk.base;

public class HeadTransform {

    private final float[] headView = new float[16];

    public HeadTransform() {
        android.opengl.Matrix.setIdentityM(headView, 0);
    }

    public void getHeadView(float[] headView, int offset) {
        System.arraycopy(this.headView, 0, headView, offset, 16);
    }
}
