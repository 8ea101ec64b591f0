/*
 * Holds a review card filled either from JSON by readListFromJson or by Gson through the
 * serialized names, and carried between components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order. A presence byte before the rating lets a null rating
 * survive the round trip.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Review card of a programme (a highlight): a title, a subtitle and a rating given by a source
 * such as a press or spectator score.
 */
public class ContentCard implements Parcelable {
    public static final Creator<ContentCard> CREATOR = new Creator<ContentCard>() {
        public final ContentCard createFromParcel(Parcel source) {
            return new ContentCard(source);
        }

        public final ContentCard[] newArray(int size) {
            return new ContentCard[size];
        }
    };

    @SerializedName("title")
    public String title;
    @SerializedName("subtitle")
    public String subtitle;
    @SerializedName("rating")
    public Rating rating;

    public static class Rating {
        @SerializedName("score")
        public float score;
        @SerializedName("source")
        public String source;
    }

    public ContentCard() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later read.
     */
    protected ContentCard(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        // A zero byte means the card was written without a rating, so rating stays null and no
        // score or source is read.
        if (in.readByte() != 0) {
            this.rating = new Rating();
            this.rating.score = in.readFloat();
            this.rating.source = in.readString();
        }
    }

    /**
     * Appends one card per object of the array; a card without a "rating" object has a null rating.
     */
    public static void readListFromJson(List<ContentCard> cards, JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Array entries that are not objects are skipped, so the list may come out shorter
            // than the array.
            if (object != null) {
                ContentCard card = new ContentCard();
                // optString gives "" for a missing key, so these fields are not null after JSON
                // parsing.
                card.title = object.optString("title");
                card.subtitle = object.optString("subtitle");
                JSONObject rating = object.optJSONObject("rating");
                if (rating != null) {
                    card.rating = new Rating();
                    // A missing or non-numeric "score" gives 0, and narrowing the double to float
                    // can lose precision.
                    card.rating.score = (float) rating.optDouble("score", 0);
                    card.rating.source = rating.optString("source");
                }
                cards.add(card);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        // Written first so the reader knows whether a score and source follow.
        dest.writeByte((byte) (this.rating != null ? 1 : 0));
        if (this.rating != null) {
            dest.writeFloat(this.rating.score);
            dest.writeString(this.rating.source);
        }
    }
}
