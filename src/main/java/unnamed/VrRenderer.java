/*
 * Bridges a Google VR stereo view to a Rajawali renderer by forwarding each GvrView callback to
 * the matching Rajawali surface or frame method. onNewFrame stores the head pose. onDrawEye sets
 * the camera's field of view and, on devices with a gyroscope, its orientation and position from
 * that eye's view, then renders the frame. isWithinFov lets subclasses test whether an object lies
 * near the gaze using the stored head pose. The matrices, quaternions and vectors are preallocated
 * fields reused on every frame.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;

import com.google.vr.sdk.base.Eye;
import com.google.vr.sdk.base.GvrView;
import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.Viewport;

import javax.microedition.khronos.egl.EGLConfig;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.Object3D;
import org.rajawali3d.renderer.Renderer;

public abstract class VrRenderer extends Renderer implements GvrView.StereoRenderer {

    private final boolean hasGyroscope;

    /**
     * Degrees added to each of the four eye FOV edges. It defaults to 0, which leaves the eye's
     * own angles unchanged.
     */
    private double fovPadding;

    protected final Matrix4 m_headView = new Matrix4();
    private final Matrix4 m_eyeView = new Matrix4();
    private final Quaternion m_rotation = new Quaternion();
    private final Quaternion m_headRotation = new Quaternion();
    private final float[] m_eyeViewVals = new float[16];
    private final Vector3 m_offset = new Vector3();
    private final Vector3 n_vRotatedForward = new Vector3();
    private final Vector3 n_v1 = new Vector3();

    protected VrRenderer(final Context context) {
        super(context);

        hasGyroscope = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
    }

    @Override
    public void onNewFrame(final HeadTransform headTransform) {
        headTransform.getHeadView(m_eyeViewVals, 0);
        // Keeps the head pose for isWithinFov, which reads it outside the draw pass.
        m_headView.setAll(m_eyeViewVals);
    }

    @Override
    public void onDrawEye(final Eye eye) {
        // Horizontal FOV is the left angle plus the right angle, each padded; vertical is bottom
        // plus top. Example: left 40, right 40 and padding 0 give 80.
        final double fov = eye.getFov().getLeft() + fovPadding + (eye.getFov().getRight() + fovPadding);
        final double fov2 = eye.getFov().getBottom() + fovPadding + (eye.getFov().getTop() + fovPadding);
        getCurrentCamera().updatePerspective(fov, fov2);

        m_eyeView.setAll(eye.getEyeView());
        m_rotation.fromMatrix(m_eyeView);

        // Without a gyroscope the camera's orientation and position are not updated per eye; only
        // the perspective changes.
        if (hasGyroscope) {
            getCurrentCamera().setOrientation(m_rotation);
            getCurrentCamera().setPosition(m_offset);
            // The camera starts at the offset vector and then moves by the inverse of the eye-view
            // translation.
            getCurrentCamera().getPosition().add(m_eyeView.getTranslation().inverse());
        }

        // Renders one frame for this eye only after the camera has been set.
        super.onRenderFrame(null);
    }

    @Override
    public void onFinishFrame(final Viewport viewport) {
    }

    @Override
    public void onSurfaceChanged(final int width, final int height) {
        super.onRenderSurfaceSizeChanged(null, width, height);
    }

    @Override
    public void onSurfaceCreated(final EGLConfig eglConfig) {
        // Passes -1 for width and height; the real size is forwarded by onSurfaceChanged.
        super.onRenderSurfaceCreated(eglConfig, null, -1, -1);
    }

    @Override
    public void onRendererShutdown() {
        super.onRenderSurfaceDestroyed((SurfaceTexture) null);
    }

    // True when the angle between the gaze direction and the direction to the target is below the given angle
    protected final boolean isWithinFov(final Object3D eye, final float angle) {
        m_headRotation.fromMatrix(m_headView);
        n_vRotatedForward.setAll(0.0, 0.0, 1.0);
        // Turns the +Z unit vector by the head rotation to get the gaze direction.
        n_vRotatedForward.rotateBy(m_headRotation);

        n_v1.setAll(m_headView.getTranslation());
        // Builds the unit vector from the object to the head position, as head translation minus
        // object position.
        n_v1.subtract(eye.getPosition());
        n_v1.normalize();

        // Both vectors are already unit length, so the quotient is the cosine of the angle.
        // Example: a dot product of 0.9 gives about 25.8 degrees, which is inside an angle of 30.
        // A zero-length vector gives NaN, and the test is then false.
        return Math.toDegrees(Math.acos(n_v1.dot(n_vRotatedForward) / (n_v1.length() * n_vRotatedForward.length()))) < angle;
    }
}
