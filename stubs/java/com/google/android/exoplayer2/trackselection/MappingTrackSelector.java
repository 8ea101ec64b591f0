// Stand-in for ExoPlayer 2.5's MappingTrackSelector (exoplayer-core, not served): maps each group to the first
// renderer of its track type, keeps per-renderer overrides, and lets the subclass pick the rest. Every format
// counts as handled (4).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MappingTrackSelector extends TrackSelector {

    public static final class SelectionOverride {

        public final TrackSelection.Factory factory;

        public final int groupIndex;

        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    public static final class MappedTrackInfo {

        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 2;

        public final int length;

        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(TrackGroupArray[] trackGroups) {
            this.trackGroups = trackGroups;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return 4;
        }

        public int getRendererSupport(int rendererIndex) {
            return RENDERER_SUPPORT_PLAYABLE_TRACKS;
        }
    }

    private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides = new HashMap<>();

    private MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(rendererIndex);
        if (rendererOverrides == null) {
            rendererOverrides = new HashMap<>();
            overrides.put(rendererIndex, rendererOverrides);
        }
        rendererOverrides.put(groups, override);
        invalidate();
    }

    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(rendererIndex);
        return rendererOverrides != null ? rendererOverrides.get(groups) : null;
    }

    public final boolean hasSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        return getSelectionOverride(rendererIndex, groups) != null;
    }

    public final void clearSelectionOverrides(int rendererIndex) {
        if (overrides.remove(rendererIndex) != null) {
            invalidate();
        }
    }

    @Override
    public final TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray trackGroups) {
        List<List<TrackGroup>> mapped = new ArrayList<>();
        for (int i = 0; i < rendererTrackTypes.length; i++) {
            mapped.add(new ArrayList<TrackGroup>());
        }
        for (int g = 0; g < trackGroups.length; g++) {
            TrackGroup group = trackGroups.get(g);
            int type = getTrackType(group.getFormat(0));
            for (int r = 0; r < rendererTrackTypes.length; r++) {
                if (rendererTrackTypes[r] == type) {
                    mapped.get(r).add(group);
                    break;
                }
            }
        }
        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[rendererTrackTypes.length];
        TrackSelection[] selections = new TrackSelection[rendererTrackTypes.length];
        for (int r = 0; r < rendererTrackTypes.length; r++) {
            rendererTrackGroups[r] = new TrackGroupArray(mapped.get(r).toArray(new TrackGroup[0]));
        }
        // An override is kept per array of groups, so a new source starts with no override.
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackGroups);
        for (int r = 0; r < rendererTrackTypes.length; r++) {
            SelectionOverride override = null;
            Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(r);
            if (rendererOverrides != null) {
                for (Map.Entry<TrackGroupArray, SelectionOverride> entry : rendererOverrides.entrySet()) {
                    if (sameGroups(entry.getKey(), rendererTrackGroups[r])) {
                        override = entry.getValue();
                    }
                }
            }
            if (override != null && override.groupIndex < rendererTrackGroups[r].length) {
                selections[r] = override.factory.createTrackSelection(rendererTrackGroups[r].get(override.groupIndex),
                        override.tracks);
            } else if (rendererTrackGroups[r].length > 0) {
                selections[r] = selectTrack(rendererTrackTypes[r], rendererTrackGroups[r]);
            }
        }
        return new TrackSelectionArray(selections);
    }

    /**
     * The selection for a renderer without an override, or null for none.
     */
    protected abstract TrackSelection selectTrack(int trackType, TrackGroupArray groups);

    private static boolean sameGroups(TrackGroupArray a, TrackGroupArray b) {
        if (a == b) {
            return true;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a.get(i) != b.get(i)) {
                return false;
            }
        }
        return true;
    }

    static int getTrackType(Format format) {
        String mimeType = format.sampleMimeType != null ? format.sampleMimeType : format.containerMimeType;
        if (mimeType == null) {
            return -1;
        }
        if (mimeType.startsWith("video/")) {
            return 2;
        }
        if (mimeType.startsWith("audio/")) {
            return 1;
        }
        if (mimeType.startsWith("text/") || mimeType.equals("application/ttml+xml")
                || mimeType.equals("application/x-subrip")) {
            return 3;
        }
        return -1;
    }
}
