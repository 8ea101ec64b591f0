// Stand-in for ExoPlayer 2.5's HlsMediaSource (exoplayer-hls, not served): reads the master playlist (variants,
// audio and subtitle renditions, session keys) and the first media playlist (segment durations, end tag, keys).
package com.google.android.exoplayer2.source.hls;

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

public final class HlsMediaSource extends BaseMediaSource {

    private final AdaptiveMediaSourceEventListener eventListener;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, dataSourceFactory, eventHandler);
        this.eventListener = eventListener;
    }

    @Override
    protected Info load(long loadTimeMs) throws IOException {
        String playlist = new String(read(uri, 1 << 20), "UTF-8");
        if (!playlist.trim().startsWith("#EXTM3U")) {
            throw new IOException("Input does not start with the #EXTM3U header: " + uri);
        }
        String[] lines = playlist.split("\r?\n");
        List<String[]> keys = new ArrayList<>();
        List<Format> variants = new ArrayList<>();
        List<TrackGroup> renditions = new ArrayList<>();
        String mediaPlaylist = playlist;
        Uri firstVariant = null;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                String resolution = value(line, "RESOLUTION");
                int width = Format.NO_VALUE;
                int height = Format.NO_VALUE;
                if (resolution != null && resolution.contains("x")) {
                    width = Integer.parseInt(resolution.split("x")[0]);
                    height = Integer.parseInt(resolution.split("x")[1]);
                }
                String bandwidth = value(line, "BANDWIDTH");
                variants.add(Format.createVideoContainerFormat(String.valueOf(variants.size()), "application/x-mpegURL",
                        "video/avc", value(line, "CODECS"), bandwidth != null ? Integer.parseInt(bandwidth) : Format.NO_VALUE,
                        width, height, Format.NO_VALUE, null, 0));
                for (int j = i + 1; j < lines.length && firstVariant == null; j++) {
                    if (!lines[j].trim().isEmpty() && !lines[j].trim().startsWith("#")) {
                        firstVariant = Uri.parse(resolve(uri, lines[j].trim()));
                    }
                }
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                String type = value(line, "TYPE");
                String id = value(line, "NAME");
                if ("AUDIO".equals(type)) {
                    renditions.add(new TrackGroup(Format.createAudioContainerFormat(id, "application/x-mpegURL",
                            "audio/mp4a-latm", null, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null, 0,
                            value(line, "LANGUAGE"))));
                } else if ("SUBTITLES".equals(type)) {
                    renditions.add(new TrackGroup(Format.createTextContainerFormat(id, "application/x-mpegURL",
                            "text/vtt", null, Format.NO_VALUE, 0, value(line, "LANGUAGE"))));
                }
            } else if (line.startsWith("#EXT-X-SESSION-KEY:")) {
                addKey(keys, line);
            }
        }
        if (firstVariant != null) {
            mediaPlaylist = new String(read(firstVariant, 1 << 20), "UTF-8");
        }

        double durationS = 0;
        double targetDurationS = 0;
        boolean ended = false;
        for (String raw : mediaPlaylist.split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("#EXTINF:")) {
                durationS += Double.parseDouble(line.substring(8).split(",")[0].trim());
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                targetDurationS = Double.parseDouble(line.substring(22).trim());
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (line.startsWith("#EXT-X-KEY:")) {
                addKey(keys, line);
            }
        }

        DrmInitData drmInitData = drmInitData(keys, "video/mp4");
        List<TrackGroup> groups = new ArrayList<>();
        if (variants.isEmpty()) {
            variants.add(Format.createVideoContainerFormat("0", "application/x-mpegURL", "video/avc", null,
                    Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null, 0));
        }
        groups.add(withDrm(new TrackGroup(variants.toArray(new Format[0])), drmInitData));
        boolean hasAudio = false;
        for (TrackGroup rendition : renditions) {
            hasAudio |= rendition.getFormat(0).sampleMimeType.startsWith("audio/");
            groups.add(withDrm(rendition, drmInitData));
        }
        if (!hasAudio) {
            groups.add(withDrm(new TrackGroup(Format.createAudioContainerFormat("audio", "application/x-mpegURL",
                    "audio/mp4a-latm", null, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null, 0, null)),
                    drmInitData));
        }

        long durationMs = (long) (durationS * 1000);
        SinglePeriodTimeline timeline;
        if (ended) {
            timeline = new SinglePeriodTimeline(durationMs * 1000, true);
        } else {
            // A live playlist: the window is the listed segments; playback starts three target durations from its end.
            long delayMs = Math.min(durationMs, (long) (targetDurationS * 3000));
            timeline = new SinglePeriodTimeline(loadTimeMs - durationMs, durationMs * 1000,
                    (durationMs - delayMs) * 1000, durationMs > 0, true);
        }
        return new Info(timeline, new TrackGroupArray(groups.toArray(new TrackGroup[0])), playlist);
    }

    private static TrackGroup withDrm(TrackGroup group, DrmInitData drmInitData) {
        if (drmInitData == null) {
            return group;
        }
        Format[] formats = new Format[group.length];
        for (int i = 0; i < formats.length; i++) {
            formats[i] = group.getFormat(i).copyWithDrmInitData(drmInitData);
        }
        return new TrackGroup(formats);
    }

    /** A key tag counts as DRM unless its method is NONE or AES-128 (those the source decrypts itself). */
    private static void addKey(List<String[]> keys, String line) {
        String method = value(line, "METHOD");
        if (method == null || "NONE".equals(method) || "AES-128".equals(method)) {
            return;
        }
        String keyUri = value(line, "URI");
        String payload = keyUri != null && keyUri.startsWith("data:") && keyUri.contains(",")
                ? keyUri.substring(keyUri.indexOf(',') + 1) : null;
        keys.add(new String[]{value(line, "KEYFORMAT"), payload});
    }

    private static String value(String line, String name) {
        Matcher matcher = Pattern.compile("(?:^|[:,])" + name + "=(\"[^\"]*\"|[^,]*)").matcher(line);
        if (!matcher.find()) {
            return null;
        }
        String value = matcher.group(1);
        return value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
    }

    private static String resolve(Uri base, String reference) {
        if (reference.contains("://")) {
            return reference;
        }
        return java.net.URI.create(base.toString()).resolve(reference).toString();
    }

    @Override
    protected void notifyLoadError(IOException error) {
        if (eventListener != null) {
            eventListener.onLoadError(new DataSpec(uri), 4, -1, null, 0, null, 0, 0, 0, 0, 0, error, false);
        }
    }
}
