/*
 * A Realm-stored, Gson-mapped and Parcelable record of a user's state for one content item. It
 * holds progress, playback position, rating, playlist and history flags, a selected episode and a
 * nested list of episode items of the same type. All access goes through the getters and setters
 * declared by PersoAccessor, which the parcel code uses on both sides. writeToParcel and the
 * Parcel constructor must keep the same field order, since fields are read back by position.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

@SuppressWarnings("unused")
public class ContentItem3 extends RealmObject implements Parcelable, PersoAccessor {

    @SerializedName("userProgress")
    public int userProgress;

    @SerializedName("playbackPosition")
    public long playbackPosition;

    @SerializedName("episodes")
    public RealmList<ContentItem3> episodes;

    @SerializedName("selectedEpisode")
    public EpisodeReference selectedEpisode;

    @SerializedName("userRating")
    public String userRating;

    @SerializedName("contentID")
    private String contentId;

    @SerializedName("isInPlaylist")
    public boolean inPlaylist;

    @SerializedName("isInHistory")
    public boolean inHistory;

    @SerializedName("episodeNumber")
    public int episodeNumber;

    public ContentItem3() {
        // A proxy takes its realm and row before the setter below reaches it (what Realm's
        // bytecode transformer adds to a model's constructor).
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Starts with an empty list, so getEpisodes is not null for an object made by this
        // constructor.
        this.setEpisodes(new RealmList<ContentItem3>());
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: playlist flag, rating, history
     * flag, progress, position, episodes, selected episode, content id, episode number.
     */
    protected ContentItem3(final Parcel in) {
        this.setEpisodes(new RealmList<ContentItem3>());
        // Booleans travel as one byte, where nonzero means true, matching the 0x01/0x00 written in
        // writeToParcel.
        this.setIsInPlaylist(in.readByte() != 0);
        this.setUserRating(in.readString());
        this.setIsInHistory(in.readByte() != 0);
        this.setUserProgress(in.readInt());
        this.setPlaybackPosition(in.readLong());
        this.setEpisodes(new RealmList<ContentItem3>());
        // readList appends into the list passed in, so a fresh list must be in place before this
        // call. The class loader lets nested ContentItem3 entries be recreated.
        in.readList(this.getEpisodes(), ContentItem3.class.getClassLoader());
        // readParcelable gives null when null was written, so selectedEpisode may stay null.
        this.setSelectedEpisode((EpisodeReference) in.readParcelable(EpisodeReference.class.getClassLoader()));
        this.setContentID(in.readString());
        this.setEpisodeNumber(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Any change to the write order here needs the same change in the Parcel constructor.
        dest.writeByte((byte) (this.getIsInPlaylist() ? 0x01 : 0x00));
        dest.writeString(this.getUserRating());
        dest.writeByte((byte) (this.getIsInHistory() ? 0x01 : 0x00));
        dest.writeInt(this.getUserProgress());
        dest.writeLong(this.getPlaybackPosition());
        // writeList writes each ContentItem3 as a Parcelable, recursing into nested episodes.
        dest.writeList(this.getEpisodes());
        dest.writeParcelable(this.getSelectedEpisode(), flags);
        dest.writeString(this.getContentID());
        dest.writeInt(this.getEpisodeNumber());
    }

    public static final Creator<ContentItem3> CREATOR = new Creator<ContentItem3>() {
        @Override
        public ContentItem3 createFromParcel(final Parcel in) {
            return new ContentItem3(in);
        }

        @Override
        public ContentItem3[] newArray(final int size) {
            return new ContentItem3[size];
        }
    };

    // content in the history counts as fully watched
    public final int getDisplayProgress() {
        // Otherwise the stored progress is returned unchanged: 40 stays 40, while an item in
        // history gives 100 whatever its stored value.
        if (this.getIsInHistory()) {
            return 100;
        }
        return this.getUserProgress();
    }

    @Override
    public void setUserProgress(int userProgress) {
        this.userProgress = userProgress;
    }

    @Override
    public void setPlaybackPosition(long playbackPosition) {
        this.playbackPosition = playbackPosition;
    }

    public void setEpisodes(RealmList<ContentItem3> episodes) {
        this.episodes = episodes;
    }

    @Override
    public void setUserRating(String value) {
        this.userRating = value;
    }

    @Override
    public void setSelectedEpisode(EpisodeReference selectedEpisode) {
        this.selectedEpisode = selectedEpisode;
    }

    @Override
    public void setIsInPlaylist(boolean inPlaylist) {
        this.inPlaylist = inPlaylist;
    }

    @Override
    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    @Override
    public void setContentID(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public void setIsInHistory(boolean isInHistory) {
        this.inHistory = isInHistory;
    }

    @Override
    public boolean getIsInHistory() {
        return this.inHistory;
    }

    @Override
    public int getUserProgress() {
        return this.userProgress;
    }

    @Override
    public long getPlaybackPosition() {
        return this.playbackPosition;
    }

    @Override
    public RealmList<ContentItem3> getEpisodes() {
        return this.episodes;
    }

    @Override
    public EpisodeReference getSelectedEpisode() {
        return this.selectedEpisode;
    }

    @Override
    public String getContentID() {
        return this.contentId;
    }

    @Override
    public int getEpisodeNumber() {
        return this.episodeNumber;
    }

    @Override
    public boolean getIsInPlaylist() {
        return this.inPlaylist;
    }

    @Override
    public String getUserRating() {
        return this.userRating;
    }
}
