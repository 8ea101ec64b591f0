/*
 * Drives the GvrApi reprojection thread from GLSurfaceView callbacks. Surface creation and size
 * changes are forwarded to GvrApi, and GvrApi renders each frame. When a frame returns a size, it
 * is applied on the UI thread to the surfaceView field, which must be set before that happens.
 */
package unnamed;

import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Process;

import com.google.vr.ndk.base.GvrApi;
import com.google.vr.ndk.base.GvrSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for the reprojection thread. It lets the associated GvrApi render each frame and
 * applies the surface size that the GvrApi asks for to the surface view.
 *
 */
public final class GvrRenderer implements GLSurfaceView.Renderer {
    public final GvrApi gvrApi;
    public GvrSurfaceView surfaceView;

    public GvrRenderer(GvrApi gvrApi) {
        if (gvrApi == null) {
            throw new IllegalArgumentException(
                    "GvrApi must be supplied for proper scanline rendering");
        }
        this.gvrApi = gvrApi;
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The reprojection thread gets top Java priority, and its kernel thread id is recorded
        // before GvrApi sets up its surface.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        RenderThreadRegistry.registerReprojectionThread(Process.myTid());

        gvrApi.onSurfaceCreatedReprojectionThread();
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        gvrApi.onSurfaceChangedReprojectionThread();
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // A null point means no size is requested for this frame.
        Point point = gvrApi.renderReprojectionThread();
        if (point == null) {
            return;
        }

        final int x = point.x;
        final int y = point.y;
        // Surface holder sizes are changed on the UI thread; x and y are copied into finals so the
        // runnable can capture them.
        UiThreadUtil.runOnUiThread(
                new Runnable() {
                    @Override
                    public final void run() {
                        // A positive size such as 1920x1080 fixes the buffer size; zero or
                        // negative in either value returns the surface to its layout size.
                        if (x > 0 && y > 0) {
                            surfaceView.getHolder().setFixedSize(x, y);
                        } else {
                            surfaceView.getHolder().setSizeFromLayout();
                        }
                    }
                });
    }
}
