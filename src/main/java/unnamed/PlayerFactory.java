package unnamed;

public final class PlayerFactory {

    public static TextureVideoPlayer create(any settings,axt mediaSource) {
        // Every created player gets its own new ane instance as listener.
        ane listener = new ane();
        TextureVideoPlayer player = new TextureVideoPlayer(settings,mediaSource, listener);
        return player;
    }

}
