/*
 * Lists the supported tracks of the player's first renderer of type 3 as TrackRef entries holding
 * the Format and the group and track indices needed to select each one. findRendererIndex locates
 * the renderer, and listTracks walks its groups and tracks in order. Entries keep that order:
 * there is no filter beyond track support and no sort.
 */
package unnamed;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

import java.util.ArrayList;

public final class TrackRef {

    public Format format;
    public int    groupIndex;
    public int    trackIndex;
    /**
     * Counts kept tracks from 0, and because listTracks does not sort, it equals the entry's index
     * in the returned list.
     */
    public int    position;

    /**
     * Trouve l'index du premier renderer de type 3 dans MappedTrackInfo / TrackSelectorResult.
     * Retourne -1 si introuvable.
     */
    public static int findRendererIndex(ExoPlayer player, MappedTrackInfo mappedTrackInfo) {
        if (player == null || mappedTrackInfo == null) return -1;

        int rendererIndex = -1;
        MappedTrackInfo rendererGroups = mappedTrackInfo;
        int rendererCount = rendererGroups != null ? rendererGroups.length : 0;
        // Assumes the player's renderer indices line up with the mapping's; the first renderer of
        // type 3 wins, and -1 means none.
        for (int i = 0; i < rendererCount; i++) {
            if (player.getRendererType(i) == 3) {
                rendererIndex = i;
                break;
            }
        }
        return rendererIndex;
    }

    /**
     * Retourne la liste des TrackRef supportés du renderer de type 3.
     *
     * @param mappedTrackInfo infos de mapping
     * @param player          lecteur, qui donne le type de chaque renderer
     * @return liste des pistes supportées (vide si renderer non trouvé)
     */
    public static ArrayList<TrackRef> listTracks(ExoPlayer player, MappedTrackInfo mappedTrackInfo) {
        ArrayList<TrackRef> subRefs = new ArrayList<>();
        try {
            MappedTrackInfo rendererGroups = mappedTrackInfo;
            int rendererIndex = findRendererIndex(player, mappedTrackInfo);
            // A null player or mapping, or no renderer of type 3, gives an empty list rather than
            // null.
            if (rendererIndex == -1) return subRefs;

            TrackGroupArray trackGroups = rendererGroups.getTrackGroups(rendererIndex);
            int groupSize = trackGroups.length;
            if (groupSize > 0) {
                int position = 0;
                for (int groupIndex = 0; groupIndex < groupSize; groupIndex++) {
                    TrackGroup trackGroup = trackGroups.get(groupIndex);
                    int trackSize = trackGroup.length;
                    for (int trackIndex = 0; trackIndex < trackSize; trackIndex++) {
                        Format format = trackGroup.getFormat(trackIndex);
                        // 4 : piste prise en charge
                        if (rendererGroups.getTrackFormatSupport(rendererIndex, groupIndex, trackIndex) == 4) {
                            TrackRef subRef = new TrackRef();
                            subRef.format = format;
                            subRef.groupIndex = groupIndex;
                            subRef.trackIndex = trackIndex;
                            subRef.position = position++;
                            subRefs.add(subRef);
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // An exception ends the walk, and the tracks found before it are still returned in
            // group-then-track order.
            exception.printStackTrace();
        }
        return subRefs;
    }
}
