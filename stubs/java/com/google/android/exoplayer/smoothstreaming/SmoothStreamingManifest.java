// Stand-in for ExoPlayer 1.x's SmoothStreamingManifest (exoplayer r1 smoothstreaming, not served): the stream
// elements with their tracks and chunks, and the duration.
package com.google.android.exoplayer.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer.chunk.Format;

import java.util.List;

public class SmoothStreamingManifest {

    public static final class TrackElement {

        public final Format format;

        public TrackElement(Format format) {
            this.format = format;
        }
    }

    public static final class StreamElement {

        public static final int TYPE_UNKNOWN = -1;
        public static final int TYPE_AUDIO = 0;
        public static final int TYPE_VIDEO = 1;
        public static final int TYPE_TEXT = 2;

        public final int type;

        /** The stream's Name, else its type ("video", "audio", "text"). */
        public final String name;

        public final TrackElement[] tracks;

        public final int chunkCount;

        private final String baseUri;
        private final String chunkTemplate;
        private final List<Long> chunkStartTimes;

        public StreamElement(String baseUri, String chunkTemplate, int type, String name, TrackElement[] tracks,
                List<Long> chunkStartTimes) {
            this.baseUri = baseUri;
            this.chunkTemplate = chunkTemplate;
            this.type = type;
            this.name = name;
            this.tracks = tracks;
            this.chunkStartTimes = chunkStartTimes;
            this.chunkCount = chunkStartTimes.size();
        }

        public Uri buildRequestUri(int track, int chunkIndex) {
            String bitrate = String.valueOf(tracks[track].format.bitrate);
            String startTime = String.valueOf(chunkStartTimes.get(chunkIndex));
            String chunkUrl = chunkTemplate.replace("{bitrate}", bitrate).replace("{Bitrate}", bitrate)
                    .replace("{start time}", startTime).replace("{start_time}", startTime);
            return Uri.parse(java.net.URI.create(baseUri).resolve(chunkUrl).toString());
        }
    }

    public final boolean isLive;

    public final StreamElement[] streamElements;

    public final long durationUs;

    public SmoothStreamingManifest(boolean isLive, StreamElement[] streamElements, long durationUs) {
        this.isLive = isLive;
        this.streamElements = streamElements;
        this.durationUs = durationUs;
    }
}
