package unnamed;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.dash.DashChunkSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * The app's DASH source (downloads, 360° player): ExoPlayer's DashMediaSource with the handler and
 * listener before its loading options. Of those, the first two are the retry count of failed loads
 * and the live presentation delay (0: the manifest's, else 30 s); the callers pass 0 for all three,
 * and the third is not used.
 */
public final class DashMediaSource extends com.google.android.exoplayer2.source.dash.DashMediaSource {

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                           DashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                           AdaptiveMediaSourceEventListener eventListener, int minLoadableRetryCount,
                           long livePresentationDelayMs, int extraOption) {
        super(manifestUri, manifestDataSourceFactory, chunkSourceFactory, minLoadableRetryCount,
                livePresentationDelayMs, eventHandler, eventListener);
    }
}
