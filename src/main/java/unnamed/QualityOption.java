/*
 * Lists the usable tracks of the player's first renderer of type 2 as QualityOption entries. Each
 * entry keeps the Format plus the group and track indices needed to select that track again.
 * findRendererIndex picks the renderer, and listQualities walks its groups and tracks, keeps the
 * supported ones under an optional bitrate cap, then sorts them by bitrate. position records
 * discovery order, which the sort does not keep.
 */
package unnamed;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class QualityOption {

    public Format format;
    public int    groupIndex;
    public int    trackIndex;
    /**
     * Order in which the track was found across all groups, counted from 0 before sorting, so
     * after the sort it need not match the list index.
     */
    public int    position;

    /**
     * Trouve l'index du premier renderer de type 2 dans MappedTrackInfo / TrackSelectorResult.
     * Retourne -1 si introuvable.
     */
    public static int findRendererIndex(ExoPlayer player, MappedTrackInfo mappedTrackInfo) {
        if (player == null || mappedTrackInfo == null) return -1;

        int rendererIndex = -1;
        MappedTrackInfo rendererGroups = mappedTrackInfo;
        int rendererCount = rendererGroups != null ? rendererGroups.length : 0;
        // Loops over the mapping's renderer count but asks the player for each renderer's type, so
        // both must describe the same renderers. The first match wins, and -1 means none.
        for (int i = 0; i < rendererCount; i++) {
            if (player.getRendererType(i) == 2) {
                rendererIndex = i;
                break;
            }
        }
        return rendererIndex;
    }

    /**
     * Retourne la liste des QualityOption disponibles, triée par bitrate croissant.
     *
     * @param mappedTrackInfo infos de mapping
     * @param player          lecteur, qui donne le type de chaque renderer
     * @param maxDurationMs   valeur maximale du bitrate (0 ou moins = pas de filtre)
     * @return liste de qualités supportées (vide si renderer non trouvé)
     */
    public static ArrayList<QualityOption> listQualities(ExoPlayer player,
                                                         MappedTrackInfo mappedTrackInfo,
                                                         int maxDurationMs) {
        ArrayList<QualityOption> qualityRefs = new ArrayList<>();
        try {
            MappedTrackInfo rendererGroups = mappedTrackInfo;
            int rendererIndex = findRendererIndex(player, mappedTrackInfo);
            // A null player or mapping, or no renderer of type 2, yields an empty list rather than
            // null.
            if (rendererIndex == -1) return qualityRefs;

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
                        if (rendererGroups.getTrackFormatSupport(rendererIndex, groupIndex, trackIndex) != 4) continue;
                        // The cap is compared with format.bitrate, and a value of 0 or less
                        // disables it. For example, a cap of 1000000 skips a track at 1500000 and
                        // keeps one at 800000.
                        if (format.bitrate > maxDurationMs && maxDurationMs > 0) continue;

                        QualityOption quality = new QualityOption();
                        quality.format = format;
                        quality.groupIndex = groupIndex;
                        quality.trackIndex = trackIndex;
                        quality.position = position++;
                        qualityRefs.add(quality);
                    }
                }
            }
        } catch (Exception exception) {
            // An exception ends the walk early, and the tracks collected before it are still
            // sorted and returned.
            exception.printStackTrace();
        }

        // Sorts by ascending bitrate. Collections.sort is stable, so equal bitrates keep discovery
        // order: bitrates 800, 300, 800 at positions 0, 1, 2 end up as positions 1, 0, 2.
        Collections.sort(qualityRefs, new Comparator<QualityOption>() {
            @Override
            public int compare(QualityOption lhs, QualityOption rhs) {
                return lhs.format.bitrate > rhs.format.bitrate ? 1 :
                       (lhs.format.bitrate < rhs.format.bitrate ? -1 : 0);
            }
        });

        return qualityRefs;
    }
}
