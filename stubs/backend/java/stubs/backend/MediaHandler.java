// Part of the stand-in for the app's web services: the media the players play (progressive files, HLS, DASH and
// Smooth Streaming manifests), described in data/media.json. Only headers and manifests are served: the stand-in
// player reads nothing else.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /media/{name}.mp4, /media/{name}.m3u8 (and its variants /media/{name}/{bitrate}.m3u8),
 * /media/{name}.mpd, /media/{name}.ism/Manifest. A medium has "durationMs", or "live" with "windowMs" (a
 * window ending now); "bitrates" (video), "audio" (languages) and "drm" ("widevine", "playready", or "cenc" for
 * both; Smooth Streaming declares PlayReady). 404 for a name that isn't in media.json. A .mp4 answers a byte
 * range request with that range.
 */
final class MediaHandler extends Handler {

    private static final String WIDEVINE = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";
    private static final String PLAYREADY = "9a04f079-9840-4286-ab92-e65be0885f95";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    MediaHandler(BackendServer backend) {
        super(backend);
    }

    @Override
    String path() {
        return "/media";
    }

    @Override
    void serve(Request request) throws IOException {
        String first = request.segment(0);
        String second = request.segment(1);
        if (first == null) {
            request.error(404, "Page introuvable", "No media at this address");
            return;
        }
        if (first.endsWith(".ism") && "Manifest".equalsIgnoreCase(second)) {
            JsonObject media = media(first.substring(0, first.length() - 4));
            if (media != null) {
                request.send(200, "text/xml; charset=utf-8", smooth(media).getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else if (second != null && second.endsWith(".m3u8")) {
            JsonObject media = media(first);
            if (media != null) {
                request.send(200, "application/x-mpegURL", hlsMedia(media).getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else if (second == null && first.endsWith(".m3u8")) {
            String name = first.substring(0, first.length() - 5);
            JsonObject media = media(name);
            if (media != null) {
                request.send(200, "application/x-mpegURL", hlsMaster(name, media).getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else if (second == null && first.endsWith(".mpd")) {
            JsonObject media = media(first.substring(0, first.length() - 4));
            if (media != null) {
                request.send(200, "application/dash+xml", dash(media).getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else if (second == null && first.endsWith(".mp4")) {
            JsonObject media = media(first.substring(0, first.length() - 4));
            if (media != null && !live(media)) {
                sendFile(request, "video/mp4", mp4(media.get("durationMs").getAsLong()));
                return;
            }
        }
        request.error(404, "Page introuvable", "No media at this address");
    }

    /**
     * The whole file, or the part a "Range: bytes=FIRST-[LAST]" header asks for (206 with Content-Range, as a CDN
     * answers: downloaders take the file's size from it).
     */
    private static void sendFile(Request request, String contentType, byte[] file) throws IOException {
        Matcher range = RANGE.matcher(request.header("Range") != null ? request.header("Range") : "");
        if (range.matches() && Long.parseLong(range.group(1)) < file.length) {
            int first = (int) Long.parseLong(range.group(1));
            int last = range.group(2).isEmpty() ? file.length - 1
                    : (int) Math.min(Long.parseLong(range.group(2)), file.length - 1);
            request.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            request.exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + file.length);
            request.send(206, contentType, Arrays.copyOfRange(file, first, last + 1));
        } else {
            request.send(200, contentType, file);
        }
    }

    private JsonObject media(String name) {
        JsonObject all = backend.data.object("media.json");
        JsonElement media = all != null ? all.getAsJsonObject("media").get(name) : null;
        return media != null && media.isJsonObject() ? media.getAsJsonObject() : null;
    }

    private static boolean live(JsonObject media) {
        return media.has("live") && media.get("live").getAsBoolean();
    }

    private static JsonArray list(JsonObject media, String key) {
        return media.has(key) ? media.getAsJsonArray(key) : new JsonArray();
    }

    /** The DRM systems the medium declares: "widevine", "playready", or "cenc" for both; none when clear. */
    private static String[] systems(JsonObject media) {
        String drm = media.has("drm") ? media.get("drm").getAsString() : "";
        return "cenc".equals(drm) ? new String[]{WIDEVINE, PLAYREADY} : "widevine".equals(drm) ? new String[]{WIDEVINE}
                : "playready".equals(drm) ? new String[]{PLAYREADY} : new String[0];
    }

    private static String seconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    /** ftyp, then moov holding an mvhd (version 0, timescale 1000) with the duration. */
    private static byte[] mp4(long durationMs) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, 20);
        out.write("ftypisom".getBytes(StandardCharsets.US_ASCII), 0, 8);
        writeInt(out, 512);
        out.write("isom".getBytes(StandardCharsets.US_ASCII), 0, 4);
        writeInt(out, 8 + 108);
        out.write("moov".getBytes(StandardCharsets.US_ASCII), 0, 4);
        writeInt(out, 108);
        out.write("mvhd".getBytes(StandardCharsets.US_ASCII), 0, 4);
        writeInt(out, 0); // version and flags
        writeInt(out, 0); // creation time
        writeInt(out, 0); // modification time
        writeInt(out, 1000); // timescale
        writeInt(out, (int) durationMs);
        writeInt(out, 0x00010000); // rate
        out.write(new byte[]{1, 0}, 0, 2); // volume
        out.write(new byte[10], 0, 10);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int value : matrix) {
            writeInt(out, value);
        }
        out.write(new byte[24], 0, 24);
        writeInt(out, 2); // next track id
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static String hlsMaster(String name, JsonObject media) {
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:4\n");
        for (String system : systems(media)) {
            m3u8.append("#EXT-X-SESSION-KEY:METHOD=SAMPLE-AES,URI=\"data:text/plain;base64,AAAAAA==\",KEYFORMAT=\"urn:uuid:")
                    .append(system).append("\"\n");
        }
        for (JsonElement language : list(media, "audio")) {
            m3u8.append("#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"audio\",LANGUAGE=\"").append(language.getAsString())
                    .append("\",NAME=\"").append(language.getAsString()).append("\"\n");
        }
        for (JsonElement bitrate : list(media, "bitrates")) {
            int height = bitrate.getAsInt() >= 2000000 ? 720 : bitrate.getAsInt() >= 800000 ? 480 : 288;
            m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(bitrate.getAsInt()).append(",RESOLUTION=")
                    .append(height * 16 / 9).append('x').append(height).append(",AUDIO=\"audio\"\n")
                    .append(name).append('/').append(bitrate.getAsInt()).append(".m3u8\n");
        }
        return m3u8.toString();
    }

    /** Segments of 10 s (or "segmentMs"); a live playlist lists its window ending now and has no end tag. */
    private static String hlsMedia(JsonObject media) {
        long segmentMs = media.has("segmentMs") ? media.get("segmentMs").getAsLong() : 10000;
        long totalMs = live(media) ? media.get("windowMs").getAsLong() : media.get("durationMs").getAsLong();
        long first = live(media) ? (System.currentTimeMillis() - totalMs) / segmentMs : 0;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:4\n#EXT-X-TARGETDURATION:")
                .append((segmentMs + 999) / 1000).append("\n#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        long done = 0;
        for (long i = first; done < totalMs; i++) {
            long length = Math.min(segmentMs, totalMs - done);
            m3u8.append("#EXTINF:").append(seconds(length)).append(",\nsegment-").append(i).append(".ts\n");
            done += length;
        }
        if (!live(media)) {
            m3u8.append("#EXT-X-ENDLIST\n");
        }
        return m3u8.toString();
    }

    private static String dash(JsonObject media) {
        String protection = systems(media).length == 0 ? ""
                : "      <ContentProtection schemeIdUri=\"urn:mpeg:dash:mp4protection:2011\" value=\"cenc\"/>\n";
        for (String system : systems(media)) {
            protection += "      <ContentProtection schemeIdUri=\"urn:uuid:" + system
                    + "\"><cenc:pssh>AAAAAA==</cenc:pssh></ContentProtection>\n";
        }
        StringBuilder mpd = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" ");
        if (live(media)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            mpd.append("type=\"dynamic\" availabilityStartTime=\"").append(format.format(new Date(0)))
                    .append("\" timeShiftBufferDepth=\"PT").append(seconds(media.get("windowMs").getAsLong()))
                    .append("S\" minimumUpdatePeriod=\"PT10S\"");
        } else {
            mpd.append("type=\"static\" mediaPresentationDuration=\"PT")
                    .append(seconds(media.get("durationMs").getAsLong())).append("S\"");
        }
        mpd.append(" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\">\n  <Period id=\"0\" start=\"PT0S\">\n");
        mpd.append("    <AdaptationSet contentType=\"video\" mimeType=\"video/mp4\" segmentAlignment=\"true\">\n").append(protection);
        for (JsonElement bitrate : list(media, "bitrates")) {
            int height = bitrate.getAsInt() >= 2000000 ? 720 : bitrate.getAsInt() >= 800000 ? 480 : 288;
            mpd.append("      <Representation id=\"v").append(bitrate.getAsInt()).append("\" bandwidth=\"")
                    .append(bitrate.getAsInt()).append("\" width=\"").append(height * 16 / 9).append("\" height=\"")
                    .append(height).append("\" codecs=\"avc1.4d401f\"/>\n");
        }
        mpd.append("    </AdaptationSet>\n");
        for (JsonElement language : list(media, "audio")) {
            mpd.append("    <AdaptationSet contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"").append(language.getAsString())
                    .append("\">\n").append(protection).append("      <Representation id=\"a-").append(language.getAsString())
                    .append("\" bandwidth=\"128000\" codecs=\"mp4a.40.2\"/>\n    </AdaptationSet>\n");
        }
        mpd.append("  </Period>\n</MPD>\n");
        return mpd.toString();
    }

    private static String smooth(JsonObject media) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" TimeScale=\"10000000\" ");
        if (live(media)) {
            xml.append("Duration=\"0\" IsLive=\"TRUE\" DVRWindowLength=\"").append(media.get("windowMs").getAsLong() * 10000).append('"');
        } else {
            xml.append("Duration=\"").append(media.get("durationMs").getAsLong() * 10000).append('"');
        }
        xml.append(">\n");
        xml.append("  <StreamIndex Type=\"video\" Name=\"video\" QualityLevels=\"").append(list(media, "bitrates").size()).append("\">\n");
        int index = 0;
        for (JsonElement bitrate : list(media, "bitrates")) {
            int height = bitrate.getAsInt() >= 2000000 ? 720 : bitrate.getAsInt() >= 800000 ? 480 : 288;
            xml.append("    <QualityLevel Index=\"").append(index++).append("\" Bitrate=\"").append(bitrate.getAsInt())
                    .append("\" FourCC=\"H264\" MaxWidth=\"").append(height * 16 / 9).append("\" MaxHeight=\"").append(height).append("\"/>\n");
        }
        xml.append("  </StreamIndex>\n");
        for (JsonElement language : list(media, "audio")) {
            xml.append("  <StreamIndex Type=\"audio\" Name=\"audio_").append(language.getAsString()).append("\" Language=\"")
                    .append(language.getAsString()).append("\" QualityLevels=\"1\">\n")
                    .append("    <QualityLevel Index=\"0\" Bitrate=\"128000\" FourCC=\"AACL\"/>\n  </StreamIndex>\n");
        }
        if (systems(media).length > 0) {
            // Smooth Streaming carries the PlayReady header.
            xml.append("  <Protection>\n    <ProtectionHeader SystemID=\"").append(PLAYREADY)
                    .append("\">AAAAAA==</ProtectionHeader>\n  </Protection>\n");
        }
        xml.append("</SmoothStreamingMedia>\n");
        return xml.toString();
    }
}
