package unnamed;

/**
 * ISO country code description.
 */
public final class CountryInfo {
    /**
     * ISO country code.
     */
    @Exported
    @JsonKey("country_code")
    public String countryCode;

    /**
     * Country name.
     */
    public String displayName;
}
