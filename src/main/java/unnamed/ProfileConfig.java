package unnamed;

public class ProfileConfig extends AppConfig2 {
    @JsonKey(name = "contacts")
    public GeoipConfig contacts;

    @JsonKey(name = "repictur")
    public RepictureConfig repicture;

    @Override
    public final boolean updateFrom(ProfileConfig profileConfig) {
        if (!super.updateFrom(profileConfig)) {
            return false;
        }
        this.contacts = profileConfig.contacts;
        this.repicture = profileConfig.repicture;
        return true;
    }
}
