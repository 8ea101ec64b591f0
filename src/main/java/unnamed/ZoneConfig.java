package unnamed;

import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Configuration for application zone ("country group").
 */
public class ZoneConfig implements Parcelable {
    /**
     * Zone name.
     */
    @SerializedName("title")
    public String title;
    /**
     * ISO country codes for zone detection.
     */
    @SerializedName("isoCountryCodes")
    public List<String> isoCountryCodes;
    /**
     * Time zones for zone detection.
     */
    @SerializedName("timeZone")
    public List<String> timeZones;
    /**
     * Zone id.
     */
    @SerializedName("idZone")
    public int idZone;
    /**
     * Id of the country group.
     */
    @SerializedName("countryGroup")
    public String countryGroup;
    /**
     * Base url.
     */
    @SerializedName("URLStart")
    public String URLStart;
    /**
     * PASS environment id.
     */
    @SerializedName("p@ssEnvironment")
    public String passEnvironment;
    /**
     * PASS application type.
     */
    @SerializedName("p@ssApplicationType")
    public String passApplicationType;
    /**
     * PASS portal id.
     */
    @SerializedName("p@ssPortailID")
    public int passPortailId;
    /**
     * PASS Omniture channel.
     */
    @SerializedName("p@ssOmnitureChannel")
    public String passOmnitureChannel;
    /**
     * Set if this zone is the default one.
     */
    @SerializedName("defaultZone")
    public boolean defaultZone;
    /**
     * Set if trusted zone detection feature is allowed.
     */
    @SerializedName("trustedZoneDetection")
    public boolean trustedZoneDetection;

    /**
     * Application type name.
     */
    @SerializedName("applicationType")
    public String applicationType;

    /**
     * Default constructor.
     */
    public ZoneConfig() { }

    /**
     * Parcelable constructor.
     *
     * @param in parcel to read from.
     */
    protected ZoneConfig(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. Adding, removing or
        // reordering a field must change both methods together, or every later value is read from
        // the wrong position.
        title = in.readString();
        // A list written as null comes back as null, not as an empty list.
        isoCountryCodes = in.createStringArrayList();
        timeZones = in.createStringArrayList();
        idZone = in.readInt();
        countryGroup = in.readString();
        URLStart = in.readString();
        passEnvironment = in.readString();
        passApplicationType = in.readString();
        passPortailId = in.readInt();
        passOmnitureChannel = in.readString();
        // Booleans travel as a single byte, 1 for true and 0 for false; any non-zero byte reads as
        // true.
        defaultZone = in.readByte() != 0;
        trustedZoneDetection = in.readByte() != 0;
        applicationType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, final int flags) {
        dest.writeString(title);
        dest.writeStringList(isoCountryCodes);
        dest.writeStringList(timeZones);
        dest.writeInt(idZone);
        dest.writeString(countryGroup);
        dest.writeString(URLStart);
        dest.writeString(passEnvironment);
        dest.writeString(passApplicationType);
        dest.writeInt(passPortailId);
        dest.writeString(passOmnitureChannel);
        dest.writeByte((byte) (defaultZone ? 1 : 0));
        dest.writeByte((byte) (trustedZoneDetection ? 1 : 0));
        dest.writeString(applicationType);
    }

    /**
     * A creator for a parcel object reconstruction.
     */
    public static final Parcelable.Creator<ZoneConfig> CREATOR = new Parcelable.Creator<ZoneConfig>() {
        // The Parcelable framework finds this creator only through a public static field named
        // CREATOR.
        @Override
        public final ZoneConfig createFromParcel(Parcel in) {
            return new ZoneConfig(in);
        }

        @Override
        public final ZoneConfig[] newArray(int size) {
            return new ZoneConfig[size];
        }
    };

}
