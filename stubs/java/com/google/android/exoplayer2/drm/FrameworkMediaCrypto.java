// Stand-in for ExoPlayer 2.5's FrameworkMediaCrypto (exoplayer-core, not served).
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {

    FrameworkMediaCrypto() {}
}
