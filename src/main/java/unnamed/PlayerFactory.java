package unnamed;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class PlayerFactory {

    public static TextureVideoPlayer create(RenderersFactory settings,TrackSelector mediaSource) {
        // Every created player gets its own new DefaultLoadControl instance as listener.
        DefaultLoadControl listener = new DefaultLoadControl();
        TextureVideoPlayer player = new TextureVideoPlayer(settings,mediaSource, listener);
        return player;
    }

}
