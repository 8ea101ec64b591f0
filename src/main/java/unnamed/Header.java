package unnamed;

/**
 * Header details.
 */
public final class Header {
    /**
     * Maps the JSON key "title"; this is null until something sets it.
     */
    @JsonKey("title")
    public String title;

    @JsonKey("subtitle")
    public String subtitle;
}
