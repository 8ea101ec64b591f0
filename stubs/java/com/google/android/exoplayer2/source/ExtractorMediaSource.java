// Stand-in for ExoPlayer 2.5's ExtractorMediaSource (exoplayer-core, not served): a progressive file. Its duration
// is read from an MP4 header (mvhd) in the first 4 MB; a file without one counts as 60 s long.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

public final class ExtractorMediaSource extends BaseMediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    static final long DEFAULT_DURATION_MS = 60000;

    private final EventListener eventListener;

    /**
     * extractorsFactory is neither kept nor used; the real source uses it to pick an extractor for
     * the file.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
            Handler eventHandler, EventListener eventListener) {
        super(uri, dataSourceFactory, eventHandler);
        this.eventListener = eventListener;
    }

    @Override
    protected Info load(long loadTimeMs) throws IOException {
        // The timeline waits for this read; the real source reports one of unknown duration at
        // once and learns the duration from its extractor.
        byte[] head = read(uri, 4 << 20);
        long durationMs = mp4DurationMs(head);
        if (durationMs <= 0) {
            durationMs = DEFAULT_DURATION_MS;
        }
        String path = Util.toLowerInvariant(uri.getPath() != null ? uri.getPath() : "");
        Format audio = Format.createAudioContainerFormat("1", null, "audio/mp4a-latm", null, Format.NO_VALUE,
                2, 48000, null, 0, null);
        // Tracks are guessed from the path's extension, not found in the media as the real source
        // does.
        TrackGroupArray groups = path.endsWith(".mp3") || path.endsWith(".aac") || path.endsWith(".m4a")
                ? new TrackGroupArray(new TrackGroup(audio))
                : new TrackGroupArray(new TrackGroup(Format.createVideoContainerFormat("0", null, "video/avc", null,
                        Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null, 0)),
                        new TrackGroup(audio));
        return new Info(new SinglePeriodTimeline(durationMs * 1000, true), groups, null);
    }

    @Override
    protected void notifyLoadError(IOException error) {
        if (eventListener != null) {
            eventListener.onLoadError(error);
        }
    }

    /** The movie duration of an MP4 file's moov/mvhd box, or -1. */
    static long mp4DurationMs(byte[] data) {
        return findMvhd(data, 0, data.length);
    }

    private static long findMvhd(byte[] data, int start, int end) {
        int position = start;
        while (position + 8 <= end) {
            long size = readUnsigned(data, position, 4);
            String type = new String(data, position + 4, 4);
            int headerSize = 8;
            if (size == 1 && position + 16 <= end) {
                size = readUnsigned(data, position + 8, 8);
                headerSize = 16;
            } else if (size == 0) {
                size = end - position;
            }
            if (size < headerSize) {
                return -1;
            }
            int boxEnd = (int) Math.min(end, position + size);
            if ("moov".equals(type)) {
                return findMvhd(data, position + headerSize, boxEnd);
            }
            if ("mvhd".equals(type)) {
                int p = position + headerSize;
                if (p + 32 > end) {
                    return -1;
                }
                int version = data[p] & 0xFF;
                long timescale = version == 1 ? readUnsigned(data, p + 20, 4) : readUnsigned(data, p + 12, 4);
                long duration = version == 1 ? readUnsigned(data, p + 24, 8) : readUnsigned(data, p + 16, 4);
                return timescale > 0 ? duration * 1000 / timescale : -1;
            }
            position += (int) size;
        }
        return -1;
    }

    private static long readUnsigned(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }
}
