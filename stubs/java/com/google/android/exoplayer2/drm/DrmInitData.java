// Stand-in for ExoPlayer 2.5's DrmInitData (exoplayer-core, not served): the protection data a manifest declares.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class DrmInitData {

    public static final class SchemeData {

        /** The scheme, or null when the manifest names none (then it fits any scheme). */
        public final UUID uuid;

        public final String mimeType;

        public final byte[] data;

        public SchemeData(UUID uuid, String mimeType, byte[] data) {
            this.uuid = uuid;
            this.mimeType = mimeType;
            this.data = data;
        }
    }

    private final SchemeData[] schemeDatas;

    public final int schemeDataCount;

    public DrmInitData(SchemeData... schemeDatas) {
        this.schemeDatas = schemeDatas;
        this.schemeDataCount = schemeDatas.length;
    }

    public SchemeData get(UUID uuid) {
        for (SchemeData schemeData : schemeDatas) {
            if (schemeData.uuid == null || schemeData.uuid.equals(uuid)) {
                return schemeData;
            }
        }
        return null;
    }
}
