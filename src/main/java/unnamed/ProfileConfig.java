/*
 * Extends AppConfig2 with four more Gson-bound sections, one of them a GeoipConfig read from the
 * contacts key. updateFrom first runs the parent's update and copies the four sections from the
 * argument only when that update returns true.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ProfileConfig extends AppConfig2 {
    @SerializedName("contacts")
    public GeoipConfig contacts;

    @SerializedName("repictur")
    public RepictureConfig repicture;

    @SerializedName("hapi")
    public HapiConfig hapiConfig;

    @SerializedName("userDomain")
    public UserDomain userDomain;

    @Override
    public final boolean updateFrom(ProfileConfig profileConfig) {
        if (!super.updateFrom(profileConfig)) {
            return false;
        }
        // The sections are shared by reference with profileConfig, not copied, and a null section
        // in the argument overwrites an existing one.
        this.contacts = profileConfig.contacts;
        this.repicture = profileConfig.repicture;
        this.hapiConfig = profileConfig.hapiConfig;
        this.userDomain = profileConfig.userDomain;
        return true;
    }
}
