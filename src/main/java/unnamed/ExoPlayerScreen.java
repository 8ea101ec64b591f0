package unnamed;

import android.view.Surface;

import org.rajawali3d.materials.textures.StreamingTexture;

/**
 * The video texture of the 360° spheres: a Rajawali StreamingTexture whose surface, once the GL
 * side has made it, becomes the player's video output.
 */
public final class ExoPlayerScreen extends StreamingTexture {

    public ExoPlayerScreen(String textureName, final TextureVideoPlayer player) {
        super(textureName, new ISurfaceListener() {
            @Override
            public void setSurface(Surface surface) {
                player.setVideoSurface(surface);
            }
        });
    }
}
