/*
 * Identifies one episode by show, season and episode ids. Gson maps it from JSON, Realm can store
 * it, and it passes between components as a Parcelable. The Parcel constructor reads the three
 * strings in the order writeToParcel writes them (show, season, then episode), and that order must
 * stay matched.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

@SuppressWarnings("unused")
public class EpisodeReference extends RealmObject implements Parcelable, ShowReference {

    @SerializedName("showID")
    public String showId;

    @SerializedName("seasonID")
    public String seasonId;

    @SerializedName("episodeID")
    public String episodeId;

    /**
     * Realm requires a public no-argument constructor on its model classes.
     */
    public EpisodeReference() {
    }

    protected EpisodeReference(final Parcel in) {
        setShowId(in.readString());
        setSeasonId(in.readString());
        setEpisodeId(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(getShowId());
        dest.writeString(getSeasonId());
        dest.writeString(getEpisodeId());
    }

    public static final Creator<EpisodeReference> CREATOR = new Creator<EpisodeReference>() {
        @Override
        public EpisodeReference createFromParcel(final Parcel in) {
            return new EpisodeReference(in);
        }

        @Override
        public EpisodeReference[] newArray(final int size) {
            return new EpisodeReference[size];
        }
    };

    @Override
    public String getSeasonId() {
        return this.seasonId;
    }

    @Override
    public String getShowId() {
        return this.showId;
    }

    @Override
    public void setShowId(String showID) {
        this.showId = showID;
    }

    @Override
    public void setSeasonId(String seasonID) {
        this.seasonId = seasonID;
    }

    @Override
    public String getEpisodeId() {
        return this.episodeId;
    }

    @Override
    public void setEpisodeId(String episodeID) {
        this.episodeId = episodeID;
    }
}
