// Stand-in for ExoPlayer 2.5's DefaultHttpDataSourceFactory (exoplayer-core, not served).
package com.google.android.exoplayer2.upstream;

/**
 * Unlike ExoPlayer's factory, it offers no timeout, redirect or default-property settings.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private final String userAgent;
    private final TransferListener<? super DataSource> listener;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DefaultHttpDataSource createDataSource() {
        return new DefaultHttpDataSource(userAgent, listener);
    }
}
