// Stand-in for ExoPlayer 2.5's DefaultTrackSelector (exoplayer-core, not served): video adapts over the first
// group, audio plays the first track of the first group, text stays off.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

public class DefaultTrackSelector extends MappingTrackSelector {

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    @Override
    protected TrackSelection selectTrack(int trackType, TrackGroupArray groups) {
        TrackGroup group = groups.get(0);
        if (trackType == 2 && adaptiveTrackSelectionFactory != null) {
            int[] tracks = new int[group.length];
            for (int i = 0; i < tracks.length; i++) {
                tracks[i] = i;
            }
            return adaptiveTrackSelectionFactory.createTrackSelection(group, tracks);
        }
        if (trackType == 2 || trackType == 1) {
            return new FixedTrackSelection(group, 0);
        }
        return null;
    }
}
