package unnamed;

public final class LocalContentConfig {
    @JsonKey(name = "firstPlaybackMessage")
    public String firstPlaybackMessage;
    @JsonKey(name = "maxLocalContents")
    public int maxLocalContents;

    /**
     * A zero or negative maxLocalContents means there are no local contents.
     */
    public final boolean hasLocalContents() {
        return this.maxLocalContents > 0;
    }
}
