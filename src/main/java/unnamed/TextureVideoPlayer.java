/*
 * SimpleExoPlayer whose video output can be pointed at a SurfaceTexture; PlayerFactory builds it
 * through the protected constructor.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class TextureVideoPlayer extends SimpleExoPlayer {

    protected TextureVideoPlayer(RenderersFactory settings, TrackSelector source, LoadControl listener) {
        super(settings, source,listener);
    }

    public final void setTexture(SurfaceTexture surfaceTexture) {
        // The old surface is cleared first. A null texture leaves the player with no video
        // surface; otherwise a new Surface wraps the texture.
        clearVideoSurface();
        if (null == surfaceTexture) {
            setVideoSurface((Surface) null);
        } else {
            setVideoSurface(surfaceTexture != null ? new Surface(surfaceTexture) : null);
        }
    }
}
