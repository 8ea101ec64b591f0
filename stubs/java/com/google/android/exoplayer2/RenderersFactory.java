// Stand-in for ExoPlayer 2.5's RenderersFactory (exoplayer-core, not served).
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
