// Stand-in for ExoPlayer 2.5's DefaultBandwidthMeter (exoplayer-core, not served): bits per second of the last
// finished transfer.
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

/**
 * Unlike ExoPlayer's meter, it keeps no sliding percentile of samples, and each transfer start
 * resets the clock and byte count.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {

    private long bitrateEstimate = NO_ESTIMATE;
    private long startTimeMs;
    private long bytes;

    public DefaultBandwidthMeter() {}

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        startTimeMs = SystemClock.elapsedRealtime();
        bytes = 0;
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        bytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        long elapsedMs = SystemClock.elapsedRealtime() - startTimeMs;
        if (elapsedMs > 0) {
            bitrateEstimate = bytes * 8000 / elapsedMs;
        }
    }
}
