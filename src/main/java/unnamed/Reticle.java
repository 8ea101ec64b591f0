package unnamed;

import android.opengl.GLES20;

import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Line3D;

import java.util.Stack;

/**
 * The gaze ring: a line object drawn from the point pairs of VrVideoView.createRingVertices, one
 * segment per pair.
 */
public final class Reticle extends Line3D {

    public Reticle(Stack<Vector3> points) {
        super(points, 1.0f);
        setDrawingMode(GLES20.GL_LINES);
    }
}
