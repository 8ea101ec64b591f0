/*
 * Parcelable holder of a title and text, filled from JSON by Gson and passed between Android
 * components in a Parcel; ZoneSettings parcels it and reads its title.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * Information for a zone group configuration.
 */
public class Informations implements Parcelable {
    /**
     * Information title.
     */
    @SerializedName("title")
    String title;

    /**
     * Information text.
     */
    @SerializedName("text")
    public String text;

    /**
     * Constructor.
     */
    public Informations() {
    }

    /**
     * Parcelable constructor.
     *
     * @param in parcel to read data from.
     */
    protected Informations(Parcel in) {
        // Reads must follow the order used in writeToParcel, title then text; reordering either
        // side would swap the two fields.
        title = in.readString();
        text = in.readString();
    }

    @Override
    public int describeContents() {
        // No special contents such as file descriptors are reported, so the flags are always zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, final int flags) {
        dest.writeString(title);
        dest.writeString(text);
    }

    /**
     * Parcel object reconstructor.
     */
    public static final Parcelable.Creator<Informations> CREATOR = new Parcelable.Creator<Informations>() {
        @Override
        public final Informations createFromParcel(Parcel in) {
            return new Informations(in);
        }

        @Override
        public final Informations[] newArray(int size) {
            return new Informations[size];
        }
    };

}
