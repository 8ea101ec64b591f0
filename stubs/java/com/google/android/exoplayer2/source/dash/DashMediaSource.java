// Stand-in for ExoPlayer 2.5's DashMediaSource (exoplayer-dash, not served): reads the MPD's type, durations,
// adaptation sets, representations and ContentProtection elements.
package com.google.android.exoplayer2.source.dash;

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

public class DashMediaSource extends BaseMediaSource {

    public static final long DEFAULT_LIVE_PRESENTATION_DELAY_MS = 30000;

    private final AdaptiveMediaSourceEventListener eventListener;
    private final long livePresentationDelayMs;

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        this(manifestUri, manifestDataSourceFactory, chunkSourceFactory, 3, -1, eventHandler, eventListener);
    }

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DashChunkSource.Factory chunkSourceFactory, int minLoadableRetryCount, long livePresentationDelayMs,
            Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, manifestDataSourceFactory, eventHandler);
        this.eventListener = eventListener;
        this.livePresentationDelayMs = livePresentationDelayMs;
    }

    @Override
    protected Info load(long loadTimeMs) throws IOException {
        String mpd = new String(read(uri, 4 << 20), "UTF-8");
        Matcher root = Pattern.compile("<MPD\\b[^>]*>").matcher(mpd);
        if (!root.find()) {
            throw new IOException("Not a DASH manifest: " + uri);
        }
        String rootTag = root.group();
        boolean dynamic = "dynamic".equals(attribute(rootTag, "type"));

        List<TrackGroup> groups = new ArrayList<>();
        Matcher sets = Pattern.compile("<AdaptationSet\\b([^>]*)>(.*?)</AdaptationSet>", Pattern.DOTALL).matcher(mpd);
        while (sets.find()) {
            String setTag = sets.group(1);
            String body = sets.group(2);
            DrmInitData drmInitData = protection(body);
            String setMimeType = attribute(setTag, "mimeType");
            String contentType = attribute(setTag, "contentType");
            String language = attribute(setTag, "lang");
            List<Format> formats = new ArrayList<>();
            Matcher representations = Pattern.compile("<Representation\\b[^>]*>").matcher(body);
            while (representations.find()) {
                String tag = representations.group();
                String mimeType = attribute(tag, "mimeType") != null ? attribute(tag, "mimeType") : setMimeType;
                String kind = contentType != null ? contentType : mimeType != null ? mimeType.split("/")[0] : "";
                String id = attribute(tag, "id");
                int bitrate = intAttribute(tag, "bandwidth");
                Format format;
                if (kind.startsWith("video")) {
                    format = Format.createVideoContainerFormat(id, mimeType, "video/avc", attribute(tag, "codecs"),
                            bitrate, intAttribute(tag, "width"), intAttribute(tag, "height"), Format.NO_VALUE, null, 0);
                } else if (kind.startsWith("audio")) {
                    format = Format.createAudioContainerFormat(id, mimeType, "audio/mp4a-latm", attribute(tag, "codecs"),
                            bitrate, Format.NO_VALUE, Format.NO_VALUE, null, 0, language);
                } else {
                    format = Format.createTextContainerFormat(id, mimeType, "text/vtt", attribute(tag, "codecs"),
                            bitrate, 0, language);
                }
                formats.add(drmInitData != null ? format.copyWithDrmInitData(drmInitData) : format);
            }
            if (!formats.isEmpty()) {
                groups.add(new TrackGroup(formats.toArray(new Format[0])));
            }
        }

        SinglePeriodTimeline timeline;
        if (dynamic) {
            long depthMs = Math.max(0, parseXsDuration(attribute(rootTag, "timeShiftBufferDepth")));
            long delayMs = livePresentationDelayMs > 0 ? livePresentationDelayMs
                    : parseXsDuration(attribute(rootTag, "suggestedPresentationDelay")) > 0
                    ? parseXsDuration(attribute(rootTag, "suggestedPresentationDelay"))
                    : DEFAULT_LIVE_PRESENTATION_DELAY_MS;
            long windowMs = Math.max(depthMs, delayMs);
            timeline = new SinglePeriodTimeline(loadTimeMs - windowMs, windowMs * 1000, (windowMs - delayMs) * 1000,
                    depthMs > 0, true);
        } else {
            timeline = new SinglePeriodTimeline(
                    Math.max(0, parseXsDuration(attribute(rootTag, "mediaPresentationDuration"))) * 1000, true);
        }
        return new Info(timeline, new TrackGroupArray(groups.toArray(new TrackGroup[0])), mpd);
    }

    /** The adaptation set's ContentProtection elements; the generic mp4protection one only when alone. */
    private static DrmInitData protection(String body) {
        List<String[]> schemes = new ArrayList<>();
        List<String[]> generic = new ArrayList<>();
        Matcher protections = Pattern.compile("<ContentProtection\\b([^>]*?)(?:/>|>(.*?)</ContentProtection>)",
                Pattern.DOTALL).matcher(body);
        while (protections.find()) {
            String scheme = attribute(protections.group(1), "schemeIdUri");
            String payload = null;
            if (protections.group(2) != null) {
                Matcher pssh = Pattern.compile(">([^<]+)<").matcher(protections.group(2));
                payload = pssh.find() ? pssh.group(1) : null;
            }
            if (scheme != null && scheme.toLowerCase().startsWith("urn:uuid:")) {
                schemes.add(new String[]{scheme, payload});
            } else {
                generic.add(new String[]{null, payload});
            }
        }
        return drmInitData(schemes.isEmpty() ? generic : schemes, "video/mp4");
    }

    @Override
    protected void notifyLoadError(IOException error) {
        if (eventListener != null) {
            eventListener.onLoadError(new DataSpec(uri), 4, -1, null, 0, null, 0, 0, 0, 0, 0, error, false);
        }
    }
}
