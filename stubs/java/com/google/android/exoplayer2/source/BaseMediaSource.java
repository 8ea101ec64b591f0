// Part of the ExoPlayer 2.5 stand-in (exoplayer-core, not served): what the stand-in sources share. A source reads
// its manifest (or the head of its file) once, on a worker thread, through the DataSource the app gave it, and
// reports the window and tracks it found; a failed read is kept for maybeThrowSourceInfoRefreshError and reported to
// the source's event listener. Nothing is decoded.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseMediaSource implements MediaSource {

    /** What a source found in its manifest. */
    protected static final class Info {

        final Timeline timeline;
        final TrackGroupArray trackGroups;
        final Object manifest;

        public Info(Timeline timeline, TrackGroupArray trackGroups, Object manifest) {
            this.timeline = timeline;
            this.trackGroups = trackGroups;
            this.manifest = manifest;
        }
    }

    protected final Uri uri;
    protected final DataSource.Factory dataSourceFactory;
    protected final Handler eventHandler;
    private volatile IOException error;
    private volatile boolean released;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;

    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
    }

    @Override
    public final void prepareSource(ExoPlayer player, boolean isTopLevelSource, final Listener listener) {
        released = false;
        error = null;
        final Handler playerHandler = new Handler(Looper.myLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Timeline, tracks and duration all come from this single read and nothing is
                    // reloaded later, whereas the real DASH and HLS sources refresh a live
                    // manifest.
                    final Info info = load(System.currentTimeMillis());
                    playerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released) {
                                trackGroups = info.trackGroups;
                                listener.onSourceInfoRefreshed(BaseMediaSource.this, info.timeline, info.manifest);
                            }
                        }
                    });
                } catch (final IOException e) {
                    if (released) {
                        return;
                    }
                    error = e;
                    if (eventHandler != null) {
                        eventHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyLoadError(e);
                            }
                        });
                    }
                }
            }
        }, "MediaSource").start();
    }

    @Override
    public final void maybeThrowSourceInfoRefreshError() throws IOException {
        // Any failed read is rethrown here, for ExtractorMediaSource too; the real
        // ExtractorMediaSource throws nothing here and reports file errors from its media period.
        if (error != null) {
            throw error;
        }
    }

    @Override
    public final TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    @Override
    public final void releaseSource() {
        // Only a flag is set: a read already running goes on and its result is dropped, whereas
        // the real adaptive sources release their manifest loaders.
        released = true;
    }

    /** Reads the manifest and builds what the player needs; runs on the loading thread. */
    protected abstract Info load(long loadTimeMs) throws IOException;

    /** Tells the source's event listener, on the event handler's thread. */
    protected abstract void notifyLoadError(IOException error);

    protected final byte[] read(Uri uri, int maxBytes) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            dataSource.open(new DataSpec(uri));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int read;
            while (out.size() < maxBytes && (read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            dataSource.close();
        }
    }

    // --- small text helpers for the manifest readers ---

    protected static String attribute(String tag, String name) {
        Matcher matcher = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(tag);
        return matcher.find() ? matcher.group(1) : null;
    }

    protected static int intAttribute(String tag, String name) {
        String value = attribute(tag, name);
        try {
            return value != null ? Integer.parseInt(value.trim()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** xs:duration ("PT1H2M3.5S", "P1DT2H") in milliseconds, or -1. */
    protected static long parseXsDuration(String value) {
        if (value == null) {
            return -1;
        }
        Matcher matcher = Pattern.compile("^(-)?P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?"
                + "(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?$").matcher(value.trim());
        if (!matcher.matches()) {
            return -1;
        }
        double seconds = 0;
        seconds += matcher.group(2) != null ? Double.parseDouble(matcher.group(2)) * 31556908 : 0;
        seconds += matcher.group(3) != null ? Double.parseDouble(matcher.group(3)) * 2629739 : 0;
        seconds += matcher.group(4) != null ? Double.parseDouble(matcher.group(4)) * 86400 : 0;
        seconds += matcher.group(5) != null ? Double.parseDouble(matcher.group(5)) * 3600 : 0;
        seconds += matcher.group(6) != null ? Double.parseDouble(matcher.group(6)) * 60 : 0;
        seconds += matcher.group(7) != null ? Double.parseDouble(matcher.group(7)) : 0;
        return (long) (seconds * 1000);
    }

    /** A scheme UUID from "urn:uuid:…", "…-…" or a known key format name, else null. */
    protected static UUID schemeUuid(String value) {
        if (value == null) {
            return null;
        }
        String lower = value.toLowerCase();
        if (lower.contains("playready")) {
            return C.PLAYREADY_UUID;
        }
        if (lower.contains("widevine")) {
            return C.WIDEVINE_UUID;
        }
        Matcher matcher = Pattern.compile("([0-9a-f]{8}-?[0-9a-f]{4}-?[0-9a-f]{4}-?[0-9a-f]{4}-?[0-9a-f]{12})")
                .matcher(lower);
        if (!matcher.find()) {
            return null;
        }
        String hex = matcher.group(1).replace("-", "");
        return new UUID(Long.parseUnsignedLong(hex.substring(0, 16), 16), Long.parseUnsignedLong(hex.substring(16), 16));
    }

    /** Builds the init data from (scheme text, payload) pairs; a pair without scheme fits any scheme. */
    protected static DrmInitData drmInitData(List<String[]> schemes, String mimeType) {
        if (schemes.isEmpty()) {
            return null;
        }
        List<DrmInitData.SchemeData> datas = new ArrayList<>();
        for (String[] scheme : schemes) {
            byte[] data;
            try {
                data = scheme[1] != null ? Base64.decode(scheme[1].trim(), Base64.DEFAULT) : new byte[0];
            } catch (IllegalArgumentException e) {
                data = scheme[1].getBytes();
            }
            datas.add(new DrmInitData.SchemeData(schemeUuid(scheme[0]), mimeType, data));
        }
        return new DrmInitData(datas.toArray(new DrmInitData.SchemeData[0]));
    }
}
