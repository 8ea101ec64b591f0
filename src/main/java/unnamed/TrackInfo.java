/*
 * Describes one audio track for an audio choice menu and can be passed between Android components
 * as a Parcelable. buildTrackList finds the first audio renderer through findRendererIndex and
 * turns each supported track into a TrackInfo. Each entry holds a language code, a localized
 * label, the bitrate in kbps and the group and track indices needed to select it, and French
 * tracks are then moved to the front. findTrackByLanguage rebuilds that list and returns the first
 * track whose language matches.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class TrackInfo implements Parcelable {

    public String  label;
    public String  language;
    public boolean descriptive;
    public String  source;
    public int     bitrateKbps;
    public int     groupIndex;
    public int     trackIndex;
    public int     position;
    /**
     * Set only by buildTrackList, when the track's Format equals the format passed in as currently
     * selected.
     */
    public boolean selected = false;

    public TrackInfo() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding or reordering a
     * field means changing both; booleans travel as one byte, with non-zero meaning true.
     */
    protected TrackInfo(Parcel in) {
        label = in.readString();
        language = in.readString();
        source = in.readString();
        descriptive = in.readByte() != 0;
        groupIndex = in.readInt();
        trackIndex = in.readInt();
        position = in.readInt();
        bitrateKbps = in.readInt();
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(language);
        dest.writeString(source);
        dest.writeByte((byte) (descriptive ? 1 : 0));
        dest.writeInt(groupIndex);
        dest.writeInt(trackIndex);
        dest.writeInt(position);
        dest.writeInt(bitrateKbps);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<TrackInfo> CREATOR = new Creator<TrackInfo>() {
        @Override
        public TrackInfo createFromParcel(Parcel in) {
            return new TrackInfo(in);
        }

        @Override
        public TrackInfo[] newArray(int size) {
            return new TrackInfo[size];
        }
    };

    // -------------------------------------------------------------------------
    // Static helpers — construction et filtrage de la liste de pistes audio
    // -------------------------------------------------------------------------

    /**
     * Trouve l'index du premier renderer audio (type 1) dans MappedTrackInfo / TrackSelectorResult.
     * Retourne -1 si introuvable.
     */
    public static int findRendererIndex(ExoPlayer player, MappedTrackInfo mappedTrackInfo) {
        if (player == null || mappedTrackInfo == null) return -1;

        int rendererIndex = -1;
        MappedTrackInfo rendererGroups = mappedTrackInfo;
        int rendererCount = rendererGroups != null ? rendererGroups.length : 0;
        // Assumes the player's renderer indices line up with the mapping's; the first audio
        // renderer wins.
        for (int i = 0; i < rendererCount; i++) {
            if (player.getRendererType(i) == 1) {
                rendererIndex = i;
                break;
            }
        }
        return rendererIndex;
    }

    /**
     * Construit la liste des pistes audio disponibles.
     *
     * @param context         contexte pour les chaines de localisation
     * @param mappedTrackInfo infos de mapping
     * @param player          lecteur, qui donne le type de chaque renderer
     * @param selectedFormat  format courant (peut etre null)
     * @return liste des pistes audio supportees
     */
    public static ArrayList<TrackInfo> buildTrackList(Context context, ExoPlayer player,
                                                      MappedTrackInfo mappedTrackInfo, Format selectedFormat) {
        ArrayList<TrackInfo> audioTracks = new ArrayList<>();
        try {
            MappedTrackInfo rendererGroups = mappedTrackInfo;
            int rendererIndex = findRendererIndex(player, mappedTrackInfo);
            // A null player or mapping, or no audio renderer, gives an empty list rather than
            // null.
            if (rendererIndex == -1) return audioTracks;

            TrackGroupArray trackGroups = rendererGroups.getTrackGroups(rendererIndex);
            int groupSize = trackGroups.length;
            if (groupSize <= 0) return audioTracks;

            int position = 0;
            for (int groupIndex = 0; groupIndex < groupSize; groupIndex++) {
                TrackGroup trackGroup = trackGroups.get(groupIndex);
                int trackSize = trackGroup.length;
                for (int trackIndex = 0; trackIndex < trackSize; trackIndex++) {
                    Format format = trackGroup.getFormat(trackIndex);

                    // 4 : piste prise en charge
                    if (rendererGroups.getTrackFormatSupport(rendererIndex, groupIndex, trackIndex) != 4) continue;

                    TrackInfo audioTrack = new TrackInfo();
                    audioTrack.language = (format.language);
                    // A null or empty language becomes "qaa", so every returned track has a
                    // non-empty language and the French-first comparator can call contains on it.
                    if (TextUtils.isEmpty(audioTrack.language)) {
                        audioTrack.language = ("qaa");
                    }
                    // Only the exact code "qad", in any case, marks a track descriptive, while the
                    // label check below accepts any code containing qad.
                    audioTrack.descriptive = (audioTrack.language.equalsIgnoreCase("qad"));
                    audioTrack.source = (format.id);
                    // The bitrate in kbps; integer division truncates: 128500 bps gives 128.
                    audioTrack.bitrateKbps = (format.bitrate / 1000);

                    // Label checks run in order on the raw format language using substring tests.
                    // Empty, or containing qaa or en, gives the qaa label; otherwise fr or fre
                    // gives the French label; otherwise qad gives its label; anything else gets an
                    // empty label. So "fra" gets the French label, "deu" an empty one, and a code
                    // containing both en and fr takes the qaa label.
                    if (TextUtils.isEmpty(format.language) || (
                            format.language.contains("qaa") || format.language.contains("QAA") || format.language.contains("en") || format.language.contains("EN"))) {
                        audioTrack.label = (context.getString(R.string.label_menu_audio_qaa));
                    } else if (format.language.contains("fr") || format.language.contains("FR") || format.language.contains("fre") || format.language.contains("FRE")) {
                        audioTrack.label = (context.getString(R.string.label_menu_audio_fre));
                    } else if (format.language.contains("qad") || format.language.contains("QAD")) {
                        audioTrack.label = (context.getString(R.string.label_menu_audio_qad));
                    } else {
                        audioTrack.label = ("");
                    }

                    audioTrack.groupIndex = (groupIndex);
                    audioTrack.trackIndex = (trackIndex);
                    // Counts supported tracks in discovery order before the French-first sort, so
                    // it may differ from the final list index.
                    audioTrack.position = (position++);
                    // Compared with Format.equals, so a null selectedFormat leaves every track
                    // unselected.
                    audioTrack.selected = selectedFormat != null && selectedFormat.equals(format);
                    audioTracks.add(audioTrack);
                }
            }
        } catch (Exception exception) {
            // After an exception, the tracks gathered so far are still sorted and returned.
            exception.printStackTrace();
        }

        // Pistes francaises en premier
        Collections.sort(audioTracks, new Comparator<TrackInfo>() {
            @Override
            public int compare(TrackInfo o1, TrackInfo o2) {
                // A language counts as French when it contains fr or FR, and any other pair
                // compares as 0. The stable sort keeps discovery order within each group, so en,
                // fre, qad, fra become fre, fra, en, qad.
                boolean french1 = o1.language.contains("fr") || o1.language.contains("FR");
                boolean french2 = o2.language.contains("fr") || o2.language.contains("FR");
                return french1 == french2 ? 0 : (french1 ? -1 : 1);
            }
        });

        return audioTracks;
    }

    /**
     * Recherche la piste correspondant a la langue donnee.
     * Retourne null si la langue est vide ou si aucune piste n'est trouvee.
     */
    public static TrackInfo findTrackByLanguage(Context context, ExoPlayer player,
                                                MappedTrackInfo mappedTrackInfo, String targetLanguage) {
        // The list is rebuilt on every call with no selected format, so the returned track always
        // has selected set to false.
        ArrayList<TrackInfo> audioTracks = buildTrackList(context, player, mappedTrackInfo, null);
        int size = audioTracks.size();

        if (!TextUtils.isEmpty(targetLanguage)) {
            for (int i = 0; i < size; i++) {
                TrackInfo audioTrack = audioTracks.get(i);
                // Matching is case-insensitive on the stored code, and tracks with no language are
                // stored as qaa, so a target of "qaa" can return such a track. When several tracks
                // match, the first one after the French-first sort wins.
                if (!TextUtils.isEmpty(audioTrack.language) && audioTrack.language.equalsIgnoreCase(targetLanguage)) {
                    return audioTrack;
                }
            }
        }

        return null;
    }
}
