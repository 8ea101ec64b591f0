// Stand-in for ExoPlayer 2.5's SsMediaSource (exoplayer-smoothstreaming, not served): reads the client manifest's
// duration, live flag and DVR window, stream indexes, quality levels and protection header.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SsMediaSource extends BaseMediaSource {

    public static final long DEFAULT_LIVE_PRESENTATION_DELAY_MS = 30000;

    private final AdaptiveMediaSourceEventListener eventListener;
    private final long livePresentationDelayMs;

    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            SsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        this(manifestUri, manifestDataSourceFactory, chunkSourceFactory, 3, DEFAULT_LIVE_PRESENTATION_DELAY_MS,
                eventHandler, eventListener);
    }

    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            SsChunkSource.Factory chunkSourceFactory, int minLoadableRetryCount, long livePresentationDelayMs,
            Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri.getLastPathSegment() != null && manifestUri.getLastPathSegment().matches("(?i)manifest")
                ? manifestUri : Uri.withAppendedPath(manifestUri, "Manifest"), manifestDataSourceFactory, eventHandler);
        this.eventListener = eventListener;
        this.livePresentationDelayMs = livePresentationDelayMs;
    }

    @Override
    protected Info load(long loadTimeMs) throws IOException {
        String manifest = new String(read(uri, 4 << 20), "UTF-8");
        Matcher root = Pattern.compile("<SmoothStreamingMedia\\b[^>]*>").matcher(manifest);
        if (!root.find()) {
            throw new IOException("Not a Smooth Streaming manifest: " + uri);
        }
        String rootTag = root.group();
        long timescale = intAttribute(rootTag, "TimeScale") > 0 ? intAttribute(rootTag, "TimeScale") : 10000000L;
        boolean live = "true".equalsIgnoreCase(attribute(rootTag, "IsLive"));

        DrmInitData drmInitData = null;
        Matcher header = Pattern.compile("<ProtectionHeader\\b([^>]*)>([^<]*)</ProtectionHeader>").matcher(manifest);
        if (header.find()) {
            List<String[]> schemes = new ArrayList<>();
            schemes.add(new String[]{attribute(header.group(1), "SystemID"), header.group(2)});
            drmInitData = drmInitData(schemes, "video/mp4");
        }

        List<TrackGroup> groups = new ArrayList<>();
        Matcher streams = Pattern.compile("<StreamIndex\\b([^>]*)>(.*?)</StreamIndex>", Pattern.DOTALL).matcher(manifest);
        while (streams.find()) {
            String streamTag = streams.group(1);
            String type = attribute(streamTag, "Type") != null ? attribute(streamTag, "Type").toLowerCase() : "";
            String language = attribute(streamTag, "Language");
            List<Format> formats = new ArrayList<>();
            Matcher levels = Pattern.compile("<QualityLevel\\b[^>]*>").matcher(streams.group(2));
            while (levels.find()) {
                String tag = levels.group();
                String id = attribute(tag, "Index");
                int bitrate = intAttribute(tag, "Bitrate");
                Format format;
                if (type.equals("video")) {
                    format = Format.createVideoContainerFormat(id, "video/mp4", "video/avc", attribute(tag, "FourCC"),
                            bitrate, intAttribute(tag, "MaxWidth"), intAttribute(tag, "MaxHeight"), Format.NO_VALUE,
                            null, 0);
                } else if (type.equals("audio")) {
                    format = Format.createAudioContainerFormat(id, "audio/mp4", "audio/mp4a-latm",
                            attribute(tag, "FourCC"), bitrate, Format.NO_VALUE, Format.NO_VALUE, null, 0, language);
                } else {
                    format = Format.createTextContainerFormat(id, "application/mp4", "application/ttml+xml",
                            attribute(tag, "FourCC"), bitrate, 0, language);
                }
                formats.add(drmInitData != null ? format.copyWithDrmInitData(drmInitData) : format);
            }
            if (!formats.isEmpty()) {
                groups.add(new TrackGroup(formats.toArray(new Format[0])));
            }
        }

        SinglePeriodTimeline timeline;
        if (live) {
            String window = attribute(rootTag, "DVRWindowLength");
            long depthMs = window != null ? Long.parseLong(window.trim()) * 1000 / timescale : 0;
            long delayMs = livePresentationDelayMs > 0 ? livePresentationDelayMs : DEFAULT_LIVE_PRESENTATION_DELAY_MS;
            long windowMs = Math.max(depthMs, delayMs);
            timeline = new SinglePeriodTimeline(loadTimeMs - windowMs, windowMs * 1000, (windowMs - delayMs) * 1000,
                    depthMs > 0, true);
        } else {
            String duration = attribute(rootTag, "Duration");
            long durationMs = duration != null ? Long.parseLong(duration.trim()) * 1000 / timescale : 0;
            timeline = new SinglePeriodTimeline(durationMs * 1000, true);
        }
        return new Info(timeline, new TrackGroupArray(groups.toArray(new TrackGroup[0])), manifest);
    }

    @Override
    protected void notifyLoadError(IOException error) {
        if (eventListener != null) {
            eventListener.onLoadError(new DataSpec(uri), 4, -1, null, 0, null, 0, 0, 0, 0, 0, error, false);
        }
    }
}
