// Stand-in for ExoPlayer 1.x's SmoothStreamingManifestParser (exoplayer r1 smoothstreaming, not served): reads the
// duration, the stream indexes (type, name, Url template), their quality levels and chunks (c elements).
package com.google.android.exoplayer.smoothstreaming;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmoothStreamingManifestParser implements UriLoadable.Parser<SmoothStreamingManifest> {

    public SmoothStreamingManifestParser() {}

    @Override
    public SmoothStreamingManifest parse(String connectionUrl, InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        String xml = new String(out.toByteArray(), "UTF-8");
        Matcher root = Pattern.compile("<SmoothStreamingMedia\\b[^>]*>").matcher(xml);
        if (!root.find()) {
            throw new IOException("Not a Smooth Streaming manifest: " + connectionUrl);
        }
        String rootTag = root.group();
        long timescale = attribute(rootTag, "TimeScale") != null ? Long.parseLong(attribute(rootTag, "TimeScale")) : 10000000L;
        List<SmoothStreamingManifest.StreamElement> elements = new ArrayList<>();
        Matcher streams = Pattern.compile("<StreamIndex\\b([^>]*)>(.*?)</StreamIndex>", Pattern.DOTALL).matcher(xml);
        while (streams.find()) {
            String tag = streams.group(1);
            String body = streams.group(2);
            String typeName = attribute(tag, "Type") != null ? attribute(tag, "Type").toLowerCase() : "";
            int type = "audio".equals(typeName) ? SmoothStreamingManifest.StreamElement.TYPE_AUDIO
                    : "video".equals(typeName) ? SmoothStreamingManifest.StreamElement.TYPE_VIDEO
                    : "text".equals(typeName) ? SmoothStreamingManifest.StreamElement.TYPE_TEXT
                    : SmoothStreamingManifest.StreamElement.TYPE_UNKNOWN;
            List<SmoothStreamingManifest.TrackElement> tracks = new ArrayList<>();
            // Only Index and Bitrate are read from each QualityLevel here; the library's parser
            // also reads MaxWidth, MaxHeight, FourCC and CodecPrivateData into the track format.
            Matcher levels = Pattern.compile("<QualityLevel\\b[^>]*>").matcher(body);
            while (levels.find()) {
                String bitrate = attribute(levels.group(), "Bitrate");
                tracks.add(new SmoothStreamingManifest.TrackElement(new Format(attribute(levels.group(), "Index"),
                        typeName, bitrate != null ? Integer.parseInt(bitrate) : 0, attribute(tag, "Language"))));
            }
            List<Long> startTimes = new ArrayList<>();
            long time = 0;
            // The r (repeat count) attribute is ignored here, so each c element stands for exactly
            // one chunk; the library's parser expands repeated chunks.
            Matcher chunks = Pattern.compile("<c\\b[^>]*>").matcher(body);
            while (chunks.find()) {
                String t = attribute(chunks.group(), "t");
                String d = attribute(chunks.group(), "d");
                if (t != null) {
                    time = Long.parseLong(t);
                }
                startTimes.add(time);
                time += d != null ? Long.parseLong(d) : 0;
            }
            String name = attribute(tag, "Name") != null ? attribute(tag, "Name") : typeName;
            String url = attribute(tag, "Url") != null ? attribute(tag, "Url")
                    : "QualityLevels({bitrate})/Fragments(" + name + "={start time})";
            elements.add(new SmoothStreamingManifest.StreamElement(connectionUrl, url, type, name,
                    tracks.toArray(new SmoothStreamingManifest.TrackElement[0]), startTimes));
        }
        String duration = attribute(rootTag, "Duration");
        long durationUs = duration != null ? Long.parseLong(duration) * 1000000L / timescale : -1;
        // Only the live flag, the stream elements and the duration reach the manifest here; the
        // library's parser also reads the Protection header, DVRWindowLength and LookAheadCount.
        return new SmoothStreamingManifest("true".equalsIgnoreCase(attribute(rootTag, "IsLive")),
                elements.toArray(new SmoothStreamingManifest.StreamElement[0]), durationUs);
    }

    private static String attribute(String tag, String name) {
        Matcher matcher = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(tag);
        return matcher.find() ? matcher.group(1) : null;
    }
}
