package unnamed;

/**
 * Each field is tied to the JSON key named in its JsonField value.
 */
public final class OmnitureConfig {

    /**
     * account
     */
    @JsonField(value = "omnitureAccount")
    public String omnitureAccount;

    /**
     * activation
     */
    @JsonField(value = "omnitureActivation")
    public boolean omnitureActivation;

}
