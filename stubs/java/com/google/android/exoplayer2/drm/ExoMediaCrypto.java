// Stand-in for ExoPlayer 2.5's ExoMediaCrypto (exoplayer-core, not served).
package com.google.android.exoplayer2.drm;

public interface ExoMediaCrypto {
}
