// Stand-in for ExoPlayer 2.5's DefaultExtractorsFactory (exoplayer-core, not served).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {

    public DefaultExtractorsFactory() {}
}
