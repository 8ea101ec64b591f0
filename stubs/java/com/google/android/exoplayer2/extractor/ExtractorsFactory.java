// Stand-in for ExoPlayer 2.5's ExtractorsFactory (exoplayer-core, not served).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
