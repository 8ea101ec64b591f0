// Stand-in for ExoPlayer 2.5's Format (exoplayer-core, not served): the fields the app reads.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmInitData;

import java.util.List;

public final class Format {

    public static final int NO_VALUE = -1;

    public final String id;

    public final int bitrate;

    public final String containerMimeType;

    public final String sampleMimeType;

    public final String codecs;

    public final int width;

    public final int height;

    public final String language;

    public final DrmInitData drmInitData;

    public static Format createVideoContainerFormat(String id, String containerMimeType, String sampleMimeType,
            String codecs, int bitrate, int width, int height, float frameRate, List<byte[]> initializationData,
            int selectionFlags) {
        // frameRate, initializationData and selectionFlags are dropped here; the library's Format
        // keeps each of them as a field.
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, width, height, null, null);
    }

    public static Format createAudioContainerFormat(String id, String containerMimeType, String sampleMimeType,
            String codecs, int bitrate, int channelCount, int sampleRate, List<byte[]> initializationData,
            int selectionFlags, String language) {
        // channelCount, sampleRate, initializationData and selectionFlags are dropped here, though
        // the library's Format keeps them.
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, NO_VALUE, NO_VALUE, language, null);
    }

    public static Format createTextContainerFormat(String id, String containerMimeType, String sampleMimeType,
            String codecs, int bitrate, int selectionFlags, String language) {
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, NO_VALUE, NO_VALUE, language, null);
    }

    private Format(String id, String containerMimeType, String sampleMimeType, String codecs, int bitrate, int width,
            int height, String language, DrmInitData drmInitData) {
        this.id = id;
        this.containerMimeType = containerMimeType;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
        this.drmInitData = drmInitData;
    }

    public Format copyWithDrmInitData(DrmInitData drmInitData) {
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, width, height, language, drmInitData);
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + containerMimeType + ", " + sampleMimeType + ", " + bitrate + ", " + language
                + ", [" + width + ", " + height + "])";
    }
}
