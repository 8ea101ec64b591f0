package unnamed;

import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Information for a zone group configuration.
 */
public final class ZoneSettings implements Parcelable {
    /**
     * Zone group informations.
     */
    @SerializedName("informations")
    public Informations informations;

    /**
     * An array of zone configs.
     */
    @SerializedName("zones")
    public List<ZoneConfig> zones = new ArrayList<>();

    /**
     * Constructor.
     */
    public ZoneSettings() { }

    /**
     * Parcelable constructor.
     *
     * @param in a parcel to read data from.
     */
    protected ZoneSettings(Parcel in) {
        // The read order must match writeToParcel: informations first, then zones.
        informations = in.readParcelable(Informations.class.getClassLoader());
        // A new list is allocated because readList appends to the list it is given. Each entry is
        // rebuilt with ZoneConfig's class loader.
        zones = new ArrayList<>();
        in.readList(zones, ZoneConfig.class.getClassLoader());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, final int flags) {
        dest.writeParcelable(informations, flags);
        dest.writeList(zones);
    }

    /**
     * Gets the group title.
     *
     * @return group title or empty string.
     */
    public final String getTitle() {
        // A missing informations object gives "", but a present one may still return a null title.
        return informations != null ? informations.title : "";
    }

    /**
     * Parcel object reconstructor.
     */
    public static final Parcelable.Creator<ZoneSettings> CREATOR = new Parcelable.Creator<ZoneSettings>() {
        @Override
        public final ZoneSettings createFromParcel(Parcel in) {
            return new ZoneSettings(in);
        }

        @Override
        public final ZoneSettings[] newArray(int size) {
            return new ZoneSettings[size];
        }
    };
}
