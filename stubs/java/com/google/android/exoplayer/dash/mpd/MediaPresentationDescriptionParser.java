// Stand-in for ExoPlayer 1.x's MediaPresentationDescriptionParser (exoplayer r1 dash, not served): reads the
// MPD's type and duration, its periods, adaptation sets (type from contentType or mimeType) and representations
// (bandwidth, language, BaseURL resolved down from the manifest URL).
package com.google.android.exoplayer.dash.mpd;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaPresentationDescriptionParser implements UriLoadable.Parser<MediaPresentationDescription> {

    public MediaPresentationDescriptionParser() {}

    @Override
    public MediaPresentationDescription parse(String connectionUrl, InputStream inputStream) throws IOException {
        String mpd = read(inputStream);
        // Elements are found with regular expressions over the whole text, not with an XML pull
        // parser as in ExoPlayer. Only unprefixed tag names match, and each Period or
        // AdaptationSet body ends at the first closing tag of its name.
        Matcher root = Pattern.compile("<MPD\\b[^>]*>").matcher(mpd);
        if (!root.find()) {
            throw new IOException("Not a DASH manifest: " + connectionUrl);
        }
        String base = baseUrl(connectionUrl, mpd.substring(root.end(), firstIndex(mpd, root.end(), "<Period")));
        List<Period> periods = new ArrayList<>();
        Matcher periodMatcher = Pattern.compile("<Period\\b([^>]*)>(.*?)</Period>", Pattern.DOTALL).matcher(mpd);
        while (periodMatcher.find()) {
            String periodBody = periodMatcher.group(2);
            String periodBase = baseUrl(base, periodBody.substring(0, firstIndex(periodBody, 0, "<AdaptationSet")));
            List<AdaptationSet> sets = new ArrayList<>();
            Matcher setMatcher = Pattern.compile("<AdaptationSet\\b([^>]*)>(.*?)</AdaptationSet>", Pattern.DOTALL)
                    .matcher(periodBody);
            while (setMatcher.find()) {
                String setTag = setMatcher.group(1);
                String setBody = setMatcher.group(2);
                String setBase = baseUrl(periodBase, setBody.substring(0, firstIndex(setBody, 0, "<Representation")));
                String contentType = attribute(setTag, "contentType");
                String setMimeType = attribute(setTag, "mimeType");
                List<Representation> representations = new ArrayList<>();
                Matcher representationMatcher = Pattern.compile("<Representation\\b([^>]*?)(?:/>|>(.*?)</Representation>)",
                        Pattern.DOTALL).matcher(setBody);
                while (representationMatcher.find()) {
                    String tag = representationMatcher.group(1);
                    String body = representationMatcher.group(2) != null ? representationMatcher.group(2) : "";
                    String mimeType = attribute(tag, "mimeType") != null ? attribute(tag, "mimeType") : setMimeType;
                    if (contentType == null && mimeType != null) {
                        contentType = mimeType.split("/")[0];
                    }
                    String bandwidth = attribute(tag, "bandwidth");
                    Format format = new Format(attribute(tag, "id"), mimeType,
                            bandwidth != null ? Integer.parseInt(bandwidth.trim()) : 0, attribute(setTag, "lang"));
                    // Segment elements (SegmentBase, SegmentList, SegmentTemplate) are not read.
                    // Each representation gets an empty initialization reference, which RangedUri
                    // resolves to the representation's base URL itself.
                    representations.add(new Representation(format, baseUrl(setBase, body), new RangedUri("")));
                }
                int type = "audio".equals(contentType) ? AdaptationSet.TYPE_AUDIO
                        : "video".equals(contentType) ? AdaptationSet.TYPE_VIDEO
                        : "text".equals(contentType) || "application".equals(contentType) ? AdaptationSet.TYPE_TEXT
                        : AdaptationSet.TYPE_UNKNOWN;
                String id = attribute(setTag, "id");
                sets.add(new AdaptationSet(id != null ? Integer.parseInt(id.trim()) : sets.size(), type, representations));
            }
            periods.add(new Period(attribute(periodMatcher.group(1), "id"),
                    Math.max(0, parseXsDuration(attribute(periodMatcher.group(1), "start"))), sets));
        }
        return new MediaPresentationDescription(parseXsDuration(attribute(root.group(), "mediaPresentationDuration")),
                "dynamic".equals(attribute(root.group(), "type")), periods);
    }

    private static String read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    private static int firstIndex(String text, int from, String tag) {
        int index = text.indexOf(tag, from);
        return index < 0 ? text.length() : index;
    }

    /** The base resolved with the first BaseURL element of the text, if there is one. */
    private static String baseUrl(String base, String text) {
        Matcher matcher = Pattern.compile("<BaseURL[^>]*>([^<]*)</BaseURL>").matcher(text);
        return matcher.find() ? URI.create(base).resolve(matcher.group(1).trim()).toString() : base;
    }

    private static String attribute(String tag, String name) {
        Matcher matcher = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(tag);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** xs:duration in milliseconds, or -1. */
    private static long parseXsDuration(String value) {
        if (value == null) {
            return -1;
        }
        // Years and months are not accepted here, and such values give -1, while ExoPlayer's
        // duration parser reads them. Example: PT1H2M3.5S is 3600 + 120 + 3.5 = 3723.5 s, returned
        // as 3723500 ms.
        Matcher matcher = Pattern.compile("^P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?$").matcher(value.trim());
        if (!matcher.matches()) {
            return -1;
        }
        double seconds = (matcher.group(1) != null ? Double.parseDouble(matcher.group(1)) * 86400 : 0)
                + (matcher.group(2) != null ? Double.parseDouble(matcher.group(2)) * 3600 : 0)
                + (matcher.group(3) != null ? Double.parseDouble(matcher.group(3)) * 60 : 0)
                + (matcher.group(4) != null ? Double.parseDouble(matcher.group(4)) : 0);
        return (long) (seconds * 1000);
    }
}
