package unnamed;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.smoothstreaming.SsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * The app's Smooth Streaming source (downloads, 360° player): ExoPlayer's SsMediaSource with the
 * handler and listener before its loading options. Of those, the first two are the retry count of
 * failed loads and the live presentation delay (0: 30 s); the callers pass 0, 0, 0, true, 0, and
 * the last three are not used.
 */
public final class SmoothMediaSource extends SsMediaSource {

    public SmoothMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                             SsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                             AdaptiveMediaSourceEventListener eventListener, int minLoadableRetryCount,
                             long livePresentationDelayMs, int extraOption, boolean extraFlag, int extraOption2) {
        super(manifestUri, manifestDataSourceFactory, chunkSourceFactory, minLoadableRetryCount,
                livePresentationDelayMs, eventHandler, eventListener);
    }
}
