// Stand-in for ExoPlayer 2.5's DefaultLoadControl (exoplayer-core, not served).
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {

    public DefaultLoadControl() {}
}
