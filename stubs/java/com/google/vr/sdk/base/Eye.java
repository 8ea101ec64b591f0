// Stand-in for the Google VR SDK's com.google.vr.sdk.base.Eye (not served): one eye's view, field of view and type.
package com.google.vr.sdk.base;

public class Eye {

    private final int type;
    private final float[] eyeView = new float[16];
    private final FieldOfView fov = new FieldOfView();

    public Eye(int type) {
        this.type = type;
        android.opengl.Matrix.setIdentityM(eyeView, 0);
    }

    public int getType() {
        return type;
    }

    public float[] getEyeView() {
        return eyeView;
    }

    public FieldOfView getFov() {
        return fov;
    }
}
