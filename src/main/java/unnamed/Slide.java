/*
 * Model of one slide. Gson fills it through the SerializedName keys, or parseSlides fills it from
 * a JSONArray, and it travels between components as a Parcelable. The parcel constructor must read
 * the fields in the same order writeToParcel writes them: seven strings, then the typed button
 * list.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One slide of a slideshow page: a background image per orientation and screen size, a logo and
 * buttons.
 */
public class Slide implements Parcelable {
    /**
     * Rebuilds slides through the protected parcel constructor. newArray returns an array of nulls
     * of the requested size.
     */
    public static final Creator<Slide> CREATOR = new Creator<Slide>() {
        public final Slide createFromParcel(Parcel source) {
            return new Slide(source);
        }

        public final Slide[] newArray(int size) {
            return new Slide[size];
        }
    };

    /**
     * Each annotation names the JSON key Gson maps to its field; parseSlides reads the same keys
     * itself.
     */
    @SerializedName("URLLogo")
    public String logoUrl;
    @SerializedName("URLLogoDefault")
    public String defaultLogoUrl;
    @SerializedName("URLImage")
    public String defaultImage;
    @SerializedName("URLImageLandscapeCompact")
    public String landscapeImageCompact;
    @SerializedName("URLImageLandscapeRegular")
    public String landscapeImageRegular;
    @SerializedName("URLImagePortraitCompact")
    public String portraitImageCompact;
    @SerializedName("URLImagePortraitRegular")
    public String portraitImageRegular;
    @SerializedName("buttons")
    public List<ButtonModel> buttons;

    /**
     * Leaves every field null.
     */
    public Slide() {
    }

    protected Slide(Parcel in) {
        this.logoUrl = in.readString();
        this.defaultLogoUrl = in.readString();
        this.defaultImage = in.readString();
        this.landscapeImageCompact = in.readString();
        this.landscapeImageRegular = in.readString();
        this.portraitImageCompact = in.readString();
        this.portraitImageRegular = in.readString();
        // A list that was written as null is read back as null, so a slide without buttons keeps
        // buttons null after a round trip.
        this.buttons = in.createTypedArrayList(ButtonModel.CREATOR);
    }

    /**
     * Appends one slide per object of the array. Missing keys give ""; buttons stays null without a
     * "buttons" array.
     */
    public static void parseSlides(List<Slide> slides, JSONArray array) {
        // Entries that are not objects, such as numbers or strings, are skipped, so slides can
        // gain fewer items than the array holds.
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                Slide slide = new Slide();
                slide.logoUrl = object.optString("URLLogo");
                slide.defaultLogoUrl = object.optString("URLLogoDefault");
                slide.defaultImage = object.optString("URLImage");
                slide.landscapeImageCompact = object.optString("URLImageLandscapeCompact");
                slide.landscapeImageRegular = object.optString("URLImageLandscapeRegular");
                slide.portraitImageCompact = object.optString("URLImagePortraitCompact");
                slide.portraitImageRegular = object.optString("URLImagePortraitRegular");
                // An empty "buttons" array gives an empty list rather than null.
                JSONArray buttons = object.optJSONArray("buttons");
                if (buttons != null) {
                    slide.buttons = new ArrayList<>();
                    ButtonModel.parseButtons(slide.buttons, buttons);
                }
                slides.add(slide);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the parcel constructor.
        dest.writeString(this.logoUrl);
        dest.writeString(this.defaultLogoUrl);
        dest.writeString(this.defaultImage);
        dest.writeString(this.landscapeImageCompact);
        dest.writeString(this.landscapeImageRegular);
        dest.writeString(this.portraitImageCompact);
        dest.writeString(this.portraitImageRegular);
        dest.writeTypedList(this.buttons);
    }
}
