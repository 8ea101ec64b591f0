package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;

import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;

import javax.microedition.khronos.egl.EGLConfig;

public abstract class VrRenderer extends VrActivityBase implements GvrView.StereoRenderer {

    private final boolean hasGyroscope;

    private double fovPadding;

    protected final eki m_headView = new eki();
    private final eki m_eyeView = new eki();
    private final ekk m_rotation = new ekk();
    private final ekk m_headRotation = new ekk();
    private final float[] m_eyeViewVals = new float[16];
    private final ekl m_offset = new ekl();
    private final ekl n_vRotatedForward = new ekl();
    private final ekl n_v1 = new ekl();

    protected VrRenderer(final Context context) {
        super(context);

        hasGyroscope = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
    }

    @Override
    public void onNewFrame(final HeadTransform headTransform) {
        headTransform.getHeadView(m_eyeViewVals, 0);
        m_headView.a(m_eyeViewVals);
    }

    @Override
    public void onDrawEye(final Eye eye) {
        final double fov = eye.getFov().getLeft() + fovPadding + (eye.getFov().getRight() + fovPadding);
        final double fov2 = eye.getFov().getBottom() + fovPadding + (eye.getFov().getTop() + fovPadding);
        scene.a().a(fov, fov2);

        m_eyeView.a(eye.getEyeView());
        m_rotation.a(m_eyeView);

        if (hasGyroscope) {
            scene.a().a(m_rotation);
            scene.a().a(m_offset);
            scene.a().c().b(m_eyeView.c().b());
        }

        super.renderFrame();
    }

    @Override
    public void onFinishFrame(final Viewport viewport) {
    }

    @Override
    public void onSurfaceChanged(final int width, final int height) {
        super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onSurfaceCreated(final EGLConfig eglConfig) {
        super.initSurface();
    }

    @Override
    public void onRendererShutdown() {
        super.releaseSurface((SurfaceTexture) null);
    }

    // True when the angle between the gaze direction and the direction to the target is below the given angle
    protected final boolean isWithinFov(final EyeInfo eye, final float angle) {
        m_headRotation.a(m_headView);
        m_headRotation.a();
        n_vRotatedForward.a(0.0, 0.0, 1.0);
        n_vRotatedForward.a(m_headRotation);

        n_v1.a(m_headView.c());
        n_v1.c(eye.getPosition());
        n_v1.a();

        return Math.toDegrees(Math.acos(n_v1.d(n_vRotatedForward) / (n_v1.c() * n_vRotatedForward.c()))) < angle;
    }
}
