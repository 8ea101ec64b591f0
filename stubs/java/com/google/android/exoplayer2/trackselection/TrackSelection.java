// Stand-in for ExoPlayer 2.5's TrackSelection (exoplayer-core, not served).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

/**
 * ExoPlayer's interface also has indexOf and updateSelectedTrack.
 */
public interface TrackSelection {

    interface Factory {
        TrackSelection createTrackSelection(TrackGroup group, int... tracks);
    }

    TrackGroup getTrackGroup();

    int length();

    Format getFormat(int index);

    Format getSelectedFormat();

    int getSelectedIndexInTrackGroup();
}
