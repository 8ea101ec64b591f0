package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class TextureVideoPlayer extends anz {

    protected TextureVideoPlayer(any settings, axt source, anp listener) {
        super(settings, source,listener);
    }

    /**
     * A null texture passes a null Surface; any other texture is wrapped in a new Surface.
     */
    public final void setTexture(SurfaceTexture surfaceTexture) {
        p();
        if (null == surfaceTexture) {
            a((Surface) null,true);
        } else {
            a(surfaceTexture != null ? new Surface(surfaceTexture) : null,true);
            i.setSurfaceTextureListener(b);
        }
    }
}
