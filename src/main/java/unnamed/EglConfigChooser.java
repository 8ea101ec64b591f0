/*
 * Picks an EGL config for a GLSurfaceView with 8-bit red, green and blue and no alpha, depth or
 * stencil, renderable with OpenGL ES 3. chooseConfig asks eglChooseConfig for the number of
 * matches, then fetches them. It hands the array to chooseMatchingConfig, which re-reads each
 * config's attributes and returns the first exact match. Every failure along the way ends in an
 * IllegalArgumentException, so a null config is never returned.
 */
package unnamed;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Selects an RGB888 EGLConfig without depth or stencil buffers.
 *
 */
public final class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * Set to true by the constructor; when true, a failed first query throws and the chosen config
     * must carry the mutable render buffer surface bit (0x1000).
     */
    private boolean strict;

    public EglConfigChooser() {
        this.strict = true;
    }

    @Override
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // RGB888 without alpha, depth or stencil, renderable with ES 3, window surface with a
        // mutable render buffer.
        int[] attribs =
                new int[] {
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 0,
                    EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    // 0x40 is EGL_OPENGL_ES3_BIT_KHR.
                    EGL10.EGL_RENDERABLE_TYPE, 0x40,
                    // 0x1000 is EGL_MUTABLE_RENDER_BUFFER_BIT_KHR.
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT | 0x1000,
                    EGL10.EGL_NONE
                };

        // Get a list of configurations that meet or exceed our requirements.
        int[] numConfigs = new int[1];
        // A null config array with size 0 makes EGL report only the count of matches in
        // numConfigs[0]; this query asks for the mutable render buffer bit.
        if (!egl.eglChooseConfig(display, attribs, null, 0, numConfigs) && strict) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }

        // Query again with a plain window surface.
        attribs[15] = EGL10.EGL_WINDOW_BIT;
        // Index 15 holds the value that follows EGL_SURFACE_TYPE, so this count no longer requires
        // the mutable bit; numConfigs[0] is overwritten with the new count.
        if (!egl.eglChooseConfig(display, attribs, null, 0, numConfigs)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }

        int numConfigsFound = numConfigs[0];
        if (numConfigsFound <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }

        // Sized from the count so the second call can store every match; numConfigs is rewritten
        // with how many were actually stored.
        EGLConfig[] configs = new EGLConfig[numConfigsFound];
        if (!egl.eglChooseConfig(display, attribs, configs, numConfigsFound, numConfigs)) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }
        // EGL may return configs that exceed the request, for example 24-bit depth or 10-bit
        // color, so exact sizes are checked again here.
        EGLConfig config = chooseMatchingConfig(egl, display, configs, strict);
        if (config == null) {
            throw new IllegalArgumentException("No config chosen");
        }
        return config;
    }

    /**
     * Scans in the order EGL returned and takes the first config with zero depth and stencil and
     * exactly 8 bits per color; in strict mode its surface type must also include 0x1000.
     * Otherwise it returns null, which chooseConfig turns into an exception.
     */
    private static EGLConfig chooseMatchingConfig(
            EGL10 egl, EGLDisplay display, EGLConfig[] configs, boolean strict) {
        for (EGLConfig config : configs) {
            int depthSize = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
            int stencilSize = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
            if (depthSize != 0 || stencilSize != 0) {
                continue;
            }

            int redSize = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
            int greenSize = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
            int blueSize = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
            int surfaceType = getConfigAttrib(egl, display, config, EGL10.EGL_SURFACE_TYPE);
            // In strict mode the config must support EGL_MUTABLE_RENDER_BUFFER_BIT_KHR (0x1000).
            if (redSize == 8
                    && greenSize == 8
                    && blueSize == 8
                    && (!strict || (surfaceType & 0x1000) != 0)) {
                return config;
            }
        }
        return null;
    }

    /**
     * Reads one attribute. A failed query yields 0, which passes the no-depth and no-stencil test
     * but fails the 8-bit color check.
     */
    private static int getConfigAttrib(
            EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        int[] value = new int[1];
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
    }
}
