// Stand-in for the Google VR SDK's com.google.vr.sdk.base.FieldOfView (not served): the four half-angles in degrees.
package com.google.vr.sdk.base;

public class FieldOfView {

    private float left = 40f;
    private float right = 40f;
    private float bottom = 40f;
    private float top = 40f;

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public float getTop() {
        return top;
    }
}
