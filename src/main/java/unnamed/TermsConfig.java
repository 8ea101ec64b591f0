package unnamed;

/**
 * The Java field name differs from its JSON key "URLTermsOfService".
 */
public final class TermsConfig {

    /**
     * url terms
     */
    @JsonField(value = "URLTermsOfService")
    public String urlTermsOfService;

}
