// Stand-in for ExoPlayer 2.5's AdaptiveTrackSelection (exoplayer-core, not served): with nothing to measure, it
// keeps the highest bitrate of its tracks.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection extends BaseTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        private final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        @Override
        public AdaptiveTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new AdaptiveTrackSelection(group, tracks, bandwidthMeter);
        }
    }

    private final int selectedIndex;

    public AdaptiveTrackSelection(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter) {
        super(group, tracks);
        int best = tracks[0];
        for (int track : tracks) {
            if (group.getFormat(track).bitrate > group.getFormat(best).bitrate) {
                best = track;
            }
        }
        selectedIndex = best;
    }

    @Override
    public int getSelectedIndexInTrackGroup() {
        return selectedIndex;
    }
}
