package com.sysavex.vrplayer;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test shadow standing in for the GPU driver: GL strings are those of a plain OpenGL ES 2.0 device. */
@Implements(GLES20.class)
public class ShadowGles20 {

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
    }
}
