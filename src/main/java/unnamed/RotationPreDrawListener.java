/*
 * Before each draw, compares the button view's rotation with the value last stored in
 * FloatingActionButtonImpl. When it has changed, the listener stores it and gives the shadow and
 * border drawables the opposite rotation, which offsets the view's own. It returns true, so
 * drawing always goes ahead.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * On draw.
 */
public final class RotationPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final FloatingActionButtonImpl fab;

    /**
     * @param fab fab view implement
     */
    public RotationPreDrawListener(FloatingActionButtonImpl fab) {
        this.fab = fab;
    }

    @Override
    public final boolean onPreDraw() {
        FloatingActionButtonImpl fab = this.fab;
        final float rotation = fab.view.getRotation();
        // An unchanged rotation skips all work, so a still view costs only the comparison.
        if (fab.rotation != rotation) {
            fab.rotation = rotation;
            // On API 19 only, a rotation that is not a multiple of 90 switches the view to a
            // software layer, and a multiple of 90 switches it back to no layer. For example, 45
            // gives software and 180 gives none.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                if (fab.rotation % 90 != 0) {
                    if (fab.view.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                        fab.view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                } else {
                    if (fab.view.getLayerType() != View.LAYER_TYPE_NONE) {
                        fab.view.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }
            }

            // Offset any View rotation
            if (fab.shadowDrawable != null) {
                final ShadowDrawableWrapper shadowDrawable = fab.shadowDrawable;
                // Example: a view rotation of 30 gives -30 here, and the drawable is invalidated
                // only when its stored rotation differs.
                final float shadowRotation = -fab.rotation;
                if (shadowDrawable.rotation != shadowRotation) {
                    shadowDrawable.rotation = shadowRotation;
                    shadowDrawable.invalidateSelf();
                }
            }
            if (fab.borderDrawable != null) {
                final BorderDrawable borderDrawable = fab.borderDrawable;
                final float borderRotation = -fab.rotation;
                if (borderRotation != borderDrawable.rotation) {
                    borderDrawable.rotation = borderRotation;
                    borderDrawable.invalidateSelf();
                }
            }
        }
        return true;
    }

}
