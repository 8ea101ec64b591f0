// Stand-in for ExoPlayer 2.5's TextRenderer (exoplayer-core, not served): its output interface; the stand-in
// renders no text.
package com.google.android.exoplayer2.text;

public final class TextRenderer {

    public interface Output {
    }

    private TextRenderer() {}
}
