// Stand-in for ExoPlayer 2.5's LoadControl (exoplayer-core, not served): the stand-in player buffers nothing.
package com.google.android.exoplayer2;

public interface LoadControl {
}
